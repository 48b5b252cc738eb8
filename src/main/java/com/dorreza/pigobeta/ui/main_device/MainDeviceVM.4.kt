package com.dorreza.pigobeta.ui.main_device

import androidx.lifecycle.ViewModel
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.transport.EvaPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.EvbPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.PortPolaritySetting
import com.dorreza.pigobeta.service.device.transport.SerialPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.SerialPortInterfaceSetting
import kotlinx.coroutines.Job

// Setters that push one device setting each, such as serial port, NMEA, EVA and EVB port values.
// Each one hands its request to setAllSettingsPatch:
//   private fun setAllSettingsPatch(request: suspend () -> CommandResult<AllSettings>): Job
class MainDeviceVM(private val deviceContainer: DeviceContainer) : ViewModel() {

    /**
     * The request is a suspend lambda, so deviceContainer.pigoManager is read and called only when
     * setAllSettingsPatch runs it, not when this setter is called. The returned Job lets the
     * caller wait on or cancel that request.
     */
    fun setSerialPortFunction(function: SerialPortFunctionSetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setSerialPortFunction(function) }

    fun setSerialPortInterface(interfaceMode: SerialPortInterfaceSetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setSerialPortInterface(interfaceMode) }

    /**
     * Nothing is range-checked here, so any baud or rate, including zero or negative, reaches
     * pigoManager exactly as given.
     */
    fun setSerialPortBaud(baud: Int): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setSerialPortBaud(baud) }

    fun setNmeaOutRate(rate: Int): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setNmeaOutRate(rate) }

    fun setEvaPortFunction(function: EvaPortFunctionSetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvaPortFunction(function) }

    fun setEvaPortPolarity(polarity: PortPolaritySetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvaPortPolarity(polarity) }

    /**
     * The debounce Long is likewise passed through unchanged.
     */
    fun setEvaPortDebounceUs(debounceUs: Long): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvaPortDebounceUs(debounceUs) }

    fun setEvbPortFunction(function: EvbPortFunctionSetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvbPortFunction(function) }

    fun setEvbPortPolarity(polarity: PortPolaritySetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvbPortPolarity(polarity) }

    fun setEvbPortDebounceUs(debounceUs: Long): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvbPortDebounceUs(debounceUs) }


}
