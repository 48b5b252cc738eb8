package com.dorreza.pigobeta.ui.main_device

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.service.device.transport.DeviceInfo
import com.dorreza.pigobeta.ui.firmware.FirmwareUpdateRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow

class MainDeviceVM(
    internal val deviceContainer: DeviceContainer,
    private val firmwareUpdateRepository: FirmwareUpdateRepository
): ViewModel() {

    companion object {
        val VOLUME_DEVICE_VALUES = listOf(100, 65, 50, 30, 15, 5)
    }

    private var firmwareCheckJob: Job? = null

    data class CommandResponse(val command: CommandTag, val success: Boolean, val message: String? = "", val code: String? = null)
    enum class CommandTag {START_STATIC, START_PIMU_TEST, START_KINEMATIC, START_SERVER, START_NTRIP, START_NTRIP_STA, START_NTRIP_STA_REMOTE, START_RADIO_TRANSMIT, START_RADIO_RECEIVE, DISABLE_CURRENT_MODE, SET_SETTING, ENTER_WIFI_STA_TEST, WIFI_CONNECT}

    /**
     * Replays the latest line to new collectors and starts as null, meaning no line.
     */
    val modeStatusFlow = MutableSharedFlow<String?>(replay = 1).apply { tryEmit(null) }

    /**
     * No replay, so a response emitted while nobody collects is lost.
     */
    val commandStatusFlow = MutableSharedFlow<CommandResponse>(replay = 0)

    val wifiScanFlow = MutableSharedFlow<CommandResult<List<WifiScanResult>>>()

    val wifiStatusFlow = MutableSharedFlow<CommandResult<WifiStatus>>()

    val firmwareUpdateAvailableFlow = MutableSharedFlow<Boolean>(replay = 1).apply { tryEmit(false) }

    fun scanWifi() = viewModelScope.launch {
        deviceContainer.pigoManager.scanWifi()
            ?.let { result -> wifiScanFlow.tryEmit(result) }
            ?: wifiScanFlow.tryEmit(CommandResult.Error("Device is not connected"))
    }

    fun refreshWifiStatus() = viewModelScope.launch {
        deviceContainer.pigoManager.getWifiStatus()
            ?.let { result -> wifiStatusFlow.tryEmit(result) }
            ?: wifiStatusFlow.tryEmit(CommandResult.Error("Device is not connected"))
    }

    fun saveAndConnectWifi(ssid: String, password: String) = viewModelScope.launch {
        val manager = deviceContainer.pigoManager
        // A null from the manager means no device is connected. The SSID is stored first, and a
        // failure here stops before the password is sent.
        val configured = when (val result = manager.setWifiStaSsid(ssid) ?: CommandResult.Error("Device is not connected")) {
            is CommandResult.Success -> {
                // Each step's returned settings are merged at once, so the local copy matches the
                // device even if a later step fails.
                mergeLocalAllSettings(result.data)
                manager.setWifiStaPsk(password) ?: CommandResult.Error("Device is not connected")
            }
            is CommandResult.Error -> {
                commandStatusFlow.tryEmit(CommandResponse(CommandTag.WIFI_CONNECT, false, result.displayMessage(), result.errorCode))
                return@launch
            }
        }
        when (configured) {
            is CommandResult.Success -> mergeLocalAllSettings(configured.data)
            is CommandResult.Error -> {
                commandStatusFlow.tryEmit(CommandResponse(CommandTag.WIFI_CONNECT, false, configured.displayMessage(), configured.errorCode))
                return@launch
            }
        }

        // Connect is attempted only after both SSID and password were stored.
        when (val connection = manager.connectWifi(ssid, password) ?: CommandResult.Error("Device is not connected")) {
            is CommandResult.Success -> {
                // The status comes from the connect reply, so no separate refresh is needed.
                wifiStatusFlow.tryEmit(CommandResult.Success(connection.data.toWifiStatus()))
                commandStatusFlow.tryEmit(CommandResponse(CommandTag.WIFI_CONNECT, true))
            }
            is CommandResult.Error -> commandStatusFlow.tryEmit(CommandResponse(CommandTag.WIFI_CONNECT, false, connection.displayMessage(), connection.errorCode))
        }
    }

    fun disableCurrentMode() = viewModelScope.launch {
        val result = deviceContainer.pigoManager.setDefaultMode()
        if (result is CommandResult.Success) {
            clearModeStatusLine()
        }
        commandStatusFlow.tryEmit(
            CommandResponse(
                CommandTag.DISABLE_CURRENT_MODE,
                result is CommandResult.Success,
                (result as? CommandResult.Error)?.displayMessage(),
                (result as? CommandResult.Error)?.errorCode
            )
        )
        // Runs whether or not the reset succeeded, to re-read the actual mode.
        updateMode()
    }

    fun setSound() = viewModelScope.launch {
        deviceContainer.pigoManager.write("AT+SNDTUN".toByteArray())
    }

    fun setModeStatusLine(value: String) {
        modeStatusFlow.tryEmit(value)
    }

    fun clearModeStatusLine() {
        modeStatusFlow.tryEmit(null)
    }

    internal fun checkFirmwareUpdate(deviceInfo: DeviceInfo?) {
        // Only the newest check may publish, so an older one still running is cancelled first.
        firmwareCheckJob?.cancel()
        // Captured before launching so it can be compared with the channel once the check returns.
        val channel = firmwareUpdateRepository.currentChannel()
        firmwareCheckJob = viewModelScope.launch(Dispatchers.IO) {
            val result = runCatching {
                firmwareUpdateRepository.checkDeviceUpdate(deviceInfo, channel)
            }.getOrNull()
            // Drop the answer if the check was cancelled or the channel changed meanwhile
            if (isActive && firmwareUpdateRepository.currentChannel() == channel) {
                // A failed check gives a null result, so it reports false rather than keeping the
                // previous value.
                firmwareUpdateAvailableFlow.tryEmit(result?.updateAvailable == true)
            }
        }
    }

}
