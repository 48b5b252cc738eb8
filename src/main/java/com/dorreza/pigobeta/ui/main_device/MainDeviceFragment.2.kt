package com.dorreza.pigobeta.ui.main_device

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.ui.device.DeviceAdapter
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Device screen with two pages, MAIN and WIFI, switched by the bottom navigation. Every view-model
 * flow is observed with viewLifecycleOwner, so observers end with the view and are registered
 * again on each onViewCreated.
 */
@AndroidEntryPoint
class MainDeviceFragment : Fragment() {

    /**
     * Stays null until onViewCreated captures the activity's navigation bar color, before it is
     * replaced with cardColor.
     */
    private var previousNavigationBarColor: Int? = null
    /**
     * Stays UNKNOWN until modeFlow delivers a successful mode. The Wi-Fi test-mode button decides
     * whether to enter or leave test mode from this value.
     */
    private var currentDeviceMode = DeviceModeUi.UNKNOWN

    private enum class MainDevicePage {
        MAIN,
        WIFI
    }

    companion object {
        /**
         * The first value in each pair is what the setters receive, and the text is only the
         * label. For example, choosing "ON" passes 1.
         */
        private val BOOLEAN_OPTIONS = listOf(SettingOption(1, "ON"), SettingOption(0, "OFF"))
        private val PIMU_OPTIONS = listOf(SettingOption(0, "OFF"), SettingOption(1, "RMS"))
        private val STATIC_FIX_OPTIONS = listOf(SettingOption(0, "Auto"), SettingOption(1, "Fixed position"))
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read before the overwrite below, because the earlier color cannot be recovered once it
        // is replaced.
        previousNavigationBarColor = requireActivity().window.navigationBarColor
        requireActivity().window.navigationBarColor = ContextCompat.getColor(
            requireContext(),
            R.color.cardColor
        )
        val wifiScanAdapter = DeviceAdapter()
        wifiScanAdapter.onItemClick = {
            binding.tvWifiPageSsid.text = it.ssid
            showSnackbarMessage("SSID selected: ${it.ssid}")
        }
        binding.rvWifiPageScan.adapter = wifiScanAdapter
        binding.rvWifiPageScan.layoutManager = LinearLayoutManager(requireContext())
        binding.bnvMainDevice.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.main_device_nav_main -> {
                    performModeButtonHaptic()
                    showDevicePage(MainDevicePage.MAIN)
                    true
                }
                R.id.main_device_nav_wifi -> {
                    performModeButtonHaptic()
                    showDevicePage(MainDevicePage.WIFI)
                    true
                }
                else -> false
            }
        }
        mainDeviceVM.deviceInfoFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> {
                    val deviceInfo = it.data
                    // Builds "<hardware>, FW: <software>" and adds ", SN: <serial>" only when a
                    // serial number is present.
                    binding.tvMainDeviceInfo.text = buildString {
                        append(deviceInfo.hardware)
                        append(", FW: ")
                        append(deviceInfo.software)
                        deviceInfo.serialNumber?.let { serialNumber ->
                            append(", SN: ")
                            append(serialNumber)
                        }
                    }
                }
                is CommandResult.Error -> {
                    binding.tvMainDeviceInfo.text = "error"
                    it.showCommandError()
                }
            }
        }
        mainDeviceVM.firmwareUpdateAvailableFlow.asLiveData().observe(viewLifecycleOwner) {
            // A null value counts as "no update", so the badge shows only for an explicit true.
            binding.tvMainDeviceFirmwareUpdateBadge.isVisible = it == true
        }
        mainDeviceVM.allSettingsFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> {
                    // Settings are applied to the rows first, and only then is the unknown-setting
                    // check run on the same data.
                    applyAllSettings(it.data)
                    showUnknownSettingDialogOnce(it.data)
                }
                is CommandResult.Error -> {
                    // On error the settings rows are hidden instead of keeping values from an
                    // earlier read.
                    hideAllSettingsRows()
                    it.showCommandError()
                }
            }
        }

        mainDeviceVM.staticRateFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> {
                    // 50 is a special value shown as the text "5 sec". Any other value is shown in
                    // Hz, so 10 gives "10 Hz".
                    if (it.data.static_rate == 50) {
                        binding.tvMainDeviceStaticRate.text = "5 sec"
                    } else {
                        // Locale.US keeps the digits ASCII whatever the user's locale is.
                        binding.tvMainDeviceStaticRate.text =
                            String.format(Locale.US, "%d Hz",
                                it.data.static_rate)
                    }
                }
                is CommandResult.Error -> {
                    binding.tvMainDeviceStaticRate.text = "error"
                    it.showCommandError()
                }
            }
        }

        mainDeviceVM.rtcmRateFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> {
                    // The rate is read from static_rate and shown in seconds, so 5 gives "5 Sec".
                    binding.tvMainDeviceRtcmRate.text =
                        String.format(Locale.US, "%d Sec",
                            it.data.static_rate)
                }
                is CommandResult.Error -> {
                    binding.tvMainDeviceRtcmRate.text = "error"
                    it.showCommandError()
                }
            }
        }

        mainDeviceVM.kinematicRateFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> {
                    binding.tvMainDeviceKinematicRate.text =
                        String.format(Locale.US, "%d Hz",
                            it.data.static_rate)
                }
                is CommandResult.Error -> {
                    binding.tvMainDeviceKinematicRate.text = "error"
                    it.showCommandError()
                }
            }
        }

        mainDeviceVM.modeFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> {
                    binding.tvMainDeviceMode.text = it.data.mode
                    binding.tvWifiPageMode.text = it.data.mode
                    // currentDeviceMode must be updated before the mode buttons and Wi-Fi controls
                    // are refreshed, because they and the test-mode click handler depend on it.
                    currentDeviceMode = DeviceModeUi.from(it.data.mode)
                    showUnknownActiveModeDialogOnce(currentDeviceMode)
                    applyModeButtons(currentDeviceMode)
                    applyWifiControls()
                }
                is CommandResult.Error -> it.showCommandError()
            }
        }

        mainDeviceVM.modeStatusFlow.asLiveData().observe(viewLifecycleOwner) {
            // A blank status is treated like null, so the status row hides rather than showing
            // empty text.
            val status = it?.takeIf(String::isNotBlank)
            binding.llMainDeviceModeStatus.isVisible = status != null
            binding.tvMainDeviceModeStatus.text = status.orEmpty()
        }
        mainDeviceVM.commandStatusFlow.asLiveData().observe(viewLifecycleOwner) {
            // The haptic fires for both accepted and rejected commands, before the snackbar or the
            // error is shown.
            performCommandResultHaptic(it.result)
            if (it.result) {
                Snackbar.make(binding.root, "Command accepted!", Snackbar.LENGTH_SHORT).show()
            } else {
                it.error.showCommandError(it.errorCode)
            }
        }
        mainDeviceVM.pimuTestOpenFlow.asLiveData().observe(viewLifecycleOwner) {
            openPimuTestScreen()
        }
        mainDeviceVM.wifiStatusFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> applyWifiStatus(it.data)
                is CommandResult.Error -> it.showCommandError()
            }
        }
        mainDeviceVM.wifiScanFlow.asLiveData().observe(viewLifecycleOwner) {
            // The scan spinner is turned on by the scan button and turned off here on either
            // outcome.
            binding.cpiWifiPageScan.isVisible = false
            when (it) {
                is CommandResult.Success -> {
                    wifiScanAdapter.updateItems(it.data)
                    // The empty label appears only when a scan succeeds with no networks. On error
                    // it stays hidden, so it never wrongly says no networks were found.
                    binding.tvWifiPageEmptyScan.isVisible = it.data.isEmpty()
                }
                is CommandResult.Error -> {
                    binding.tvWifiPageEmptyScan.isVisible = false
                    it.showCommandError()
                }
            }
        }
        mainDeviceVM.lastDeviceErrorFlow.asLiveData().observe(viewLifecycleOwner) {
            binding.tvMainDeviceLastError.text = it
        }
        binding.btnMainDeviceCopyLastError.setOnClickListener {
            // Copies whatever text is currently shown, even if it is empty.
            val code = binding.tvMainDeviceLastError.text.toString()
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("last error", code))
            Snackbar.make(binding.root, "Error code copied", Snackbar.LENGTH_SHORT).show()
        }
        // When statsFlow itself is null, no observer is registered. Null emissions from the flow
        // are skipped.
        mainDeviceVM.statsFlow?.asLiveData()?.observe(viewLifecycleOwner) {
            it ?: return@observe
            binding.tvMainDeviceSats.text = formatStatusUrc(it)
        }

        binding.btnMainDeviceSound.setOnClickListener {
            mainDeviceVM.setSound()
        }
        binding.btnMainDeviceConfigureReceive.setOnClickListener {
            findNavController().navigate(R.id.receiveConfigureFragment)
        }
        binding.btnMainDeviceFirmware.setOnClickListener {
            findNavController().navigate(R.id.firmwareFragment)
        }
        binding.btnMainDeviceDisconnect.setOnClickListener {
            // onDisconnectSuccess is launched right after disconnect() is called, without waiting
            // for any result from it.
            mainDeviceVM.disconnect()
            lifecycleScope.launch {
                onDisconnectSuccess()
            }
        }
        binding.btnDeviceStaticRate.setOnClickListener {
            // The dialog reads its current value from the "static_rate" argument. The kinematic
            // dialog below uses the same key, so the keys here must match what each dialog reads.
            findNavController().navigate(
                R.id.staticRateDialog,
                bundleOf("static_rate" to mainDeviceVM.staticRate)
            )

        }

        binding.btnDeviceKinematicRate.setOnClickListener {
            findNavController().navigate(
                R.id.kinematicRateDialog,
                bundleOf("static_rate" to mainDeviceVM.kinematicRate)
            )
        }

        binding.btnDeviceRtcmRate.setOnClickListener {
            findNavController().navigate(
                R.id.rtcmRateDialog,
                bundleOf("rtcm_rate" to mainDeviceVM.rtcmRate)
            )
        }

        binding.btnDeviceRtcmFormat.setOnClickListener {
            // allSettings may still be null. In that case the dialog opens with no preselected
            // value.
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "RTCM format",
                currentValue = settings?.rtcmVersion,
                options = RTCM_FORMAT_OPTIONS,
                onSelected = { showConfirmDialog("Apply RTCM format setting?") { mainDeviceVM.setRtcmFormat(it) } }
            )
        }

        binding.btnDeviceGnssConstellations.setOnClickListener {
            // The dialog opens only once settings have loaded and include constellations. Until
            // then the click does nothing.
            mainDeviceVM.allSettings?.enableConstellations?.let(::showConstellationsDialog)
        }

        binding.btnWifiPageChannel.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "Wi-Fi channel",
                currentValue = settings?.wifiChannel,
                options = WIFI_CHANNEL_OPTIONS,
                onSelected = { showConfirmDialog("Apply Wi-Fi channel setting?") { mainDeviceVM.setWifiChannel(it) } }
            )
        }

        binding.btnWifiPagePower.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "Wi-Fi power",
                currentValue = settings?.wifiPower?.let { wifiValue ->
                    wifiPowerOptionValue(wifiValue)
                },
                options = WIFI_POWER_OPTIONS,
                onSelected = { showConfirmDialog("Apply Wi-Fi power setting?") { mainDeviceVM.setWifiPower(it) } }
            )
        }

        binding.btnWifiPageStaSsid.setOnClickListener {
            showStringInputDialog(
                title = "Wi-Fi STA SSID",
                current = mainDeviceVM.allSettings?.wifiStaSsid.orEmpty(),
                maxLength = 32,
                requiredMessage = "Enter up to 32 characters",
                onConfirm = { showConfirmDialog("Apply Wi-Fi STA SSID setting?") { mainDeviceVM.setWifiStaSsid(it) } }
            )
        }

        binding.btnWifiPageStaPsk.setOnClickListener {
            showStringInputDialog(
                title = "Wi-Fi STA password",
                current = mainDeviceVM.allSettings?.wifiStaPsk.orEmpty(),
                isSecret = true,
                maxLength = 64,
                requiredMessage = "Enter up to 64 characters",
                onConfirm = { showConfirmDialog("Apply Wi-Fi STA password setting?") { mainDeviceVM.setWifiStaPsk(it) } }
            )
        }

        binding.btnDeviceK803Compat.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "7star compatible",
                currentValue = settings?.k803Compat?.let { value ->
                    booleanOptionValue(value)
                },
                options = BOOLEAN_OPTIONS,
                onSelected = { showConfirmDialog("Apply 7star compatibility setting?") { mainDeviceVM.setK803Compat(it) } }
            )
        }

        binding.btnDevicePimu.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "PiMU",
                currentValue = settings?.imuMode?.takeIf(::isSupportedPimuMode),
                options = PIMU_OPTIONS,
                onSelected = { showConfirmDialog("Apply PiMU setting?") { mainDeviceVM.setPimu(it) } }
            )
        }

        binding.btnDeviceSilentMode.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "Silent mode",
                currentValue = settings?.silent?.let { value ->
                    booleanOptionValue(value)
                },
                options = BOOLEAN_OPTIONS,
                onSelected = { showConfirmDialog("Apply silent mode setting?") { mainDeviceVM.setSilentMode(it) } }
            )
        }

        binding.btnDeviceVolume.setOnClickListener {
            showVolumeDialog()
        }

        binding.btnDeviceStartupMode.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "Startup mode",
                currentValue = settings?.bootMode,
                options = BOOT_MODE_OPTIONS,
                onSelected = { showConfirmDialog("Apply startup mode setting?") { mainDeviceVM.setStartupMode(it) } }
            )
        }

        binding.btnDeviceStaticFix.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "Static fix mode",
                currentValue = settings?.staticFix?.let { value ->
                    staticFixOptionValue(value)
                },
                options = STATIC_FIX_OPTIONS,
                onSelected = { showConfirmDialog("Apply static fix mode setting?") { mainDeviceVM.setStaticFixMode(it) } }
            )
        }

        binding.btnDeviceFixedCoords.setOnClickListener {
            showFixedCoordsDialog()
        }

        binding.btnDeviceStaticAntH.setOnClickListener {
            // Allowed range is 0.0 to 20.0 metres.
            showDoubleInputDialog(
                "Antenna height (m)",
                mainDeviceVM.allSettings?.staticAntH,
                0.0,
                20.0,
                "Enter a valid antenna height value"
            ) { value ->
                showConfirmDialog("Apply antenna height setting?") { mainDeviceVM.setStaticAntH(value) }
            }
        }

        binding.btnDeviceSerialFunction.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "PiWing port function",
                currentValue = settings?.serialPortFunction,
                options = SERIAL_FUNCTION_OPTIONS,
                onSelected = { showConfirmDialog("Apply PiWing port function setting?") { mainDeviceVM.setSerialPortFunction(it) } }
            )
        }

        binding.btnDeviceNmeaInterface.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "NMEA interface",
                currentValue = settings?.serialPortInterface,
                options = SERIAL_INTERFACE_OPTIONS,
                onSelected = { showConfirmDialog("Apply NMEA interface setting?") { mainDeviceVM.setSerialPortInterface(it) } }
            )
        }

        binding.btnDeviceNmeaBaudRate.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "NMEA baud rate",
                currentValue = settings?.serialPortBaud,
                options = SERIAL_BAUD_OPTIONS,
                onSelected = { showConfirmDialog("Apply NMEA baud rate setting?") { mainDeviceVM.setSerialPortBaud(it) } }
            )
        }

        binding.btnDeviceNmeaOutputRate.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "NMEA output rate",
                currentValue = settings?.nmeaOutRate,
                options = NMEA_RATE_OPTIONS,
                onSelected = { showConfirmDialog("Apply NMEA output rate setting?") { mainDeviceVM.setNmeaOutRate(it) } }
            )
        }

        binding.btnDeviceEvaFunction.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "EVA pin function",
                currentValue = settings?.evaPortFunction,
                options = EVA_FUNCTION_OPTIONS,
                onSelected = { showConfirmDialog("Apply EVA pin function setting?") { mainDeviceVM.setEvaPortFunction(it) } }
            )
        }

        binding.btnDeviceEvaPolarity.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "EVA polarity",
                currentValue = settings?.evaPortPolarity,
                options = PORT_POLARITY_OPTIONS,
                onSelected = { showConfirmDialog("Apply EVA polarity setting?") { mainDeviceVM.setEvaPortPolarity(it) } }
            )
        }

        binding.btnDeviceEvaDebounce.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showLongInputDialog(
                "EVA debounce",
                settings?.evaPortDebounceUs
            ) { value ->
                showConfirmDialog("Apply EVA debounce setting?") { mainDeviceVM.setEvaPortDebounceUs(value) }
            }
        }

        binding.btnDeviceEvbFunction.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "EVB pin function",
                currentValue = settings?.evbPortFunction,
                options = EVB_FUNCTION_OPTIONS,
                onSelected = { showConfirmDialog("Apply EVB pin function setting?") { mainDeviceVM.setEvbPortFunction(it) } }
            )
        }

        binding.btnDeviceEvbPolarity.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "EVB polarity",
                currentValue = settings?.evbPortPolarity,
                options = PORT_POLARITY_OPTIONS,
                onSelected = { showConfirmDialog("Apply EVB polarity setting?") { mainDeviceVM.setEvbPortPolarity(it) } }
            )
        }

        binding.btnDeviceEvbDebounce.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showLongInputDialog(
                "EVB pulse/debounce",
                settings?.evbPortDebounceUs
            ) { value ->
                showConfirmDialog("Apply EVB pulse/debounce setting?") { mainDeviceVM.setEvbPortDebounceUs(value) }
            }
        }

        binding.btnDeviceEvbPulsePeriod.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            // Allowed range is 100 to 60 000 ms, that is, 0.1 s to 60 s.
            showLongInputDialog(
                title = "EVB pulse period",
                current = settings?.evbPortPulsePeriodMs,
                valueLabel = "ms",
                minimum = 100,
                maximum = 60_000,
                requiredMessage = "Enter a valid millisecond value",
                onConfirm = { value ->
                    showConfirmDialog("Apply EVB pulse period setting?") { mainDeviceVM.setEvbPortPulsePeriodMs(value) }
                }
            )
        }

        // The request and result keys must match those the rate dialogs send with
        // setFragmentResult, or the result is never delivered.
        setFragmentResultListener("STATIC_RATE_REQUEST_KEY") { _, result ->
            val staticRate = result.getInt("STATIC_RATE_KEY")
            mainDeviceVM.setStaticRate(staticRate)
        }

        setFragmentResultListener("KINEMATIC_RATE_REQUEST_KEY") { _, result ->
            val staticRate = result.getInt("KINEMATIC_RATE_KEY")
            mainDeviceVM.setKinematicRate(staticRate)
        }

        setFragmentResultListener("RTCM_RATE_REQUEST_KEY") { _, result ->
            val rtcmRate = result.getInt("RTCM_RATE_KEY")
            mainDeviceVM.setRtcmRate(rtcmRate)
        }

        // After receive settings are configured, the mode is read again so the mode text and
        // buttons show the change.
        setFragmentResultListener("receive_configure_result") { _, _ ->
            mainDeviceVM.refreshMode()
        }


        // Sets the initial state before any mode arrives: mode buttons for UNKNOWN, the MAIN page,
        // and the Wi-Fi controls.
        applyModeButtons(DeviceModeUi.UNKNOWN)
        showDevicePage(MainDevicePage.MAIN)
        applyWifiControls()
        // Setting selectedItemId runs the listener registered above, which keeps the navigation
        // highlight in step with the page that is shown.
        binding.bnvMainDevice.selectedItemId = R.id.main_device_nav_main
        binding.btnWifiPageTestMode.setOnClickListener {
            performModeButtonHaptic()
            // Acts as a toggle. It leaves Wi-Fi STA test mode when that mode is active and enters
            // it otherwise, including while the mode is still UNKNOWN.
            if (currentDeviceMode == DeviceModeUi.WIFI_STA_TEST) {
                mainDeviceVM.disableCurrentMode()
            } else {
                mainDeviceVM.enterWifiStaTestMode()
            }
        }
        binding.btnWifiPageRefreshStatus.setOnClickListener {
            mainDeviceVM.refreshWifiStatus()
        }
        binding.btnWifiPageScan.setOnClickListener {
            // The spinner is shown and any old empty label is cleared before the scan starts. Both
            // are settled again when wifiScanFlow emits.
            binding.cpiWifiPageScan.isVisible = true
            binding.tvWifiPageEmptyScan.isVisible = false
            mainDeviceVM.scanWifi()
        }

        // Device info is requested last, after every observer is registered, so the reply is
        // received by deviceInfoFlow's observer.
        mainDeviceVM.getDeviceInfo()
    }

}
