/*
 * Shows a connected device's identity, live status and settings, and lets the user start device
 * modes and edit settings. Flows from MainDeviceVM are turned into LiveData and observed with the
 * view lifecycle. Each result is either rendered into the binding or passed to a showCommandError
 * helper, which picks a modal dialog or a Snackbar. Setting editors are dialogs built in code from
 * the cached allSettings; most ask once more through showConfirmDialog before calling a view-model
 * setter. The reported mode string is mapped to DeviceModeUi, which decides which mode buttons and
 * Wi-Fi controls are enabled.
 */
package com.dorreza.pigobeta.ui.main_device

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.databinding.FragmentMainDeviceBinding
import com.dorreza.pigobeta.service.device.transport.AllSettings
import com.dorreza.pigobeta.service.device.transport.BootModeSetting
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.service.device.transport.DeviceErrorFormatter
import com.dorreza.pigobeta.service.device.transport.EvaPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.EvbPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.PortPolaritySetting
import com.dorreza.pigobeta.service.device.transport.PositionType
import com.dorreza.pigobeta.service.device.transport.RtcmFormatSetting
import com.dorreza.pigobeta.service.device.transport.SerialPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.SerialPortInterfaceSetting
import com.dorreza.pigobeta.service.device.transport.UStats
import com.dorreza.pigobeta.service.device.transport.WifiAuthMode
import com.dorreza.pigobeta.service.device.transport.WifiScanResult
import com.dorreza.pigobeta.service.device.transport.WifiStatus
import com.dorreza.pigobeta.ui.device.DeviceAdapter
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Hilt entry point that names Fragment as the superclass and extends Hilt_MainDeviceFragment, so
 * the viewModels() delegate below can obtain a Hilt-provided MainDeviceVM.
 */
@AndroidEntryPoint(Fragment::class)
class MainDeviceFragment : Hilt_MainDeviceFragment() {
    /**
     * Option tables that pair a device value with a display label. labelFor and showOptionDialog
     * look values up by equality in these lists. A device value missing from its list is shown as
     * "Unknown (n)", and its dialog opens with no row selected.
     */
    private companion object {
        /**
         * UI codes for on/off settings; booleanOptionValue maps true to 1 and false to 0 so a
         * Boolean setting can be matched against these codes.
         */
        const val BOOLEAN_OFF = 0
        const val BOOLEAN_ON = 1
        /**
         * ON is listed first, so when the current value is null showOptionDialog preselects ON.
         */
        private val BOOLEAN_OPTIONS = listOf(
            SettingOption(BOOLEAN_ON, "ON"),
            SettingOption(BOOLEAN_OFF, "OFF")
        )
        /**
         * isSupportedPimuMode accepts exactly these two codes; any other imuMode reported by the
         * device is labelled "Unsupported (n)" rather than looked up here.
         */
        const val PIMU_OFF = 0
        const val PIMU_RMS = 1
        private val PIMU_OPTIONS = listOf(
            SettingOption(PIMU_OFF, "OFF"),
            SettingOption(PIMU_RMS, "RMS")
        )

        /**
         * These codes exist only in the UI. The device works with the strings "fix" and "auto";
         * staticFixOptionValue and the static-fix click handler translate between the two forms.
         */
        const val STATIC_FIX_AUTO = 0
        const val STATIC_FIX_FIXED = 1
        private val STATIC_FIX_OPTIONS = listOf(
            SettingOption(STATIC_FIX_AUTO, "Auto"),
            SettingOption(STATIC_FIX_FIXED, "Fixed position")
        )
        /**
         * Each format uses its enum code as the stored value and its wireValue as the visible
         * label, so the dialog shows exactly what the enum carries.
         */
        private val RTCM_FORMAT_OPTIONS = listOf(
            SettingOption(RtcmFormatSetting.RTCM_3_0.code, RtcmFormatSetting.RTCM_3_0.wireValue),
            SettingOption(RtcmFormatSetting.MSM4.code, RtcmFormatSetting.MSM4.wireValue),
            SettingOption(RtcmFormatSetting.MSM5.code, RtcmFormatSetting.MSM5.wireValue)
        )
        /**
         * Each option is one bit of the enableConstellations mask. The eight entries cover bits 0
         * to 7, which is why formatConstellations treats 0xFF as all enabled. For example, mask 5
         * (1 or 4) is shown as "BeiDou-2, GPS".
         */
        private val CONSTELLATION_OPTIONS = listOf(
            ConstellationOption(1, "BeiDou-2"),
            ConstellationOption(2, "BeiDou-3"),
            ConstellationOption(4, "GPS"),
            ConstellationOption(8, "GLONASS"),
            ConstellationOption(16, "Galileo"),
            ConstellationOption(32, "SBAS"),
            ConstellationOption(64, "IRNSS"),
            ConstellationOption(128, "QZSS")
        )
        /**
         * Channels 1 through 13 inclusive, each with a label equal to its number.
         */
        private val WIFI_CHANNEL_OPTIONS = (1..13).map { channel ->
            SettingOption(channel, channel.toString())
        }
        /**
         * Only three power steps are offered. Device values between them are rounded up to the
         * next step by wifiPowerOptionValue, so 30 is shown and preselected as Medium (48).
         */
        private val WIFI_POWER_OPTIONS = listOf(
            SettingOption(8, "Low"),
            SettingOption(48, "Medium"),
            SettingOption(72, "High")
        )
        /**
         * NAV_ROVER has no entry here: formatBootMode labels it separately, and when it is the
         * current value the startup-mode dialog opens with nothing selected and Save disabled.
         */
        private val BOOT_MODE_OPTIONS = listOf(
            SettingOption(BootModeSetting.DEFAULT.code, "Default"),
            SettingOption(BootModeSetting.STATIC_REC.code, "Static recording"),
            SettingOption(BootModeSetting.KINEMATIC_REC.code, "Kinematic recording"),
            SettingOption(BootModeSetting.NTRIP_AP.code, "NTRIP AP"),
            SettingOption(BootModeSetting.NTRIP_AP_LR.code, "NTRIP AP LR"),
            SettingOption(BootModeSetting.NTRIP_STA.code, "NTRIP STA"),
            SettingOption(BootModeSetting.NTRIP_STA_REMOTE.code, "NTRIP STA remote"),
            SettingOption(BootModeSetting.NTRIP_STA_LR.code, "NTRIP STA LR")
        )
        /**
         * Selecting NMEA_OUT is what makes the NMEA interface, baud and rate rows visible in
         * applyAllSettings.
         */
        private val SERIAL_FUNCTION_OPTIONS = listOf(
            SettingOption(SerialPortFunctionSetting.NONE.code, "Off"),
            SettingOption(SerialPortFunctionSetting.NMEA_OUT.code, "NMEA output"),
            SettingOption(SerialPortFunctionSetting.M36_SONAR.code, "M36 sonar")
        )
        /**
         * Physical interface choices for the serial port; shown only while the port function is
         * NMEA output.
         */
        private val SERIAL_INTERFACE_OPTIONS = listOf(
            SettingOption(SerialPortInterfaceSetting.RS232.code, "RS-232"),
            SettingOption(SerialPortInterfaceSetting.RS485.code, "RS-485")
        )
        /**
         * Baud values are stored and sent as the plain integers shown in the labels.
         */
        private val SERIAL_BAUD_OPTIONS = listOf(
            SettingOption(38400, "38400"),
            SettingOption(57600, "57600"),
            SettingOption(115200, "115200")
        )
        /**
         * Output rates in hertz; the stored value equals the number in the label.
         */
        private val NMEA_RATE_OPTIONS = listOf(
            SettingOption(1, "1 Hz"),
            SettingOption(2, "2 Hz"),
            SettingOption(5, "5 Hz")
        )
        /**
         * Any EVA function other than NONE shows the EVA polarity and debounce rows.
         */
        private val EVA_FUNCTION_OPTIONS = listOf(
            SettingOption(EvaPortFunctionSetting.NONE.code, "Off"),
            SettingOption(EvaPortFunctionSetting.EVENT_IN.code, "Event input")
        )
        /**
         * EVB adds TRIGGER_OUT, the only function for which the pulse period row is shown.
         */
        private val EVB_FUNCTION_OPTIONS = listOf(
            SettingOption(EvbPortFunctionSetting.NONE.code, "Off"),
            SettingOption(EvbPortFunctionSetting.EVENT_IN.code, "Event input"),
            SettingOption(EvbPortFunctionSetting.TRIGGER_OUT.code, "Trigger output")
        )
        /**
         * Shared by the EVA and EVB polarity dialogs and labels.
         */
        private val PORT_POLARITY_OPTIONS = listOf(
            SettingOption(PortPolaritySetting.POSITIVE.code, "Positive"),
            SettingOption(PortPolaritySetting.NEGATIVE.code, "Negative")
        )
    }

    /**
     * Backing field for the view binding. It is set in onCreateView and cleared in onDestroyView,
     * so the binding getter's non-null assertion throws if it is used outside that window.
     */
    private var _binding: FragmentMainDeviceBinding? = null
    internal val binding get() = _binding!!
    /**
     * Obtained with viewModels(), so it is scoped to this fragment and survives view recreation
     * while the fragment lives.
     */
    internal val mainDeviceVM: MainDeviceVM by viewModels()
    /**
     * Navigation bar colour of the activity captured before this screen overrides it;
     * onDestroyView restores it and clears the field.
     */
    private var previousNavigationBarColor: Int? = null
    /**
     * Latest mode reported by modeFlow. It starts as UNKNOWN, which keeps every mode button and
     * the Wi-Fi test toggle disabled until a real mode arrives. It is read by applyWifiControls
     * and the Wi-Fi test button.
     */
    private var currentDeviceMode = DeviceModeUi.UNKNOWN
    /**
     * Both flags belong to the fragment instance and are not reset in onDestroyView, so each
     * warning dialog appears at most once while this instance lives, even across view recreation.
     */
    private var unknownActiveWarningShown = false
    private var unknownSettingWarningShown = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        _binding = FragmentMainDeviceBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Selects which half of the layout is visible; the bottom navigation switches between the two,
     * and showDevicePage applies the choice.
     */
    private enum class MainDevicePage {
        MAIN,
        WIFI
    }



    /**
     * Sets up the whole screen. The order is: observers first, then click handlers and
     * fragment-result listeners, then the initial button and page state, and finally the
     * device-info request, so the first response has an observer ready.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The current colour is saved before it is replaced, so onDestroyView can put it back.
        previousNavigationBarColor = requireActivity().window.navigationBarColor
        requireActivity().window.navigationBarColor = ContextCompat.getColor(
            requireContext(),
            R.color.cardColor
        )
        // Adapter for Wi-Fi scan results. Tapping a result puts its SSID on the Wi-Fi page, shows
        // a short message and opens the password dialog for that network.
        val wifiScanAdapter = DeviceAdapter()
        wifiScanAdapter.onItemClick = {
            binding.tvWifiPageSsid.text = it.ssid
            showSnackbarMessage("SSID selected: ${it.ssid}")
            showWifiConnectDialog(it)
        }
        binding.rvWifiPageScan.adapter = wifiScanAdapter
        binding.rvWifiPageScan.layoutManager = LinearLayoutManager(requireContext())
        // Returning true marks the tapped item as selected; an unrecognised id returns false and
        // leaves the selection unchanged.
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
        // Each observer uses viewLifecycleOwner, so updates stop when the view is destroyed and
        // never reach a cleared binding.
        mainDeviceVM.deviceInfoFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> {
                    val deviceInfo = it.data
                    // Builds the info line from hardware and firmware, adding the serial number
                    // only when it is present. Example: hardware "H", software "1.0" and serial
                    // "42" give "H, FW: 1.0, SN: 42"; without a serial the text ends at "FW: 1.0".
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
            // The comparison with true hides the badge for both false and null values.
            binding.tvMainDeviceFirmwareUpdateBadge.isVisible = it == true
        }
        // A successful read fills every settings row and may raise the unknown-setting warning
        // once. A failed read hides all rows, so values from an earlier read are not left on
        // screen.
        mainDeviceVM.allSettingsFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> {
                    applyAllSettings(it.data)
                    showUnknownSettingDialogOnce(it.data)
                }
                is CommandResult.Error -> {
                    hideAllSettingsRows()
                    it.showCommandError()
                }
            }
        }

        mainDeviceVM.staticRateFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> {
                    // The value 50 gets its own "5 sec" label; every other value is shown in
                    // hertz, so 10 becomes "10 Hz".
                    if (it.data.static_rate == 50) {
                        binding.tvMainDeviceStaticRate.text = "5 sec"
                    } else {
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
                    // The RTCM rate is read from the static_rate field of its result and shown in
                    // seconds, so 2 becomes "2 Sec".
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
                    // Kinematic rate is shown in hertz from the same field name, so 5 becomes "5
                    // Hz".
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

        // The raw mode text is shown on both pages before it is mapped. currentDeviceMode must be
        // updated first, because the warning check, the mode buttons and the Wi-Fi controls called
        // next all depend on the new mode.
        mainDeviceVM.modeFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> {
                    binding.tvMainDeviceMode.text = it.data.mode
                    binding.tvWifiPageMode.text = it.data.mode
                    currentDeviceMode = DeviceModeUi.from(it.data.mode)
                    showUnknownActiveModeDialogOnce(currentDeviceMode)
                    applyModeButtons(currentDeviceMode)
                    applyWifiControls()
                }
                is CommandResult.Error -> it.showCommandError()
            }
        }

        // A null or blank status hides the status row and clears its text; any other text shows
        // the row.
        mainDeviceVM.modeStatusFlow.asLiveData().observe(viewLifecycleOwner) {
            val status = it?.takeIf(String::isNotBlank)
            binding.llMainDeviceModeStatus.isVisible = status != null
            binding.tvMainDeviceModeStatus.text = status.orEmpty()
        }
        // Every command result gives haptic feedback first. Success shows a short confirmation;
        // failure passes the error text and code to the String-receiver showCommandError.
        mainDeviceVM.commandStatusFlow.asLiveData().observe(viewLifecycleOwner) {
            performCommandResultHaptic(it.result)
            if (it.result) {
                Snackbar.make(binding.root, "Command accepted!", Snackbar.LENGTH_SHORT).show()
            } else {
                it.error.showCommandError(it.errorCode)
            }
        }
        // Each emission asks to open the PiMU test screen; openPimuTestScreen ignores the request
        // when this fragment is not the current destination.
        mainDeviceVM.pimuTestOpenFlow.asLiveData().observe(viewLifecycleOwner) {
            openPimuTestScreen()
        }
        mainDeviceVM.wifiStatusFlow.asLiveData().observe(viewLifecycleOwner) {
            when (it) {
                is CommandResult.Success -> applyWifiStatus(it.data)
                is CommandResult.Error -> it.showCommandError()
            }
        }
        // Any result hides the progress indicator that the scan button showed. A successful but
        // empty scan shows the empty-list label.
        mainDeviceVM.wifiScanFlow.asLiveData().observe(viewLifecycleOwner) {
            binding.cpiWifiPageScan.isVisible = false
            when (it) {
                is CommandResult.Success -> {
                    wifiScanAdapter.updateItems(it.data)
                    binding.tvWifiPageEmptyScan.isVisible = it.data.isEmpty()
                }
                is CommandResult.Error -> {
                    // On error the adapter is not updated, so the previous scan results stay
                    // listed while the empty label is hidden.
                    binding.tvWifiPageEmptyScan.isVisible = false
                    it.showCommandError()
                }
            }
        }
        mainDeviceVM.lastDeviceErrorFlow.asLiveData().observe(viewLifecycleOwner) {
            binding.tvMainDeviceLastError.text = it
        }
        // Copies whatever text the last-error field currently shows into the clipboard under the
        // label "last error".
        binding.btnMainDeviceCopyLastError.setOnClickListener {
            val code = binding.tvMainDeviceLastError.text.toString()
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("last error", code))
            Snackbar.make(binding.root, "Error code copied", Snackbar.LENGTH_SHORT).show()
        }
        // getStatsFlow can return null, in which case no observer is registered at all. Null
        // emissions are skipped, so the status line keeps its last text.
        mainDeviceVM.getStatsFlow()?.asLiveData()?.observe(viewLifecycleOwner) {
            it ?: return@observe
            binding.tvMainDeviceSats.text = formatStatusUrc(it)
        }

        // Sends the sound command straight away, without a confirm dialog.
        binding.btnMainDeviceSound.setOnClickListener {
            mainDeviceVM.setSound()
        }
        binding.btnMainDeviceConfigureReceive.setOnClickListener {
            findNavController().navigate(R.id.receiveConfigureFragment)
        }
        binding.btnMainDeviceFirmware.setOnClickListener {
            findNavController().navigate(R.id.firmwareFragment)
        }
        // The disconnect is requested first, then a coroutine in the fragment's lifecycleScope
        // waits and pops back; that coroutine is tied to the fragment rather than the view.
        binding.btnMainDeviceDisconnect.setOnClickListener {
            mainDeviceVM.disconnect()
            lifecycleScope.launch {
                popToScanFragmentAfterDelay()
            }
        }
        // Opens the rate dialog with the cached static rate under the "static_rate" key; the
        // chosen value returns through the STATIC_RATE_REQUEST_KEY listener further down.
        binding.btnDeviceStaticRate.setOnClickListener {
            findNavController().navigate(
                R.id.staticRateDialog,
                bundleOf("static_rate" to mainDeviceVM.staticRate)
            )

        }

        // The kinematic dialog is passed its current value under the same "static_rate" key as the
        // static dialog and answers through KINEMATIC_RATE_REQUEST_KEY.
        binding.btnDeviceKinematicRate.setOnClickListener {
            findNavController().navigate(
                R.id.kinematicRateDialog,
                bundleOf("static_rate" to mainDeviceVM.kinematicRate)
            )
        }

        // The RTCM rate dialog takes its current value under "rtcm_rate" and answers through
        // RTCM_RATE_REQUEST_KEY.
        binding.btnDeviceRtcmRate.setOnClickListener {
            findNavController().navigate(
                R.id.rtcmRateDialog,
                bundleOf("rtcm_rate" to mainDeviceVM.rtcmRate)
            )
        }

        // Each option dialog reads the cached allSettings at click time, so it preselects whatever
        // the last settings read returned.
        binding.btnDeviceRtcmFormat.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "RTCM format",
                currentValue = settings?.rtcmVersion,
                options = RTCM_FORMAT_OPTIONS,
                onSelected = { showConfirmDialog("Apply RTCM format setting?") { RtcmFormatSetting.fromCode(it)?.let(mainDeviceVM::setRtcmFormat) } }
            )
        }

        // The dialog opens only when cached settings include a constellation mask; otherwise the
        // click does nothing.
        binding.btnDeviceGnssConstellations.setOnClickListener {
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

        // The raw power value is rounded to a step before preselecting, so a device value of 20
        // preselects Medium.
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

        // SSID input accepts 1 to 32 characters; blank input is rejected by showStringInputDialog
        // before the confirm dialog appears.
        binding.btnWifiPageStaSsid.setOnClickListener {
            showStringInputDialog(
                title = "Wi-Fi STA SSID",
                currentValue = mainDeviceVM.allSettings?.wifiStaSsid.orEmpty(),
                isPassword = false,
                maxLength = 32,
                errorMessage = "Enter up to 32 characters",
                onSave = { showConfirmDialog("Apply Wi-Fi STA SSID setting?") { mainDeviceVM.setWifiStaSsid(it) } }
            )
        }

        // Password input accepts 1 to 64 characters and is masked while typed; the current value
        // is filled in as the starting text.
        binding.btnWifiPageStaPsk.setOnClickListener {
            showStringInputDialog(
                title = "Wi-Fi STA password",
                currentValue = mainDeviceVM.allSettings?.wifiStaPsk.orEmpty(),
                isPassword = true,
                maxLength = 64,
                errorMessage = "Enter up to 64 characters",
                onSave = { showConfirmDialog("Apply Wi-Fi STA password setting?") { mainDeviceVM.setWifiStaPsk(it) } }
            )
        }

        // The Boolean setting is mapped to the ON/OFF codes for preselection, and the chosen code
        // is compared with BOOLEAN_ON to send a Boolean back.
        binding.btnDeviceK803Compat.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "7star compatible",
                currentValue = settings?.k803Compat?.let { value ->
                    booleanOptionValue(value)
                },
                options = BOOLEAN_OPTIONS,
                onSelected = { showConfirmDialog("Apply 7star compatibility setting?") { mainDeviceVM.setK803Compat(it == BOOLEAN_ON) } }
            )
        }

        // An imuMode other than 0 or 1 is passed as null, so the dialog preselects the first
        // option, OFF, instead of opening with nothing selected.
        binding.btnDevicePimu.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "PiMU",
                currentValue = settings?.imuMode?.takeIf(::isSupportedPimuMode),
                options = PIMU_OPTIONS,
                onSelected = { showConfirmDialog("Apply PiMU setting?") { mainDeviceVM.setPimuMode(it) } }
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
                onSelected = { showConfirmDialog("Apply silent mode setting?") { mainDeviceVM.setSilentMode(it == BOOLEAN_ON) } }
            )
        }

        binding.btnDeviceVolume.setOnClickListener {
            showVolumeDialog()
        }

        // The chosen code is sent only if BootModeSetting.fromCode recognises it.
        binding.btnDeviceStartupMode.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "Startup mode",
                currentValue = settings?.bootMode,
                options = BOOT_MODE_OPTIONS,
                onSelected = { showConfirmDialog("Apply startup mode setting?") { BootModeSetting.fromCode(it)?.let(mainDeviceVM::setBootMode) } }
            )
        }

        // The chosen UI code is translated back into the device strings: STATIC_FIX_FIXED sends
        // "fix", anything else sends "auto".
        binding.btnDeviceStaticFix.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "Static fix mode",
                currentValue = settings?.staticFix?.let { value ->
                    staticFixOptionValue(value)
                },
                options = STATIC_FIX_OPTIONS,
                onSelected = { showConfirmDialog("Apply static fix mode setting?") { mainDeviceVM.setStaticFix(if (it == STATIC_FIX_FIXED) "fix" else "auto") } }
            )
        }

        // Opens the coordinate editor, which loads the stored coordinates from the device instead
        // of using the cached settings.
        binding.btnDeviceFixedCoords.setOnClickListener {
            showFixedCoordsDialog()
        }

        // Accepts 0.0 to 20.0 metres inclusive; a comma is accepted as the decimal separator by
        // parseDoubleInput.
        binding.btnDeviceStaticAntH.setOnClickListener {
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

        // Changing this function also changes which NMEA rows applyAllSettings shows on the next
        // settings read.
        binding.btnDeviceSerialFunction.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "PiWing port function",
                currentValue = settings?.serialPortFunction,
                options = SERIAL_FUNCTION_OPTIONS,
                onSelected = { showConfirmDialog("Apply PiWing port function setting?") { SerialPortFunctionSetting.fromCode(it)?.let(mainDeviceVM::setSerialPortFunction) } }
            )
        }

        binding.btnDeviceNmeaInterface.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "NMEA interface",
                currentValue = settings?.serialPortInterface,
                options = SERIAL_INTERFACE_OPTIONS,
                onSelected = { showConfirmDialog("Apply NMEA interface setting?") { SerialPortInterfaceSetting.fromCode(it)?.let(mainDeviceVM::setSerialPortInterface) } }
            )
        }

        // Only the three listed baud rates can be chosen; a device value outside them opens the
        // dialog with nothing selected.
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
                onSelected = { showConfirmDialog("Apply EVA pin function setting?") { EvaPortFunctionSetting.fromCode(it)?.let(mainDeviceVM::setEvaPortFunction) } }
            )
        }

        binding.btnDeviceEvaPolarity.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "EVA polarity",
                currentValue = settings?.evaPortPolarity,
                options = PORT_POLARITY_OPTIONS,
                onSelected = { showConfirmDialog("Apply EVA polarity setting?") { PortPolaritySetting.fromCode(it)?.let(mainDeviceVM::setEvaPortPolarity) } }
            )
        }

        // Uses the dialog defaults: unit "us", minimum 0 and no upper limit.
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
                onSelected = { showConfirmDialog("Apply EVB pin function setting?") { EvbPortFunctionSetting.fromCode(it)?.let(mainDeviceVM::setEvbPortFunction) } }
            )
        }

        binding.btnDeviceEvbPolarity.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showOptionDialog(
                title = "EVB polarity",
                currentValue = settings?.evbPortPolarity,
                options = PORT_POLARITY_OPTIONS,
                onSelected = { showConfirmDialog("Apply EVB polarity setting?") { PortPolaritySetting.fromCode(it)?.let(mainDeviceVM::setEvbPortPolarity) } }
            )
        }

        // Same microsecond defaults as EVA debounce: any value of 0 or more is accepted.
        binding.btnDeviceEvbDebounce.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showLongInputDialog(
                "EVB pulse/debounce",
                settings?.evbPortDebounceUs
            ) { value ->
                showConfirmDialog("Apply EVB pulse/debounce setting?") { mainDeviceVM.setEvbPortDebounceUs(value) }
            }
        }

        // Accepts 100 to 60000 milliseconds inclusive, so 99 or 60001 are rejected with the
        // message below.
        binding.btnDeviceEvbPulsePeriod.setOnClickListener {
            val settings = mainDeviceVM.allSettings
            showLongInputDialog(
                title = "EVB pulse period",
                currentValue = settings?.evbPortPulsePeriodMs,
                unit = "ms",
                min = 100,
                max = 60_000,
                errorMessage = "Enter a valid millisecond value",
                onSave = { value ->
                    showConfirmDialog("Apply EVB pulse period setting?") { mainDeviceVM.setEvbPortPulsePeriodMs(value) }
                }
            )
        }

        // Rate dialogs report back through these request keys. Bundle.getInt returns 0 when the
        // key is absent, and that value would then be sent.
        setFragmentResultListener("STATIC_RATE_REQUEST_KEY") { _, result ->
            val staticRate = result.getInt("STATIC_RATE_KEY")
            mainDeviceVM.setStaticRate(staticRate)
        }

        setFragmentResultListener("KINEMATIC_RATE_REQUEST_KEY") { _, result ->
            val kinematicRate = result.getInt("KINEMATIC_RATE_KEY")
            mainDeviceVM.setKinematicRate(kinematicRate)
        }

        setFragmentResultListener("RTCM_RATE_REQUEST_KEY") { _, result ->
            val rtcmRate = result.getInt("RTCM_RATE_KEY")
            mainDeviceVM.setRtcmRate(rtcmRate)
        }

        // The receive-configure screen's result carries no data used here; its arrival only
        // triggers a fresh mode read.
        setFragmentResultListener("receive_configure_result") { _, _ ->
            mainDeviceVM.refreshMode()
        }


        // Starting state before any mode arrives: every mode button is disabled, the main page is
        // shown, and the Wi-Fi refresh and scan buttons are disabled.
        applyModeButtons(DeviceModeUi.UNKNOWN)
        showDevicePage(MainDevicePage.MAIN)
        applyWifiControls()
        binding.bnvMainDevice.selectedItemId = R.id.main_device_nav_main
        // Acts as a toggle: in WIFI_STA_TEST it leaves the mode, otherwise it enters it.
        // applyWifiControls enables it only in DEFAULT or WIFI_STA_TEST.
        binding.btnWifiPageTestMode.setOnClickListener {
            performModeButtonHaptic()
            if (currentDeviceMode == DeviceModeUi.WIFI_STA_TEST) {
                mainDeviceVM.disableCurrentMode()
            } else {
                mainDeviceVM.enterWifiStaTestMode()
            }
        }
        binding.btnWifiPageRefreshStatus.setOnClickListener {
            mainDeviceVM.refreshWifiStatus()
        }
        // Shows the progress indicator and hides the empty label; the wifiScanFlow observer hides
        // the indicator again when any result arrives.
        binding.btnWifiPageScan.setOnClickListener {
            binding.cpiWifiPageScan.isVisible = true
            binding.tvWifiPageEmptyScan.isVisible = false
            mainDeviceVM.scanWifi()
        }

        // Requested last, after every observer above is registered.
        mainDeviceVM.getDeviceInfo()
    }

    /**
     * Restores the navigation bar colour only if one was saved, then drops the binding before
     * calling super so the view can be released.
     */
    override fun onDestroyView() {
        previousNavigationBarColor?.let { color ->
            activity?.window?.navigationBarColor = color
        }
        previousNavigationBarColor = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * The main page shows device info and main actions; the Wi-Fi page shows only the Wi-Fi
     * container. Wi-Fi controls are re-applied on every switch.
     */
    private fun showDevicePage(page: MainDevicePage) {
        val isMain = page == MainDevicePage.MAIN

        binding.clDeviceInfo.visibility = if (isMain) View.VISIBLE else View.GONE
        binding.llMainDeviceMainActions.visibility = if (isMain) View.VISIBLE else View.GONE
        binding.llMainDeviceWifiPage.visibility = if (isMain) View.GONE else View.VISIBLE
        applyWifiControls()
    }

    /**
     * Guarding on the current destination stops a second request, or one arriving after the user
     * has left this screen, from navigating again.
     */
    private fun openPimuTestScreen() {
        val navController = findNavController()
        if (navController.currentDestination?.id != R.id.mainDeviceFragment) return

        navController.navigate(R.id.pimuTestFragment)
    }

    private fun applyWifiStatus(status: WifiStatus) {
        binding.tvWifiPageConnection.text = when (status.connected) {
            true -> "connected"
            false -> "disconnected"
            null -> "unknown"
        }
        binding.tvWifiPageSsid.text = status.ssid?.takeIf { it.isNotBlank() } ?: "unknown"
        binding.tvWifiPageIp.text = status.ip
            ?.takeIf { it.isNotBlank() && it != "0.0.0.0" }
            ?: "not assigned"
        binding.tvWifiPageRssi.text = status.rssi
            ?.takeIf { it != 0 }
            ?.let { String.format(Locale.US, "%d dBm", it) }
            ?: "no signal"
    }

    /**
     * The toggle is enabled only in DEFAULT or WIFI_STA_TEST, and refresh and scan only in
     * WIFI_STA_TEST. While in test mode the toggle turns red with white text and reads as a
     * disable action.
     */
    private fun applyWifiControls() {
        val isWifiTestMode = currentDeviceMode == DeviceModeUi.WIFI_STA_TEST
        val canEnterWifiMode = currentDeviceMode == DeviceModeUi.DEFAULT || isWifiTestMode

        binding.btnWifiPageTestMode.isEnabled = canEnterWifiMode
        binding.btnWifiPageTestMode.text = if (isWifiTestMode) "DISABLE WIFI CONF" else "START CONFIGURE WIFI"
        binding.btnWifiPageTestMode.backgroundTintList = if (isWifiTestMode) {
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.redColor))
        } else {
            ContextCompat.getColorStateList(requireContext(), R.color.btn_tint_color)
        }
        binding.btnWifiPageTestMode.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isWifiTestMode) R.color.whiteColor else R.color.blackColor
            )
        )
        binding.btnWifiPageRefreshStatus.isEnabled = isWifiTestMode
        binding.btnWifiPageScan.isEnabled = isWifiTestMode
    }

    /**
     * Password dialog for a scanned network. Save validates first and closes only when the connect
     * request has been sent.
     */
    private fun showWifiConnectDialog(result: WifiScanResult) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot(title = "Wi-Fi network")
        val ssidText = createDialogOptionText("SSID: ${result.ssid}").apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), 0, dp(24), dp(8))
            }
        }
        val passwordInput = createSettingsInput().apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            hint = "Password"
        }
        val btnSave = createDialogButton("Save")

        root.addView(ssidText)
        root.addView(passwordInput)
        // Returns true when the dialog may close.
        addDialogButtons(root, dialog, btnSave) {
            val password = passwordInput.text.toString()

            // A blank entry is rejected before the auth mode is checked. For non-open networks
            // fewer than 8 characters are rejected, so "abc" shows "Minimum 8 characters". For
            // open networks any non-blank text is accepted and an empty password is sent.
            if (password.isBlank()) {
                passwordInput.error = "Password is required"
                false
            } else if (result.authMode != WifiAuthMode.OPEN && password.length < 8) {
                passwordInput.error = "Minimum 8 characters"
                false
            } else {
                mainDeviceVM.saveAndConnectWifi(
                    ssid = result.ssid,
                    password = if (result.authMode == WifiAuthMode.OPEN) "" else password
                )
                true
            }
        }

        showSettingsDialog(dialog, root)
    }

    private fun formatCommandError(error: CommandResult.Error): String {
        return DeviceErrorFormatter.format(error)
    }

    /**
     * Errors with a known message are shown in a modal dialog; all others get a short Snackbar
     * with the formatted error.
     */
    private fun CommandResult.Error.showCommandError() {
        DeviceErrorFormatter.knownMessage(this)
            ?.let(::showKnownDeviceErrorDialog)
            ?: Snackbar.make(binding.root, formatCommandError(this), Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Variant for command status results: the receiver is the error text, and the known-message
     * lookup uses the separate error code.
     */
    private fun String?.showCommandError(errorCode: String?) {
        DeviceErrorFormatter.knownMessage(errorCode)
            ?.let(::showKnownDeviceErrorDialog)
            ?: Snackbar.make(
                binding.root,
                DeviceErrorFormatter.format(this, errorCode),
                Snackbar.LENGTH_SHORT
            ).show()
    }

    // Every settings editor asks once more before its command is sent.
    private fun showConfirmDialog(message: String, onConfirm: () -> Unit) {
        // The dialog is shown before styling, because its window and buttons are only available
        // once show() has run.
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton("Apply") { _, _ -> onConfirm() }
            .setNegativeButton("Cancel", null)
            .show()
        styleAlertDialog(dialog)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.blackColor)
        )
    }

    private fun showSnackbarMessage(message: String) {
        Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT).show()
    }

    private fun showKnownDeviceErrorDialog(message: String) {
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
        styleAlertDialog(dialog)
    }

    /**
     * Gives the dialog a white background, black message text and a yellow positive button; the
     * message and buttons are looked up by id and skipped if absent.
     */
    private fun styleAlertDialog(dialog: AlertDialog) {
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(ContextCompat.getColor(requireContext(), R.color.whiteColor))
        )
        dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.blackColor)
        )
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.yellowColor)
        )
    }

    /**
     * Reacts only to UNKNOWN_ACTIVE. The flag is set before the dialog is built, so later mode
     * emissions cannot stack a second warning.
     */
    private fun showUnknownActiveModeDialogOnce(mode: DeviceModeUi) {
        if (mode != DeviceModeUi.UNKNOWN_ACTIVE || unknownActiveWarningShown) return

        unknownActiveWarningShown = true
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage("\u041e\u0431\u043d\u0430\u0440\u0443\u0436\u0435\u043d \u043d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0440\u0435\u0436\u0438\u043c. \u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435.")
            .setPositiveButton("OK", null)
            .show()
        styleAlertDialog(dialog)
    }

    /**
     * Warns when the settings read contains entries the app could not map; shown at most once per
     * fragment instance.
     */
    private fun showUnknownSettingDialogOnce(settings: AllSettings) {
        if (settings.unknownSettings.isEmpty() || unknownSettingWarningShown) return

        unknownSettingWarningShown = true
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage("\u041d\u0430\u0439\u0434\u0435\u043d\u0430 \u043d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u0430\u044f \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430. \u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435.")
            .setPositiveButton("OK", null)
            .show()
        styleAlertDialog(dialog)
    }

    // Shows each setting row only when its value is present and fills in its text.
    private fun applyAllSettings(settings: AllSettings) {
        // Rate rows only toggle visibility here; their text comes from the separate static, RTCM
        // and kinematic rate flows.
        binding.llMainDeviceStaticRate.isVisible = settings.staticRate != null
        binding.llMainDeviceRtcmRate.isVisible = settings.rtcmRate != null
        binding.llMainDeviceRtcmFormat.isVisible = settings.rtcmVersion != null
        settings.rtcmVersion?.let {
            binding.tvMainDeviceRtcmFormat.text = labelFor(RTCM_FORMAT_OPTIONS, it)
        }
        binding.llMainDeviceKinematicRate.isVisible = settings.kinematicRate != null
        binding.llMainDeviceGnssConstellations.isVisible = settings.enableConstellations != null
        settings.enableConstellations?.let { mask ->
            binding.tvMainDeviceGnssConstellations.text = formatConstellations(mask)
        }
        // The main-page Wi-Fi rows are always hidden; Wi-Fi settings are shown only on the Wi-Fi
        // page rows below.
        binding.llMainDeviceWifiChannel.isVisible = false
        binding.llMainDeviceWifiPower.isVisible = false
        binding.llMainDeviceWifiStaSsid.isVisible = false
        binding.llMainDeviceWifiStaPsk.isVisible = false

        binding.llWifiPageChannel.isVisible = settings.wifiChannel != null
        settings.wifiChannel?.let { value ->
            binding.tvWifiPageChannel.text = labelFor(WIFI_CHANNEL_OPTIONS, value.toInt())
        }
        binding.llWifiPagePower.isVisible = settings.wifiPower != null
        settings.wifiPower?.let { value ->
            binding.tvWifiPagePower.text = formatWifiPower(value)
        }
        binding.llWifiPageStaSsid.isVisible = settings.wifiStaSsid != null
        settings.wifiStaSsid?.let { binding.tvWifiPageStaSsid.text = it }
        binding.llWifiPageStaPsk.isVisible = settings.wifiStaPsk != null
        // The stored password is never displayed: an empty one reads "(empty)" and any other is
        // masked.
        settings.wifiStaPsk?.let { binding.tvWifiPageStaPsk.text = formatPasswordValue(it) }
        binding.llMainDeviceK803Compat.isVisible = settings.k803Compat != null
        settings.k803Compat?.let { binding.tvMainDeviceK803Compat.text = formatBooleanOption(it) }
        binding.llMainDeviceSilentMode.isVisible = settings.silent != null
        settings.silent?.let { binding.tvMainDeviceSilentMode.text = formatBooleanOption(it) }
        binding.llMainDevicePimu.isVisible = settings.imuMode != null
        settings.imuMode?.let { binding.tvMainDevicePimu.text = formatPimuMode(it) }
        binding.llMainDeviceVolume.isVisible = settings.volume != null
        settings.volume?.let { binding.tvMainDeviceVolume.text = formatVolumeLevel(it) }
        binding.llMainDeviceStartupMode.isVisible = settings.bootMode != null
        settings.bootMode?.let { binding.tvMainDeviceStartupMode.text = formatBootMode(it.toInt()) }
        // Only "fix", in any letter case, counts as fixed mode; the coordinate and antenna-height
        // rows are shown only in that mode.
        val isStaticFix = settings.staticFix?.equals("fix", ignoreCase = true) == true
        binding.llMainDeviceStaticFix.isVisible = settings.staticFix != null
        settings.staticFix?.let { binding.tvMainDeviceStaticFix.text = formatStaticFix(it) }
        // The coordinate row needs all three values. Its text is still updated in auto mode, so it
        // is ready if the mode changes. The non-null assertions below follow from this check.
        val hasFixedCoords = settings.staticLat != null && settings.staticLon != null && settings.staticHgt != null
        binding.llMainDeviceFixedCoords.isVisible = isStaticFix && hasFixedCoords
        if (hasFixedCoords) {
            binding.tvMainDeviceFixedCoords.text = formatFixedCoords(
                settings.staticLat!!, settings.staticLon!!, settings.staticHgt!!
            )
        }

        binding.llMainDeviceStaticAntH.isVisible = isStaticFix && settings.staticAntH != null
        settings.staticAntH?.let { binding.tvMainDeviceStaticAntH.text = formatMeters(it) }

        // The function row appears only for a code that fromCode recognises; the three NMEA rows
        // also require NMEA_OUT and their own values.
        val serialFunction = SerialPortFunctionSetting.fromCode(settings.serialPortFunction)
        val isNmeaOutput = serialFunction == SerialPortFunctionSetting.NMEA_OUT
        binding.llMainDeviceSerialFunction.isVisible = serialFunction != null
        settings.serialPortFunction?.let { binding.tvMainDeviceSerialFunction.text = labelFor(SERIAL_FUNCTION_OPTIONS, it) }
        binding.llMainDeviceNmeaInterface.isVisible = isNmeaOutput && settings.serialPortInterface != null
        settings.serialPortInterface?.let { binding.tvMainDeviceNmeaInterface.text = labelFor(SERIAL_INTERFACE_OPTIONS, it) }
        binding.llMainDeviceNmeaBaudRate.isVisible = isNmeaOutput && settings.serialPortBaud != null
        settings.serialPortBaud?.let { binding.tvMainDeviceNmeaBaudRate.text = labelFor(SERIAL_BAUD_OPTIONS, it) }
        binding.llMainDeviceNmeaOutputRate.isVisible = isNmeaOutput && settings.nmeaOutRate != null
        settings.nmeaOutRate?.let { binding.tvMainDeviceNmeaOutputRate.text = labelFor(NMEA_RATE_OPTIONS, it) }

        // EVA polarity and debounce are shown only for a recognised function other than NONE.
        val evaFunction = EvaPortFunctionSetting.fromCode(settings.evaPortFunction)
        val isEvaEnabled = evaFunction != null && evaFunction != EvaPortFunctionSetting.NONE
        binding.llMainDeviceEvaFunction.isVisible = evaFunction != null
        settings.evaPortFunction?.let { binding.tvMainDeviceEvaFunction.text = labelFor(EVA_FUNCTION_OPTIONS, it) }
        binding.llMainDeviceEvaPolarity.isVisible = isEvaEnabled && settings.evaPortPolarity != null
        settings.evaPortPolarity?.let { binding.tvMainDeviceEvaPolarity.text = labelFor(PORT_POLARITY_OPTIONS, it) }
        binding.llMainDeviceEvaDebounce.isVisible = isEvaEnabled && settings.evaPortDebounceUs != null
        settings.evaPortDebounceUs?.let { binding.tvMainDeviceEvaDebounce.text = formatMicroseconds(it) }

        // EVB polarity and debounce need a recognised function other than NONE; the pulse period
        // row additionally requires TRIGGER_OUT.
        val evbFunction = EvbPortFunctionSetting.fromCode(settings.evbPortFunction)
        val isEvbEnabled = evbFunction != null && evbFunction != EvbPortFunctionSetting.NONE
        val isEvbTriggerOutput = evbFunction == EvbPortFunctionSetting.TRIGGER_OUT
        binding.llMainDeviceEvbFunction.isVisible = evbFunction != null
        settings.evbPortFunction?.let { binding.tvMainDeviceEvbFunction.text = labelFor(EVB_FUNCTION_OPTIONS, it) }
        binding.llMainDeviceEvbPolarity.isVisible = isEvbEnabled && settings.evbPortPolarity != null
        settings.evbPortPolarity?.let { binding.tvMainDeviceEvbPolarity.text = labelFor(PORT_POLARITY_OPTIONS, it) }
        binding.llMainDeviceEvbDebounce.isVisible = isEvbEnabled && settings.evbPortDebounceUs != null
        settings.evbPortDebounceUs?.let { binding.tvMainDeviceEvbDebounce.text = formatMicroseconds(it) }
        binding.llMainDeviceEvbPulsePeriod.isVisible = isEvbTriggerOutput && settings.evbPortPulsePeriodMs != null
        settings.evbPortPulsePeriodMs?.let { binding.tvMainDeviceEvbPulsePeriod.text = formatMilliseconds(it) }
    }

    /**
     * Used when reading settings fails: hides every settings row on both pages, including the rate
     * rows whose text comes from other flows.
     */
    private fun hideAllSettingsRows() {
        with(binding) {
            llMainDeviceStaticRate.visibility = View.GONE
            llMainDeviceRtcmRate.visibility = View.GONE
            llMainDeviceRtcmFormat.visibility = View.GONE
            llMainDeviceKinematicRate.visibility = View.GONE
            llMainDeviceGnssConstellations.visibility = View.GONE

            llMainDeviceWifiChannel.visibility = View.GONE
            llMainDeviceWifiPower.visibility = View.GONE
            llMainDeviceWifiStaSsid.visibility = View.GONE
            llMainDeviceWifiStaPsk.visibility = View.GONE
            llWifiPageChannel.visibility = View.GONE
            llWifiPagePower.visibility = View.GONE
            llWifiPageStaSsid.visibility = View.GONE
            llWifiPageStaPsk.visibility = View.GONE

            llMainDeviceK803Compat.visibility = View.GONE
            llMainDevicePimu.visibility = View.GONE
            llMainDeviceSilentMode.visibility = View.GONE
            llMainDeviceVolume.visibility = View.GONE
            llMainDeviceStartupMode.visibility = View.GONE

            llMainDeviceStaticFix.visibility = View.GONE
            llMainDeviceFixedCoords.visibility = View.GONE
            llMainDeviceStaticAntH.visibility = View.GONE

            llMainDeviceSerialFunction.visibility = View.GONE
            llMainDeviceNmeaInterface.visibility = View.GONE
            llMainDeviceNmeaBaudRate.visibility = View.GONE
            llMainDeviceNmeaOutputRate.visibility = View.GONE

            llMainDeviceEvaFunction.visibility = View.GONE
            llMainDeviceEvaPolarity.visibility = View.GONE
            llMainDeviceEvaDebounce.visibility = View.GONE
            llMainDeviceEvbFunction.visibility = View.GONE
            llMainDeviceEvbPolarity.visibility = View.GONE
            llMainDeviceEvbDebounce.visibility = View.GONE
            llMainDeviceEvbPulsePeriod.visibility = View.GONE
        }
    }

    /**
     * Edits the constellation bitmask. The checked array is indexed in the same order as
     * CONSTELLATION_OPTIONS. The mask is sent directly on Save, without a confirm dialog.
     */
    private fun showConstellationsDialog(currentMask: Int) {
        val checked = CONSTELLATION_OPTIONS.map { (currentMask and it.bit) != 0 }.toBooleanArray()
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot("GNSS constellations")
        val saveButton = createDialogButton("Save")

        CONSTELLATION_OPTIONS.forEachIndexed { index, option ->
            val row = createSettingsOptionRow()
            val checkbox = CheckBox(requireContext()).apply {
                isChecked = checked[index]
                // The checkbox itself ignores taps, so every toggle goes through the row listener,
                // which keeps the array and the checkbox in step.
                isClickable = false
                buttonTintList = ContextCompat.getColorStateList(
                    requireContext(),
                    com.dorreza.pigobeta.R.color.radio_tint_color
                )
            }
            row.addView(checkbox)
            row.addView(createDialogOptionText(option.label))
            row.setOnClickListener {
                checked[index] = !checked[index]
                checkbox.isChecked = checked[index]
                // Save is disabled whenever no constellation is ticked; the check inside onSave
                // below repeats this rule.
                saveButton.isEnabled = selectedConstellationMask(checked) != 0
            }
            root.addView(row)
        }

        saveButton.isEnabled = selectedConstellationMask(checked) != 0
        addDialogButtons(root, dialog, saveButton) {
            val mask = selectedConstellationMask(checked)
            if (mask == 0) {
                Snackbar.make(
                    binding.root,
                    "Select at least one constellation",
                    Snackbar.LENGTH_SHORT
                ).show()
                false
            } else {
                mainDeviceVM.setGnssConstellations(mask)
                true
            }
        }
        showSettingsDialog(dialog, root)
    }

    /**
     * Volume editor. The bar and Save stay disabled until loadVolume's result arrives. The bar's
     * progress is a level index into MainDeviceVM.VOLUME_DEVICE_VALUES, not a raw device value,
     * and setVolume receives that index.
     */
    private fun showVolumeDialog() {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot("Volume")
        var selectedLevel: Int? = null
        val saveButton = createDialogButton("Save").apply {
            isEnabled = false
        }
        val valueText = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), 0, dp(24), dp(4))
            }
            gravity = Gravity.CENTER
            text = "1/20"
            setTextColor(ContextCompat.getColor(requireContext(), com.dorreza.pigobeta.R.color.whiteColor))
            textSize = 16f
        }
        val seekBar = SeekBar(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), 0, dp(24), dp(12))
            }
            // Level 1 is the lowest choice, which matches volumeLevelForDeviceVolume never
            // returning index 0.
            min = 1
            max = MainDeviceVM.VOLUME_DEVICE_VALUES.lastIndex
            isEnabled = false
            progressTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), com.dorreza.pigobeta.R.color.yellowColor)
            )
            thumbTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), com.dorreza.pigobeta.R.color.yellowColor)
            )
            progressBackgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), com.dorreza.pigobeta.R.color.grayColor)
            )
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // This runs for programmatic changes as well as drags, so setting progress from
                // the loaded volume also updates selectedLevel and the label.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    selectedLevel = progress
                    valueText.text = "$progress/20"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
                override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
            })
        }
        root.addView(valueText)
        root.addView(seekBar)
        // The observer is registered per dialog with the view lifecycle and removed when the
        // dialog is dismissed, so closed dialogs stop receiving volume results.
        val volumeLiveData = mainDeviceVM.volumeFlow.asLiveData()
        val volumeObserver = Observer<CommandResult<AllSettings>> { result ->
            when (result) {
                is CommandResult.Success -> {
                    // A null volume shows a message and leaves Save and the bar disabled.
                    val deviceVolume = result.data.volume
                    if (deviceVolume == null) {
                        Snackbar.make(
                            binding.root,
                            "Device returned incomplete volume",
                            Snackbar.LENGTH_SHORT
                        ).show()
                    } else {
                        // The raw device volume is converted to the nearest level index before it
                        // drives the bar.
                        selectedLevel = volumeLevelForDeviceVolume(deviceVolume)
                        seekBar.progress = selectedLevel ?: 1
                        seekBar.isEnabled = true
                        saveButton.isEnabled = true
                    }
                }

                is CommandResult.Error -> result.showCommandError()

                else -> Unit
            }
        }
        volumeLiveData.observe(viewLifecycleOwner, volumeObserver)
        dialog.setOnDismissListener {
            volumeLiveData.removeObserver(volumeObserver)
        }

        addDialogButtons(root, dialog, saveButton) {
            val level = selectedLevel
            if (level == null) {
                Snackbar.make(binding.root, "Volume is still loading", Snackbar.LENGTH_SHORT).show()
                false
            } else {
                mainDeviceVM.setVolume(level)
                true
            }
        }
        // The dialog is shown before loading starts, so the result can fill an open dialog.
        showSettingsDialog(dialog, root)
        mainDeviceVM.loadVolume()
    }

    /**
     * Single-choice editor. Radio buttons ignore taps; tapping a row selects its value, enables
     * Save and re-checks every button. Example: currentValue 9 with no option of value 9 opens
     * with nothing checked and Save disabled; a null currentValue preselects the first option.
     */
    private fun showOptionDialog(
        title: String,
        currentValue: Int?,
        options: List<SettingOption>,
        onSelected: (Int) -> Unit,
    ) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot(title)
        val radioButtons = mutableListOf<RadioButton>()
        // Keep the current value only if it is one of the options; default to the first option.
        var selectedValue: Int? = if (currentValue == null) {
            options.firstOrNull()?.value
        } else if (options.any { it.value == currentValue }) {
            currentValue
        } else {
            null
        }
        val saveButton = createDialogButton("Save").apply {
            isEnabled = selectedValue != null
        }

        options.forEach { option ->
            val row = createSettingsOptionRow()
            val radioButton = RadioButton(requireContext()).apply {
                isChecked = selectedValue == option.value
                isClickable = false
                buttonTintList = ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.radio_tint_color,
                )
            }
            radioButtons += radioButton
            row.addView(radioButton)
            row.addView(createDialogOptionText(option.label))
            row.setOnClickListener {
                selectedValue = option.value
                saveButton.isEnabled = true
                // Every button is recomputed from selectedValue, so exactly one stays checked
                // after a tap.
                radioButtons.forEachIndexed { index, button ->
                    button.isChecked = selectedValue == options[index].value
                }
            }
            root.addView(row)
        }

        // Save passes the selection on and closes; for the callers above, onSelected then opens
        // the confirm dialog.
        addDialogButtons(root, dialog, saveButton) {
            val value = selectedValue
            if (value != null) {
                onSelected(value)
                true
            } else {
                false
            }
        }
        showSettingsDialog(dialog, root)
    }

    /**
     * Coordinate editor. Inputs and Save stay disabled until coordinates come from the device or
     * from the clipboard. Values are range-checked and sent without a confirm dialog.
     */
    private fun showFixedCoordsDialog() {
        val dialog = Dialog(requireContext())
        val (root, pisatelButton) = createFixedCoordsDialogRoot()
        val latInput = createLabeledDoubleInput(root, "Latitude")
        val lonInput = createLabeledDoubleInput(root, "Longitude")
        val hgtInput = createLabeledDoubleInput(root, "Height (m)")
        val saveButton = createDialogButton("Save").apply { isEnabled = false }
        // Set once a clipboard paste succeeds, so a device reply arriving later does not overwrite
        // the pasted values.
        var pastedFromPisatel = false

        listOf(latInput, lonInput, hgtInput).forEach { it.isEnabled = false }

        pisatelButton.setOnClickListener {
            val coords = parsePisatelClipboardCoords()
            // An unreadable clipboard only shows a message; the inputs keep their current state.
            if (coords == null) {
                Snackbar.make(binding.root, "Неправильный формат!", Snackbar.LENGTH_SHORT).show()
            } else {
                pastedFromPisatel = true
                latInput.setText(formatDoubleInput(coords.lat))
                lonInput.setText(formatDoubleInput(coords.lon))
                hgtInput.setText(formatDoubleInput(coords.hgt))
                listOf(latInput, lonInput, hgtInput).forEach { it.isEnabled = true }
                saveButton.isEnabled = true
            }
        }

        // The observer is registered with the view lifecycle and removed when the dialog is
        // dismissed.
        val staticLlhLiveData = mainDeviceVM.staticLlhFlow.asLiveData()
        val staticLlhObserver = Observer<CommandResult<AllSettings>> { result ->
            when (result) {
                is CommandResult.Success -> {
                    val lat = result.data.staticLat
                    val lon = result.data.staticLon
                    val hgt = result.data.staticHgt
                    // An incomplete triple leaves the inputs disabled and shows a message; a
                    // complete one fills them unless a paste already happened.
                    if (lat != null && lon != null && hgt != null) {
                        if (!pastedFromPisatel) {
                            latInput.setText(formatDoubleInput(lat))
                            lonInput.setText(formatDoubleInput(lon))
                            hgtInput.setText(formatDoubleInput(hgt))
                            listOf(latInput, lonInput, hgtInput).forEach { it.isEnabled = true }
                            saveButton.isEnabled = true
                        }
                    } else {
                        Snackbar.make(
                            binding.root,
                            "Device returned incomplete coordinates",
                            Snackbar.LENGTH_SHORT,
                        ).show()
                    }
                }

                is CommandResult.Error -> result.showCommandError()

                else -> Unit
            }
        }
        staticLlhLiveData.observe(viewLifecycleOwner, staticLlhObserver)
        dialog.setOnDismissListener { staticLlhLiveData.removeObserver(staticLlhObserver) }

        addDialogButtons(root, dialog, saveButton) {
            val lat = parseDoubleInput(latInput)
            val lon = parseDoubleInput(lonInput)
            val hgt = parseDoubleInput(hgtInput)
            // Fields are checked in order, latitude within -90..90, longitude within -180..180,
            // height within -500..10000; only the first failing field is reported and the dialog
            // stays open.
            when {
                lat == null || lat !in -90.0..90.0 -> {
                    Snackbar.make(binding.root, "Enter a valid latitude value", Snackbar.LENGTH_SHORT).show()
                    false
                }

                lon == null || lon !in -180.0..180.0 -> {
                    Snackbar.make(binding.root, "Enter a valid longitude value", Snackbar.LENGTH_SHORT).show()
                    false
                }

                hgt == null || hgt !in -500.0..10000.0 -> {
                    Snackbar.make(binding.root, "Enter a valid height value", Snackbar.LENGTH_SHORT).show()
                    false
                }

                else -> {
                    mainDeviceVM.setStaticLlh(lat, lon, hgt)
                    true
                }
            }
        }
        showSettingsDialog(dialog, root)
        // Loading is requested after the dialog is shown, so the reply fills the open dialog.
        mainDeviceVM.loadStaticLlh()
    }

    /**
     * Like createSettingsDialogRoot, but the title shares a row with the paste button. The button
     * is returned too, so the caller can attach its click handler.
     */
    private fun createFixedCoordsDialogRoot(): Pair<LinearLayout, MaterialButton> {
        val pisatelButton = createPisatelPasteButton()
        val root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.backgroundColor))
            setPadding(dp(16), dp(16), dp(16), dp(8))
        }
        val header = LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                setMargins(dp(24), 0, dp(24), dp(12))
            }
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
        }
        // Width 0 with weight 1 lets the title take the space left after the paste button.
        val title = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f,
            )
            text = "Fixed coords"
            setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
            textSize = 18f
        }

        header.addView(title)
        header.addView(pisatelButton)
        root.addView(header)

        return root to pisatelButton
    }

    private fun createPisatelPasteButton(): MaterialButton =
        MaterialButton(requireContext()).apply {
            text = "from pisatel"
            icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_paste)
            iconTint = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.whiteColor))
            backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
        }

    /**
     * Reads the first clipboard item as text and splits it on commas. It needs exactly eight
     * columns and reads columns 4, 5 and 6 (0-based) as latitude, longitude and height. Example:
     * "a,b,c,d,10.5,20.25,30.0,e" gives 10.5, 20.25 and 30.0. Anything else, including non-numeric
     * columns, returns null.
     */
    private fun parsePisatelClipboardCoords(): FixedCoords? {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount <= 0) return null

        val clipText = clip.getItemAt(0)?.coerceToText(requireContext())?.toString() ?: return null
        val columns = clipText.split(",")
        if (columns.size != 8) return null

        val lat = columns[4].trim().toDoubleOrNull() ?: return null
        val lon = columns[5].trim().toDoubleOrNull() ?: return null
        val hgt = columns[6].trim().toDoubleOrNull() ?: return null

        return FixedCoords(
            lat = lat,
            lon = lon,
            hgt = hgt,
        )
    }

    /**
     * Whole-number editor. A null current value starts at 0, and the unit is appended to the
     * title, so "EVB pulse period (ms)". Save accepts values from min up to max inclusive, or with
     * no upper limit when max is null.
     */
    private fun showLongInputDialog(
        title: String,
        currentValue: Long?,
        unit: String = "us",
        min: Long = 0,
        max: Long? = null,
        errorMessage: String = "Enter a valid microsecond value",
        onSave: (Long) -> Unit,
    ) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot("$title ($unit)")
        val input = createSettingsInput().apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setText((currentValue ?: 0L).toString())
        }
        root.addView(input)

        addDialogButtons(root, dialog, createDialogButton("Save")) {
            val value = input.text.toString().trim().toLongOrNull()
            // Text that is not a Long, including digits that overflow Long, is rejected the same
            // way as out-of-range numbers.
            if (value == null || value < min || (max != null && value > max)) {
                Snackbar.make(binding.root, errorMessage, Snackbar.LENGTH_SHORT).show()
                false
            } else {
                onSave(value)
                true
            }
        }
        showSettingsDialog(dialog, root)
    }

    /**
     * Text editor. The dialog stays open with a Toast on invalid input and passes valid text to
     * onSave unchanged, without trimming.
     */
    private fun showStringInputDialog(
        title: String,
        currentValue: String,
        isPassword: Boolean,
        maxLength: Int?,
        errorMessage: String,
        onSave: (String) -> Unit
    ) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot(title)
        val input = createSettingsInput().apply {
            inputType = if (isPassword) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                InputType.TYPE_CLASS_TEXT
            }
            setText(currentValue)
        }
        root.addView(input)
        addDialogButtons(
            root = root,
            dialog = dialog,
            saveButton = createDialogButton("Save"),
            onSave = {
                val value = input.text.toString()
                if (value.isBlank() || maxLength != null && value.length > maxLength) {
                    Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
                    false
                } else {
                    onSave(value)
                    true
                }
            }
        )
        showSettingsDialog(dialog, root)
    }

    /**
     * Integer editor whose field starts at min when there is no current value; Save accepts only
     * values in min..max inclusive.
     */
    private fun showIntInputDialog(
        title: String,
        currentValue: Int?,
        min: Int,
        max: Int,
        errorMessage: String,
        onSave: (Int) -> Unit
    ) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot(title)
        val input = createSettingsInput().apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
            setText((currentValue ?: min).toString())
        }
        root.addView(input)
        addDialogButtons(
            root = root,
            dialog = dialog,
            saveButton = createDialogButton("Save"),
            onSave = {
                val value = input.text.toString().trim().toIntOrNull()
                if (value == null || value !in min..max) {
                    Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
                    false
                } else {
                    onSave(value)
                    true
                }
            }
        )
        showSettingsDialog(dialog, root)
    }

    /**
     * Decimal editor that accepts signs and decimals. It starts from the current value formatted
     * without trailing zeros, or "0", and accepts values in min..max inclusive.
     */
    private fun showDoubleInputDialog(
        title: String,
        currentValue: Double?,
        min: Double,
        max: Double,
        errorMessage: String,
        onSave: (Double) -> Unit
    ) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot(title)
        val input = createSettingsInput().apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                InputType.TYPE_NUMBER_FLAG_SIGNED
            setText(currentValue?.let { formatDoubleInput(it) } ?: "0")
        }
        root.addView(input)
        addDialogButtons(
            root = root,
            dialog = dialog,
            saveButton = createDialogButton("Save"),
            onSave = {
                val value = parseDoubleInput(input)
                if (value == null || value !in min..max) {
                    Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
                    false
                } else {
                    onSave(value)
                    true
                }
            }
        )
        showSettingsDialog(dialog, root)
    }

    /**
     * Adds a label and then its input to root at call time, so the call order decides the
     * on-screen order.
     */
    private fun createLabeledDoubleInput(root: LinearLayout, label: String): EditText {
        val labelView = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), dp(4), dp(24), 0)
            }
            text = label
            setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
            textSize = 14f
        }
        root.addView(labelView)

        return createSettingsInput().apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                InputType.TYPE_NUMBER_FLAG_SIGNED
            root.addView(this)
        }
    }

    /**
     * Commas become dots before parsing, so "1,5" gives 1.5; empty or non-numeric text gives null.
     */
    private fun parseDoubleInput(input: EditText): Double? {
        val value = input.text.toString().trim().replace(',', '.')
        return value.toDoubleOrNull()
    }

    /**
     * Shared input styling: dp margins and padding, white text, gray hint and a yellow underline
     * tint. Focus selects all text so it is easy to replace.
     */
    private fun createSettingsInput(): EditText {
        return EditText(requireContext()).apply {
            val horizontal = dp(8)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), dp(8), dp(24), dp(8))
            }
            setSelectAllOnFocus(true)
            setPadding(horizontal, horizontal / 2, horizontal, horizontal / 2)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
            setHintTextColor(ContextCompat.getColor(requireContext(), R.color.grayColor))
            backgroundTintList = android.content.res.ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), R.color.yellowColor)
            )
        }
    }

    /**
     * Vertical dialog root whose first child is the title; addDialogButtons later appends the
     * button row at the bottom.
     */
    private fun createSettingsDialogRoot(title: String): LinearLayout {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.backgroundColor))
            setPadding(dp(16), dp(16), dp(16), dp(8))
            addView(
                TextView(requireContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(dp(24), 0, dp(24), dp(12))
                    }
                    text = title
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
                    textSize = 18f
                }
            )
        }
    }

    private fun createSettingsOptionRow(): LinearLayout {
        return LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), 0, dp(24), dp(12))
            }
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
        }
    }

    /**
     * Plain white label used next to radio buttons and checkboxes and for the SSID line.
     */
    private fun createDialogOptionText(label: String): TextView {
        return TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text = label
            setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteColor))
            textSize = 16f
        }
    }

    /**
     * Text-style button: transparent background with yellow text.
     */
    private fun createDialogButton(textValue: String): MaterialButton {
        return MaterialButton(requireContext()).apply {
            text = textValue
            backgroundTintList = android.content.res.ColorStateList.valueOf(Color.TRANSPARENT)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.yellowColor))
        }
    }

    // The dialog is closed after saving only when onSave reports success.
    private fun addDialogButtons(
        root: LinearLayout,
        dialog: Dialog,
        saveButton: MaterialButton,
        onSave: () -> Boolean
    ) {
        // Adds a right-aligned row with Cancel followed by the given Save button. Any click
        // listener already set on saveButton is replaced here.
        root.addView(
            LinearLayout(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.END
                orientation = LinearLayout.HORIZONTAL
                addView(
                    createDialogButton("Cancel").apply {
                        setOnClickListener { dialog.dismiss() }
                    }
                )
                saveButton.setOnClickListener {
                    if (onSave()) {
                        dialog.dismiss()
                    }
                }
                addView(saveButton)
            }
        )
    }

    /**
     * The transparent window background lets the root's own background show, and the width is
     * forced to match the parent.
     */
    private fun showSettingsDialog(dialog: Dialog, root: View) {
        dialog.setContentView(root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * ORs the bits of every ticked option. Example: only entries 0 and 2 ticked gives 1 or 4,
     * which is 5; nothing ticked gives 0.
     */
    private fun selectedConstellationMask(checked: BooleanArray): Int {
        return checked.foldIndexed(0) { index, mask, isEnabled ->
            if (isEnabled) mask or CONSTELLATION_OPTIONS[index].bit else mask
        }
    }

    /**
     * Bits outside the eight known options give no labels, so a mask of only such bits reads
     * "Unknown (n)", for example "Unknown (256)".
     */
    private fun formatConstellations(mask: Int): String {
        if (mask == 0) return "None"
        if (mask == 0xFF) return "All enabled"

        val enabled = CONSTELLATION_OPTIONS
            .filter { mask and it.bit != 0 }
            .joinToString { it.label }

        return enabled.ifBlank { "Unknown ($mask)" }
    }

    /**
     * The first option with an equal value wins; with no match the raw number is shown.
     */
    private fun labelFor(options: List<SettingOption>, value: Int): String {
        return options.firstOrNull { it.value == value }?.label ?: "Unknown ($value)"
    }

    /**
     * NAV_ROVER is labelled here because BOOT_MODE_OPTIONS has no entry for it.
     */
    private fun formatBootMode(value: Int): String {
        return if (BootModeSetting.fromCode(value) == BootModeSetting.NAV_ROVER) {
            "NAV ROVER"
        } else {
            labelFor(BOOT_MODE_OPTIONS, value)
        }
    }

    // Without an exact match, picks the closest device value, ignoring the first entry.
    private fun volumeLevelForDeviceVolume(deviceVolume: Int): Int {
        // An exact match at index 0 is not accepted, because levels start at 1.
        val exactIndex = MainDeviceVM.VOLUME_DEVICE_VALUES.indexOf(deviceVolume)
        if (exactIndex >= 1) return exactIndex

        // Dropping index 0 shifts positions by one, so plus(1) maps back to the full list. On a
        // tie minByOrNull keeps the earlier entry, and a list with fewer than two entries yields
        // 1.
        return MainDeviceVM.VOLUME_DEVICE_VALUES
            .drop(1)
            .withIndex()
            .minByOrNull { (_, candidate) -> abs(candidate - deviceVolume) }
            ?.index
            ?.plus(1)
            ?: 1
    }

    private fun formatVolumeLevel(deviceVolume: Int): String {
        return formatVolumeLevelText(volumeLevelForDeviceVolume(deviceVolume))
    }

    /**
     * Formats a level as "n/20", so 7 becomes "7/20".
     */
    fun formatVolumeLevelText(level: Int): String {
        return String.format(Locale.US, "%d/20", level)
    }

    private fun formatWifiPower(value: Int): String {
        return labelFor(WIFI_POWER_OPTIONS, wifiPowerOptionValue(value))
    }

    /**
     * Rounds a raw power value up to a step: 8 or less gives 8, 9 to 48 gives 48, and anything
     * higher gives 72.
     */
    private fun wifiPowerOptionValue(value: Int): Int {
        return when {
            value <= 8 -> 8
            value <= 48 -> 48
            else -> 72
        }
    }

    private fun booleanOptionValue(value: Boolean): Int {
        return if (value) 1 else 0
    }

    private fun formatBooleanOption(value: Boolean): String {
        return labelFor(BOOLEAN_OPTIONS, booleanOptionValue(value))
    }

    /**
     * Only 0 (OFF) and 1 (RMS) are treated as supported.
     */
    private fun isSupportedPimuMode(value: Int): Boolean {
        return value == 0 || value == 1
    }

    private fun formatPimuMode(value: Int): String {
        return if (isSupportedPimuMode(value)) labelFor(PIMU_OPTIONS, value) else "Unsupported ($value)"
    }

    private fun formatMicroseconds(value: Long): String {
        return String.format(Locale.US, "%d us", value)
    }

    private fun formatMilliseconds(value: Long): String = "$value ms"

    /**
     * Five decimals, so 1.5 becomes "1.50000 m".
     */
    private fun formatMeters(value: Double): String = String.format(Locale.US, "%.5f m", value)

    private fun formatCoordinate(value: Double): String = String.format(Locale.US, "%.12f", value)

    /**
     * Twelve decimals for latitude and longitude and five for height, all with a dot decimal
     * separator.
     */
    private fun formatFixedCoords(lat: Double, lon: Double, hgt: Double): String =
        String.format(Locale.US, "%.12f, %.12f, %.5f m", lat, lon, hgt)

    /**
     * Prints twelve decimals, then strips trailing zeros and a trailing dot: 2.5 becomes "2.5" and
     * 10.0 becomes "10".
     */
    private fun formatDoubleInput(value: Double): String =
        String.format(Locale.US, "%.12f", value).trimEnd('0').trimEnd('.')

    private fun formatPasswordValue(value: String): String = if (value.isEmpty()) "(empty)" else "******"

    /**
     * Any string other than "fix", in any case, maps to the auto code.
     */
    private fun staticFixOptionValue(value: String): Int = if (value.equals("fix", ignoreCase = true)) 1 else 0

    private fun formatStaticFix(value: String): String =
        labelFor(STATIC_FIX_OPTIONS, staticFixOptionValue(value))

    /**
     * Converts dp to pixels and truncates; at density 2.75, dp(8) is 22.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Every call first resets all mode buttons to their start state, then applies the mode.
     * DEFAULT leaves them all enabled. BOOT, UNKNOWN, PERSISTENT_ERROR and UNKNOWN_ACTIVE disable
     * them all. Otherwise the active mode's button becomes DISABLE and the rest are disabled.
     * WIFI_STA_TEST has no button, so every button is disabled.
     */
    private fun applyModeButtons(mode: DeviceModeUi) {
        val modeButtons = getModeButtons()
        binding.btnMainDeviceConfigureReceive.visibility =
            if (mode == DeviceModeUi.RADIO_RECEIVE) View.VISIBLE else View.GONE
        // The PiMU start button and its active-state container are reset here, because
        // setPimuTestActiveButtons swaps them and a later mode must swap them back.
        binding.btnMainDeviceStartPimuTest.visibility = View.VISIBLE
        binding.llMainDevicePimuTestActive.visibility = View.GONE
        modeButtons.forEach { config ->
            setDefaultModeButton(config.button, config.defaultText, config.onStart)
        }

        when (mode) {
            DeviceModeUi.DEFAULT -> Unit
            DeviceModeUi.BOOT,
            DeviceModeUi.UNKNOWN,
            DeviceModeUi.PERSISTENT_ERROR,
            DeviceModeUi.UNKNOWN_ACTIVE -> modeButtons.forEach { config -> disableModeButton(config.button) }

            else -> modeButtons.forEach { config ->
                if (config.mode == mode) {
                    // PiMU uses a separate DISABLE and OPEN pair instead of relabelling its start
                    // button.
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
     * Rebuilt from the binding on each call, so the button references always belong to the current
     * view. The list holds nine mode entries.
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

    /**
     * Restores a button's start label, normal tint and click action; applyModeButtons calls this
     * for every button before disabling any.
     */
    private fun setDefaultModeButton(button: MaterialButton, text: String, onClick: () -> Unit) {
        button.text = text
        button.isEnabled = true
        button.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.btn_tint_color)
        button.setTextColor(ContextCompat.getColor(requireContext(), R.color.blackColor))
        button.setOnClickListener {
            performModeButtonHaptic()
            onClick()
        }
    }

    /**
     * Only disables the button; its label, colours and listener stay as setDefaultModeButton left
     * them.
     */
    private fun disableModeButton(button: MaterialButton) {
        button.isEnabled = false
    }

    /**
     * Shows the active PiMU controls: DISABLE leaves the mode, and OPEN navigates to the test
     * screen under the same destination guard.
     */
    private fun setPimuTestActiveButtons() {
        binding.btnMainDeviceStartPimuTest.visibility = View.GONE
        binding.llMainDevicePimuTestActive.visibility = View.VISIBLE
        setDisableModeButton(binding.btnMainDevicePimuTestDisable)
        setDefaultModeButton(binding.btnMainDevicePimuTestOpen, "OPEN") {
            openPimuTestScreen()
        }
    }

    /**
     * Turns a button red with white text; clicking it asks the device to leave the current mode.
     */
    private fun setDisableModeButton(button: MaterialButton) {
        button.text = "DISABLE"
        button.isEnabled = true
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
     * On Android R and later, success and failure use CONFIRM and REJECT; older versions fall back
     * to KEYBOARD_TAP and LONG_PRESS.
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

    /**
     * A persistent error replaces the whole status line. Otherwise fields are listed in a fixed
     * order and blank or null fields are skipped, except the solution type, which always appears.
     */
    private fun formatStatusUrc(stats: UStats): String {
        stats.persistentError?.let { code ->
            return "Persistent error: $code"
        }

        val parts = mutableListOf<String>()
        // A leading "+" is removed from the prefix before use; a prefix that is then blank is left
        // out.
        val prefix = stats.prefix.removePrefix("+")
        if (prefix.isNotBlank()) parts.add(prefix)
        if (stats.sats.isNotBlank()) parts.add("Sats: ${stats.sats}")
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

        return parts.joinToString(", ")
    }

    // Turns a "yyyyMMddHHmmss" timestamp into "yyyy-MM-dd'T'HH:mm:ss"; unparsable input is returned trimmed.
    private fun formatUrcTime(value: String): String {
        // Blank input is returned as an empty string without attempting to parse it.
        val trimmed = value.trim()
        if (trimmed.isEmpty()) return trimmed

        val outputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // Parse errors are caught, so malformed text falls through to the trimmed original.
        val parsed = runCatching {
            SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(trimmed)
        }.getOrNull()

        return if (parsed != null) {
            outputFormat.format(parsed)
        } else {
            trimmed
        }
    }

    private fun formatBitsPerSecond(value: Long): String {
        return String.format(Locale.US, "%d bps", value)
    }

    /**
     * Divides by 1024 until the value is under 1024 or the unit is TB; a negative size is shown as
     * "0 B". Decimals depend on size: 500 gives "500 B", 1536 gives 1.5 KB with two decimals, and
     * 15360 gives 15 KB with one decimal.
     */
    fun formatBytes(bytes: Long): String {
        if (bytes < 0L) return "0 B"

        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unitIndex = 0
        while (value >= 1024.0 && unitIndex < units.lastIndex) {
            value /= 1024.0
            unitIndex++
        }

        val decimals = when {
            unitIndex == 0 -> 0
            value >= 100.0 -> 0
            value >= 10.0 -> 1
            else -> 2
        }

        return String.format("%." + decimals + "f %s", value, units[unitIndex])
    }

    /**
     * One choice in an option dialog: the value stored or sent, and the label shown.
     */
    private data class SettingOption(
        val value: Int,
        val label: String
    )

    /**
     * One constellation choice: its bit in the mask and its label.
     */
    private data class ConstellationOption(
        val bit: Int,
        val label: String
    )

    /**
     * Coordinates read from the clipboard by parsePisatelClipboardCoords.
     */
    private data class FixedCoords(
        val lat: Double,
        val lon: Double,
        val hgt: Double
    )


    /**
     * UI-side classification of the device mode. It controls which mode buttons are enabled and
     * whether the Wi-Fi test toggle works.
     */
    private enum class DeviceModeUi {
        DEFAULT,
        STATIC,
        KINEMATIC,
        FILE_SERVER,
        NTRIP,
        NTRIP_STA,
        NTRIP_STA_REMOTE,
        RADIO_TRANSMIT,
        RADIO_RECEIVE,
        WIFI_STA_TEST,
        PIMU_TEST,
        BOOT,
        UNKNOWN,
        PERSISTENT_ERROR,
        UNKNOWN_ACTIVE;

        companion object {
            // Maps a raw mode string reported by the device to its UI mode; the first matching rule wins.
            fun from(rawMode: String): DeviceModeUi {
                // The text is trimmed and lowercased, then split into tokens on any run of
                // non-alphanumeric characters. Example: "NTRIP_STA_LR" gives the tokens ntrip, sta
                // and lr.
                val mode = rawMode.trim().lowercase(Locale.US)
                val modeTokens = mode.split(Regex("[^a-z0-9]+"))
                return when {
                    // Rule order matters. "unknown_active" is tested before plain "unknown", and
                    // "boot" before any mode whose name could contain it.
                    mode == "unknown_active" || ("unknown" in modeTokens && "active" in modeTokens) -> UNKNOWN_ACTIVE
                    mode == "boot" || "boot" in modeTokens -> BOOT
                    mode == "persistent_error" || ("persistent" in modeTokens && "error" in modeTokens) -> PERSISTENT_ERROR
                    mode == "unknown" -> UNKNOWN
                    // Substring tests, so "static_rec" is STATIC and anything containing "default"
                    // is DEFAULT, even if it also contains later keywords.
                    mode.contains("default") -> DEFAULT
                    mode.contains("static") -> STATIC
                    mode.contains("kinematic") -> KINEMATIC
                    mode == "wifi_sta_test" -> WIFI_STA_TEST
                    mode == "imu_test" || ("imu" in modeTokens && "test" in modeTokens) -> PIMU_TEST
                    // The LR checks come before the NTRIP ones, so "ntrip_sta_lr" is RADIO_RECEIVE
                    // and "ntrip_ap_lr" is RADIO_TRANSMIT rather than NTRIP_STA or NTRIP.
                    mode == "ntrip_sta_lr" || mode.contains("sta_lr") || ("sta" in modeTokens && "lr" in modeTokens) -> RADIO_RECEIVE
                    mode == "ntrip_ap_lr" || mode.contains("ap_lr") || ("ap" in modeTokens && "lr" in modeTokens) -> RADIO_TRANSMIT
                    // Remote is tested before plain STA, because "ntrip_sta_remote" also contains
                    // the tokens ntrip and sta.
                    mode == "ntrip_sta_remote" || ("ntrip" in modeTokens && "sta" in modeTokens && "remote" in modeTokens) -> NTRIP_STA_REMOTE
                    mode == "ntrip_sta" || ("ntrip" in modeTokens && "sta" in modeTokens) -> NTRIP_STA
                    mode == "ntrip_ap" || ("ntrip" in modeTokens && "ap" in modeTokens) -> NTRIP
                    mode.contains("ntrip") -> NTRIP
                    mode.contains("transmit") || "tx" in modeTokens -> RADIO_TRANSMIT
                    mode.contains("receive") || "rx" in modeTokens -> RADIO_RECEIVE
                    // Any text no rule matches becomes UNKNOWN_ACTIVE, which disables every mode
                    // button and triggers the one-time warning.
                    mode.contains("file") || mode.contains("server") -> FILE_SERVER
                    else -> UNKNOWN_ACTIVE
                }
            }
        }
    }

    /**
     * Ties a mode to its start button, that button's default label and the view-model call that
     * starts the mode; applyModeButtons matches the mode field against the active mode.
     */
    private data class ModeButtonConfig(
        val mode: DeviceModeUi,
        val button: MaterialButton,
        val defaultText: String,
        val onStart: () -> Unit
    )
}
