package com.dorreza.pigobeta.ui.main_device

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.transport.AllSettings
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.service.device.transport.RtcmFormatSetting
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainDeviceVM(internal val deviceContainer: DeviceContainer) : ViewModel() {

    /**
     * Sends the rate to the device, then updates local state before publishing the result, so
     * collectors of the flow see settings that already include the new rate.
     */
    fun setKinematicRate_2(rate: Int): Job = viewModelScope.launch {
        val result = deviceContainer.pigoManager.setKinematicRate(rate)
        // Any non-success result sets the local rate to 0 rather than keeping the previous value.
        setKinematicRate(
            when (result) {
                is CommandResult.Success -> result.data.static_rate
                else -> 0
            }
        )
        // Only a confirmed value is merged into the cached settings, so a failed command leaves
        // them unchanged.
        if (result is CommandResult.Success) {
            mergeLocalAllSettings(AllSettings(kinematic_rate = result.data.static_rate))
        }
        // tryEmit does not suspend; the result is published after the merge above.
        kinematicRateFlow.tryEmit(result)
    }

    fun setRtcmRate_2(rate: Int): Job = viewModelScope.launch {
        val result = deviceContainer.pigoManager.setRtcmRate(rate)
        // Same as the kinematic path: a failure sets the local rate to 0.
        setRtcmRate(
            when (result) {
                is CommandResult.Success -> result.data.static_rate
                else -> 0
            }
        )
        if (result is CommandResult.Success) {
            mergeLocalAllSettings(AllSettings(rtcm_rate = result.data.static_rate))
        }
        rtcmRateFlow.tryEmit(result)
    }

    fun loadStaticLlh(): Job = viewModelScope.launch {
        // A null result means no device is connected
        val result = deviceContainer.pigoManager.getStaticLlh()
            ?: CommandResult.Error("Device is not connected")
        // An error, including the not-connected case, leaves the cached settings untouched.
        if (result is CommandResult.Success) {
            mergeLocalAllSettings(result.data)
        }
        staticLlhFlow.tryEmit(result)
    }

    fun setSilentMode(enabled: Boolean): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setSilentMode(enabled)
    }

    fun loadVolume(): Job = viewModelScope.launch {
        // A null result means no device is connected
        val result = deviceContainer.pigoManager.getVolume()
            ?: CommandResult.Error("Device is not connected")
        if (result is CommandResult.Success) {
            mergeLocalAllSettings(result.data)
        }
        volumeFlow.tryEmit(result)
    }

    fun setVolumeLevel(level: Int): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setVolumeLevel(level)
    }

    fun setPimuMode(mode: Int): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setPimuMode(mode)
    }

    fun setRtcmFormat(format: RtcmFormatSetting): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setRtcmFormat(format)
    }

    fun setGnssConstellations(mask: Int): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setGnssConstellations(mask)
    }

    fun setK803Compat(enabled: Boolean): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setK803Compat(enabled)
    }
}
