package com.dorreza.pigobeta.ui.main_device

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.transport.CommandResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

// This file shows one part of the MainDeviceVM class. This part holds the device
// start-up actions (NTRIP station, radio transmit and receive, Wi-Fi station test)
// and the mode refresh, each run in the view model scope and reporting its result.
// Members used here but declared in other parts of the class:
//   val modeFlow: MutableSharedFlow<CommandResult<ModeState>>
//   val commandStatusFlow: MutableSharedFlow<CommandResponse>
//   fun setModeStatusLine(value: String)
//   fun clearModeStatusLine()
//   suspend fun updateMode()
//   private suspend fun loadRemoteNtripStatusLineOnce(): String?
//   fun CommandResult.Error.displayMessage(): String
//   class CommandResponse
class MainDeviceVM(
    internal val deviceContainer: DeviceContainer
) : ViewModel() {
    /**
     * Tells observers of commandStatusFlow which action a CommandResponse reports.
     */
    enum class CommandTag {
        START_STATIC,
        START_PIMU_TEST,
        START_KINEMATIC,
        START_SERVER,
        START_NTRIP,
        START_NTRIP_STA,
        START_NTRIP_STA_REMOTE,
        START_RADIO_TRANSMIT,
        START_RADIO_RECEIVE,
        DISABLE_CURRENT_MODE,
        SET_SETTING,
        ENTER_WIFI_STA_TEST,
        WIFI_CONNECT
    }

    fun startNtripSta() = viewModelScope.launch {
        val ret = deviceContainer.pigoManager.startNtripSta()
        if (ret is CommandResult.Success) {
            clearModeStatusLine()
        }
        // tryEmit does not suspend; whether the response is kept depends on the flow's buffer.
        commandStatusFlow.tryEmit(CommandResponse(CommandTag.START_NTRIP_STA, ret is CommandResult.Success, (ret as? CommandResult.Error)?.let { it.displayMessage() }, (ret as? CommandResult.Error)?.errorCode))
        // Runs whether the start succeeded or not, so the shown mode follows the device either
        // way.
        updateMode()
    }

    fun startNtripStaRemote() = viewModelScope.launch {
        // Cleared before the call, so the status line stays empty if the remote start fails.
        clearModeStatusLine()
        val ret = deviceContainer.pigoManager.startNtripStaRemote()
        commandStatusFlow.tryEmit(CommandResponse(CommandTag.START_NTRIP_STA_REMOTE, ret is CommandResult.Success, (ret as? CommandResult.Error)?.let { it.displayMessage() }, (ret as? CommandResult.Error)?.errorCode))
        if (ret is CommandResult.Success) {
            // Loaded only after success; a null line leaves the status line empty.
            loadRemoteNtripStatusLineOnce()?.let { setModeStatusLine(it) }
        }
        updateMode()
    }

    fun startRadioTransmit() = viewModelScope.launch {
        val ret = deviceContainer.pigoManager.startRadioTransmit()
        if (ret is CommandResult.Success) {
            clearModeStatusLine()
        }
        commandStatusFlow.tryEmit(CommandResponse(CommandTag.START_RADIO_TRANSMIT, ret is CommandResult.Success, (ret as? CommandResult.Error)?.let { it.displayMessage() }, (ret as? CommandResult.Error)?.errorCode))
        updateMode()
    }

    fun startRadioReceive() = viewModelScope.launch {
        val ret = deviceContainer.pigoManager.startRadioReceive()
        if (ret is CommandResult.Success) {
            clearModeStatusLine()
        }
        commandStatusFlow.tryEmit(CommandResponse(CommandTag.START_RADIO_RECEIVE, ret is CommandResult.Success, (ret as? CommandResult.Error)?.let { it.displayMessage() }, (ret as? CommandResult.Error)?.errorCode))
        updateMode()
    }

    fun refreshMode() = viewModelScope.launch {
        updateMode()
    }

    fun enterWifiStaTestMode() = viewModelScope.launch {
        // A null result from the manager is turned into an error, so the UI still gets a failed
        // response rather than none.
        val ret = deviceContainer.pigoManager.enterWifiStaTestMode() ?: CommandResult.Error("Device is not connected")
        if (ret is CommandResult.Success) {
            clearModeStatusLine()
        }
        commandStatusFlow.tryEmit(
            CommandResponse(
                CommandTag.ENTER_WIFI_STA_TEST,
                ret is CommandResult.Success,
                (ret as? CommandResult.Error)?.let { it.displayMessage() },
                (ret as? CommandResult.Error)?.errorCode
            )
        )
        // On success the returned result goes to modeFlow as the new mode, with no updateMode
        // call; only a failure re-reads the mode.
        if (ret is CommandResult.Success) {
            modeFlow.tryEmit(ret)
        } else if (ret is CommandResult.Error) {
            updateMode()
        }
    }
}
