package com.dorreza.pigobeta.ui.main_device

import androidx.core.view.isVisible
import com.dorreza.pigobeta.service.device.transport.AllSettings
import com.dorreza.pigobeta.service.device.transport.EvaPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.EvbPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.SerialPortFunctionSetting
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainDeviceFragment : Hilt_MainDeviceFragment() {

    // Shows each setting row only when its value is present and fills in its text.
    private fun applyAllSettings(settings: AllSettings) {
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
        // The main-device Wi-Fi rows are always hidden. Wi-Fi values appear only in the Wi-Fi page
        // rows below.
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
        settings.wifiStaPsk?.let { binding.tvWifiPageStaPsk.text = formatPasswordValue(it) }
        binding.llMainDeviceK803Compat.isVisible = settings.k803Compat != null
        settings.k803Compat?.let { binding.tvMainDeviceK803Compat.text = formatBooleanOption(it) }
        binding.llMainDevicePimu.isVisible = settings.imuMode != null
        settings.imuMode?.let { binding.tvMainDevicePimu.text = formatPimuMode(it) }
        binding.llMainDeviceVolume.isVisible = settings.volume != null
        settings.volume?.let { binding.tvMainDeviceVolume.text = formatVolumeLevel(it) }
        binding.llMainDeviceStartupMode.isVisible = settings.bootMode != null
        settings.bootMode?.let { binding.tvMainDeviceStartupMode.text = formatBootMode(it.toInt()) }
        // Only a case-insensitive "fix" counts as fixed. A null or any other value gives false,
        // which hides the coordinate and antenna height rows.
        val isStaticFix = settings.staticFix?.equals("fix", ignoreCase = true) == true
        binding.llMainDeviceStaticFix.isVisible = settings.staticFix != null
        settings.staticFix?.let { binding.tvMainDeviceStaticFix.text = formatStaticFix(it) }
        val hasFixedCoords = settings.staticLat != null && settings.staticLon != null && settings.staticHgt != null
        // The row needs fix mode as well as all three coordinates. The text is still filled in
        // whenever the coordinates exist, so it is current if fix mode appears on a later call.
        binding.llMainDeviceFixedCoords.isVisible = isStaticFix && hasFixedCoords
        if (hasFixedCoords) {
            // The !! calls rely on hasFixedCoords having checked all three values for null.
            binding.tvMainDeviceFixedCoords.text = formatFixedCoords(
                settings.staticLat!!, settings.staticLon!!, settings.staticHgt!!
            )
        }

        // Antenna height is shown only in fix mode. Its text is set whenever the value exists.
        binding.llMainDeviceStaticAntH.isVisible = isStaticFix && settings.staticAntH != null
        settings.staticAntH?.let { binding.tvMainDeviceStaticAntH.text = formatMeters(it) }

        val serialFunction = SerialPortFunctionSetting.fromCode(settings.serialPortFunction)
        val isNmeaOutput = serialFunction == SerialPortFunctionSetting.NMEA_OUT
        // Visibility follows the parsed function, not the raw code. If fromCode returns null, the
        // row stays hidden even though its text is set from the raw code.
        binding.llMainDeviceSerialFunction.isVisible = serialFunction != null
        settings.serialPortFunction?.let { binding.tvMainDeviceSerialFunction.text = labelFor(SERIAL_FUNCTION_OPTIONS, it) }
        // Interface, baud and output rate rows apply only while the serial port is set to
        // NMEA_OUT.
        binding.llMainDeviceNmeaInterface.isVisible = isNmeaOutput && settings.serialPortInterface != null
        settings.serialPortInterface?.let { binding.tvMainDeviceNmeaInterface.text = labelFor(SERIAL_INTERFACE_OPTIONS, it) }
        binding.llMainDeviceNmeaBaudRate.isVisible = isNmeaOutput && settings.serialPortBaud != null
        settings.serialPortBaud?.let { binding.tvMainDeviceNmeaBaudRate.text = labelFor(SERIAL_BAUD_OPTIONS, it) }
        binding.llMainDeviceNmeaOutputRate.isVisible = isNmeaOutput && settings.nmeaOutRate != null
        settings.nmeaOutRate?.let { binding.tvMainDeviceNmeaOutputRate.text = labelFor(NMEA_RATE_OPTIONS, it) }

        val evaFunction = EvaPortFunctionSetting.fromCode(settings.evaPortFunction)
        // NONE counts as disabled. Polarity and debounce rows are hidden for it, while the
        // function row still shows.
        val isEvaEnabled = evaFunction != null && evaFunction != EvaPortFunctionSetting.NONE
        binding.llMainDeviceEvaFunction.isVisible = evaFunction != null
        settings.evaPortFunction?.let { binding.tvMainDeviceEvaFunction.text = labelFor(EVA_FUNCTION_OPTIONS, it) }
        binding.llMainDeviceEvaPolarity.isVisible = isEvaEnabled && settings.evaPortPolarity != null
        settings.evaPortPolarity?.let { binding.tvMainDeviceEvaPolarity.text = labelFor(PORT_POLARITY_OPTIONS, it) }
        binding.llMainDeviceEvaDebounce.isVisible = isEvaEnabled && settings.evaPortDebounceUs != null
        settings.evaPortDebounceUs?.let { binding.tvMainDeviceEvaDebounce.text = formatMicroseconds(it) }

        val evbFunction = EvbPortFunctionSetting.fromCode(settings.evbPortFunction)
        val isEvbEnabled = evbFunction != null && evbFunction != EvbPortFunctionSetting.NONE
        // Pulse period applies only to TRIGGER_OUT, whereas polarity and debounce apply to any
        // function other than NONE.
        val isEvbTriggerOutput = evbFunction == EvbPortFunctionSetting.TRIGGER_OUT
        binding.llMainDeviceEvbFunction.isVisible = evbFunction != null
        settings.evbPortFunction?.let { binding.tvMainDeviceEvbFunction.text = labelFor(EVB_FUNCTION_OPTIONS, it) }
        binding.llMainDeviceEvbPolarity.isVisible = isEvbEnabled && settings.evbPortPolarity != null
        settings.evbPortPolarity?.let { binding.tvMainDeviceEvbPolarity.text = labelFor(PORT_POLARITY_OPTIONS, it) }
        binding.llMainDeviceEvbDebounce.isVisible = isEvbEnabled && settings.evbPortDebounceUs != null
        settings.evbPortDebounceUs?.let { binding.tvMainDeviceEvbDebounce.text = formatMicroseconds(it) }
        binding.llMainDeviceEvbPulsePeriod.isVisible = isEvbTriggerOutput && settings.evbPortPulsePeriodMs != null
        // A row whose value is null is hidden but keeps its earlier text, since text is written
        // only when a value exists.
        settings.evbPortPulsePeriodMs?.let { binding.tvMainDeviceEvbPulsePeriod.text = formatMilliseconds(it) }
    }

    /**
     * Option lists that labelFor uses to turn stored codes into display labels.
     */
    companion object {
        private val WIFI_CHANNEL_OPTIONS: List<SettingOption>
        private val SERIAL_FUNCTION_OPTIONS: List<SettingOption>
        private val SERIAL_INTERFACE_OPTIONS: List<SettingOption>
        private val SERIAL_BAUD_OPTIONS: List<SettingOption>
        private val NMEA_RATE_OPTIONS: List<SettingOption>
        private val EVA_FUNCTION_OPTIONS: List<SettingOption>
        private val EVB_FUNCTION_OPTIONS: List<SettingOption>
        private val PORT_POLARITY_OPTIONS: List<SettingOption>
    }

}
