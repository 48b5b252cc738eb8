package com.dorreza.pigobeta.ui.main_device

import android.content.res.ColorStateList
import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.service.device.transport.PositionType
import com.dorreza.pigobeta.service.device.transport.UStats
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

@AndroidEntryPoint
class MainDeviceFragment : Hilt_MainDeviceFragment() {

    companion object {
        private val STATIC_FIX_OPTIONS = listOf(
            SettingOption(0, "Auto"),
            SettingOption(1, "Fixed position")
        )
    }

    private fun formatMilliseconds(value: Long): String = "$value ms"

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale.
     */
    private fun formatMeters(value: Double): String = String.format(Locale.US, "%.5f m", value)

    private fun formatCoordinate(value: Double): String = String.format(Locale.US, "%.12f", value)

    private fun formatFixedCoords(lat: Double, lon: Double, hgt: Double): String =
        String.format(Locale.US, "%.12f, %.12f, %.5f m", lat, lon, hgt)

    /**
     * Prints 12 decimals, then drops trailing zeros and a bare point, e.g. 1.5 gives "1.5" and 2.0
     * gives "2".
     */
    private fun formatDoubleInput(value: Double): String =
        String.format(Locale.US, "%.12f", value).trimEnd('0').trimEnd('.')

    /**
     * Shows only whether a value is set, never its characters.
     */
    private fun formatPasswordValue(value: String): String = if (value.isEmpty()) "(empty)" else "******"

    /**
     * Only "fix", in any case, maps to 1; anything else, including an empty string, falls back to
     * 0 ("Auto").
     */
    private fun staticFixOptionValue(value: String): Int = if (value.equals("fix", ignoreCase = true)) 1 else 0

    private fun formatStaticFix(value: String): String =
        labelFor(STATIC_FIX_OPTIONS, staticFixOptionValue(value))

    /**
     * Truncates toward zero, e.g. 3 at density 2.75 gives 8.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Every button is first reset to its default start state, then adjusted for the mode, so
     * nothing set for an earlier mode lingers.
     */
    private fun applyModeButtons(mode: DeviceModeUi) {
        val modeButtons = getModeButtons()
        binding.btnMainDeviceConfigureReceive.visibility =
            if (mode == DeviceModeUi.RADIO_RECEIVE) View.VISIBLE else View.GONE
        binding.btnMainDeviceStartPimuTest.visibility = View.VISIBLE
        binding.llMainDevicePimuTestActive.visibility = View.GONE
        modeButtons.forEach { config ->
            setDefaultModeButton(config.button, config.defaultText, config.onStart)
        }

        // DEFAULT leaves every start button enabled; the listed transitional or error modes
        // disable them all.
        when (mode) {
            DeviceModeUi.DEFAULT -> Unit
            DeviceModeUi.BOOT,
            DeviceModeUi.UNKNOWN,
            DeviceModeUi.PERSISTENT_ERROR,
            DeviceModeUi.UNKNOWN_ACTIVE -> modeButtons.forEach { config -> disableModeButton(config.button) }

            else -> modeButtons.forEach { config ->
                if (config.mode == mode) {
                    // PIMU_TEST hides its start button and shows the active layout with DISABLE
                    // and OPEN instead.
                    if (mode == DeviceModeUi.PIMU_TEST) {
                        setPimuTestActiveButtons()
                    } else {
                        setDisableModeButton(config.button)
                    }
                } else {
                    disableModeButton(config.button)
                }
            }
        }
    }

    /**
     * Built anew on each call because every entry holds a binding view.
     */
    private fun getModeButtons(): List<ModeButtonConfig> = listOf(
        ModeButtonConfig(
            mode = DeviceModeUi.STATIC,
            button = binding.btnMainDeviceStaticStart,
            defaultText = "START STATIC",
            onStart = { mainDeviceVM.startStatic() }
        ),
        ModeButtonConfig(
            mode = DeviceModeUi.KINEMATIC,
            button = binding.btnMainDeviceKinematicStart,
            defaultText = "START KINEMATIC",
            onStart = { mainDeviceVM.startKinematic() }
        ),
        ModeButtonConfig(
            mode = DeviceModeUi.PIMU_TEST,
            button = binding.btnMainDeviceStartPimuTest,
            defaultText = "TEST PiMU",
            onStart = { mainDeviceVM.startPimuTestMode() }
        ),
        ModeButtonConfig(
            mode = DeviceModeUi.FILE_SERVER,
            button = binding.btnMainDeviceStartFileServer,
            defaultText = "START FILE SERVER",
            onStart = { mainDeviceVM.startServer() }
        ),
        ModeButtonConfig(
            mode = DeviceModeUi.NTRIP,
            button = binding.btnMainDeviceStartNtrip,
            defaultText = "START NTRIP",
            onStart = { mainDeviceVM.startNtrip() }
        ),
        ModeButtonConfig(
            mode = DeviceModeUi.NTRIP_STA,
            button = binding.btnMainDeviceStartNtripSta,
            defaultText = "START NTRIP STA",
            onStart = { mainDeviceVM.startNtripSta() }
        ),
        ModeButtonConfig(
            mode = DeviceModeUi.NTRIP_STA_REMOTE,
            button = binding.btnMainDeviceStartNtripRemote,
            defaultText = "START NTRIP REMOTE",
            onStart = { mainDeviceVM.startNtripStaRemote() }
        ),
        ModeButtonConfig(
            mode = DeviceModeUi.RADIO_TRANSMIT,
            button = binding.btnMainDeviceStartRadioTransmit,
            defaultText = "START TRANSMIT RADIO",
            onStart = { mainDeviceVM.startRadioTransmit() }
        ),
        ModeButtonConfig(
            mode = DeviceModeUi.RADIO_RECEIVE,
            button = binding.btnMainDeviceStartRadioReceive,
            defaultText = "START RECEIVE RADIO",
            onStart = { mainDeviceVM.startRadioReceive() }
        )
    )

    private fun setDefaultModeButton(button: MaterialButton, text: String, onClick: () -> Unit) {
        button.text = text
        button.isEnabled = true
        button.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.btn_tint_color)
        button.setTextColor(ContextCompat.getColor(requireContext(), R.color.blackColor))
        // Replaces any listener set before, so a reset button never keeps a DISABLE or OPEN
        // action.
        button.setOnClickListener {
            performModeButtonHaptic()
            onClick()
        }
    }

    private fun disableModeButton(button: MaterialButton) {
        button.isEnabled = false
    }

    private fun setPimuTestActiveButtons() {
        binding.btnMainDeviceStartPimuTest.visibility = View.GONE
        binding.llMainDevicePimuTestActive.visibility = View.VISIBLE
        setDisableModeButton(binding.btnMainDevicePimuTestDisable)
        setDefaultModeButton(binding.btnMainDevicePimuTestOpen, "OPEN") {
            openPimuTestScreen()
        }
    }

    private fun setDisableModeButton(button: MaterialButton) {
        button.text = "DISABLE"
        button.isEnabled = true
        // A single colour for every state, unlike the default tint's state list.
        button.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(requireContext(), R.color.redColor)
        )
        button.setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
        button.setOnClickListener {
            performModeButtonHaptic()
            mainDeviceVM.disableCurrentMode()
        }
    }

    private fun performModeButtonHaptic() {
        binding.root.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /**
     * CONFIRM and REJECT exist only from API 30 (R); older versions fall back to KEYBOARD_TAP and
     * LONG_PRESS.
     */
    private fun performCommandResultHaptic(isSuccess: Boolean) {
        val feedbackType = when {
            isSuccess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> HapticFeedbackConstants.CONFIRM
            isSuccess -> HapticFeedbackConstants.KEYBOARD_TAP
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> HapticFeedbackConstants.REJECT
            else -> HapticFeedbackConstants.LONG_PRESS
        }
        binding.root.performHapticFeedback(feedbackType)
    }

    private fun formatStatusUrc(stats: UStats): String {
        // A persistent error replaces the whole status line.
        stats.persistentError?.let { code ->
            return "Persistent error: $code"
        }

        val parts = mutableListOf<String>()
        // A leading "+" is dropped from the prefix before display.
        val prefix = stats.prefix.removePrefix("+")
        if (prefix.isNotBlank()) parts.add(prefix)
        if (stats.sats.isNotBlank()) parts.add("Sats: ${stats.sats}")
        // The solution type is always listed, even when every other field is empty.
        parts.add("Sol: ${PositionType.fromIntOrDefault(stats.sol).name}")
        if (stats.time.isNotBlank()) parts.add("Time: ${formatUrcTime(stats.time)}")
        if (stats.ltm.isNotBlank()) parts.add("Last Time Mark: ${formatUrcTime(stats.ltm)}")
        stats.tmc?.let { parts.add("TMC: $it") }
        stats.ts?.let { parts.add("UTC status: $it") }
        stats.fileName?.let { parts.add("File: $it") }
        if (stats.hasFileSize) parts.add("File size: ${formatBytes(stats.fs)}")
        stats.clients?.let { parts.add("Clients: $it") }
        stats.txBps?.let { parts.add("TX: ${formatBitsPerSecond(it)}") }
        stats.rxBps?.let { parts.add("RX: ${formatBitsPerSecond(it)}") }
        stats.ip?.let { parts.add("IP: $it") }
        // An RSSI of 0 is reported as no signal
        if (stats.hasRssi) parts.add("RSSI: ${stats.rssi?.takeIf { it != 0 } ?: "no signal"}")

        // Fields keep the order above, joined by ", ".
        return parts.joinToString(", ")
    }
}
