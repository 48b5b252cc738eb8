package com.dorreza.pigobeta.ui.main_device

import androidx.lifecycle.ViewModel
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.transport.BootModeSetting
import kotlinx.coroutines.Job

// View model setters for Wi-Fi, boot mode and static position settings, each of
// which sends one command through the shared settings patch helper.
class MainDeviceVM(private val deviceContainer: DeviceContainer) : ViewModel() {

    /**
     * Each setter returns the Job built by setAllSettingsPatch, so a caller can join it to wait
     * for the command or cancel it.
     */
    fun setWifiChannel(channel: Int): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setWifiChannel(channel)
    }

    fun setWifiPower(power: Int): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setWifiPower(power)
    }

    fun setWifiStaSsid(ssid: String): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setWifiStaSsid(ssid)
    }

    fun setWifiStaPsk(psk: String): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setWifiStaPsk(psk)
    }

    fun setBootMode(mode: BootModeSetting): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setBootMode(mode)
    }

    fun setStaticFix(fix: String): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setStaticFix(fix)
    }

    fun setStaticLat(lat: Double): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setStaticLat(lat)
    }

    fun setStaticLon(lon: Double): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setStaticLon(lon)
    }

    fun setStaticHgt(hgt: Double): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setStaticHgt(hgt)
    }

    /**
     * Passes all three coordinates in one pigoManager call; using setStaticLat, setStaticLon and
     * setStaticHgt instead makes three separate calls, each wrapped in its own
     * setAllSettingsPatch.
     */
    fun setStaticLlh(lat: Double, lon: Double, hgt: Double): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setStaticLlh(lat, lon, hgt)
    }

    fun setStaticAntH(antH: Double): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setStaticAntH(antH)
    }

}
