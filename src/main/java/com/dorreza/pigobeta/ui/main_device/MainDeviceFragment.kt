package com.dorreza.pigobeta.ui.main_device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.dorreza.pigobeta.databinding.FragmentMainDeviceBinding
import com.dorreza.pigobeta.service.device.transport.BootModeSetting
import com.dorreza.pigobeta.service.device.transport.EvaPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.EvbPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.PortPolaritySetting
import com.dorreza.pigobeta.service.device.transport.RtcmFormatSetting
import com.dorreza.pigobeta.service.device.transport.SerialPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.SerialPortInterfaceSetting
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainDeviceFragment : Hilt_MainDeviceFragment() {
    private companion object {
        const val BOOLEAN_OFF = 0
        const val BOOLEAN_ON = 1
        /**
         * ON is listed before OFF, so the displayed order differs from the numeric order of the
         * codes.
         */
        private val BOOLEAN_OPTIONS = listOf(
            SettingOption(BOOLEAN_ON, "ON"),
            SettingOption(BOOLEAN_OFF, "OFF")
        )
        const val PIMU_OFF = 0
        const val PIMU_RMS = 1
        private val PIMU_OPTIONS = listOf(
            SettingOption(PIMU_OFF, "OFF"),
            SettingOption(PIMU_RMS, "RMS")
        )

        const val STATIC_FIX_AUTO = 0
        const val STATIC_FIX_FIXED = 1
        private val STATIC_FIX_OPTIONS = listOf(
            SettingOption(STATIC_FIX_AUTO, "Auto"),
            SettingOption(STATIC_FIX_FIXED, "Fixed position")
        )
        /**
         * The label shown is the setting's wire value itself, so the list has no separate display
         * strings.
         */
        private val RTCM_FORMAT_OPTIONS = listOf(
            SettingOption(RtcmFormatSetting.RTCM_3_0.code, RtcmFormatSetting.RTCM_3_0.wireValue),
            SettingOption(RtcmFormatSetting.MSM4.code, RtcmFormatSetting.MSM4.wireValue),
            SettingOption(RtcmFormatSetting.MSM5.code, RtcmFormatSetting.MSM5.wireValue)
        )
        /**
         * Each value is a distinct power of two, so several constellations can be combined into
         * one mask without overlap, e.g. GPS + Galileo = 4 + 16 = 20.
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
         * Values and labels match one to one, giving 13 options from channel 1 to 13.
         */
        private val WIFI_CHANNEL_OPTIONS = (1..13).map { channel ->
            SettingOption(channel, channel.toString())
        }
        private val WIFI_POWER_OPTIONS = listOf(
            SettingOption(8, "Low"),
            SettingOption(48, "Medium"),
            SettingOption(72, "High")
        )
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
        private val SERIAL_FUNCTION_OPTIONS = listOf(
            SettingOption(SerialPortFunctionSetting.NONE.code, "Off"),
            SettingOption(SerialPortFunctionSetting.NMEA_OUT.code, "NMEA output"),
            SettingOption(SerialPortFunctionSetting.M36_SONAR.code, "M36 sonar")
        )
        private val SERIAL_INTERFACE_OPTIONS = listOf(
            SettingOption(SerialPortInterfaceSetting.RS232.code, "RS-232"),
            SettingOption(SerialPortInterfaceSetting.RS485.code, "RS-485")
        )
        /**
         * The option value is the baud rate itself, with the label as its decimal text.
         */
        private val SERIAL_BAUD_OPTIONS = listOf(
            SettingOption(38400, "38400"),
            SettingOption(57600, "57600"),
            SettingOption(115200, "115200")
        )
        private val NMEA_RATE_OPTIONS = listOf(
            SettingOption(1, "1 Hz"),
            SettingOption(2, "2 Hz"),
            SettingOption(5, "5 Hz")
        )
        private val EVA_FUNCTION_OPTIONS = listOf(
            SettingOption(EvaPortFunctionSetting.NONE.code, "Off"),
            SettingOption(EvaPortFunctionSetting.EVENT_IN.code, "Event input")
        )
        private val EVB_FUNCTION_OPTIONS = listOf(
            SettingOption(EvbPortFunctionSetting.NONE.code, "Off"),
            SettingOption(EvbPortFunctionSetting.EVENT_IN.code, "Event input"),
            SettingOption(EvbPortFunctionSetting.TRIGGER_OUT.code, "Trigger output")
        )
        private val PORT_POLARITY_OPTIONS = listOf(
            SettingOption(PortPolaritySetting.POSITIVE.code, "Positive"),
            SettingOption(PortPolaritySetting.NEGATIVE.code, "Negative")
        )
    }

    private var _binding: FragmentMainDeviceBinding? = null
    /**
     * Valid only while _binding is set, which first happens in onCreateView; reading it while null
     * throws NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to this fragment, so the same instance survives configuration changes while the view
     * and binding are recreated.
     */
    private val mainDeviceVM: MainDeviceVM by viewModels()
    private var previousNavigationBarColor: Int? = null
    private var currentDeviceMode = DeviceModeUi.UNKNOWN
    private var unknownActiveWarningShown = false
    private var unknownSettingWarningShown = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself; attaching here as well would fail.
        _binding = FragmentMainDeviceBinding.inflate(inflater, container, false)
        return binding.root
    }

}
