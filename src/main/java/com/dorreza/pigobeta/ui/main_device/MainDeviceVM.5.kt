package com.dorreza.pigobeta.ui.main_device

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.service.device.transport.DeviceInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class MainDeviceVM(
    internal val deviceContainer: DeviceContainer,
) : ViewModel() {

    /**
     * Without replay, a value emitted while no collector is active is dropped. The one-slot buffer
     * lets tryEmit succeed from non-suspending code without waiting for a slow collector.
     */
    private val firmwareUpdateAvailableFlow = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    val commandStatusFlow = MutableSharedFlow<CommandResponse>(extraBufferCapacity = 1)

    private var firmwareCheckJob: Job? = null

    private var lastDeviceInfo: DeviceInfo? = null

    fun setEvbPortPulsePeriodMs(periodMs: Long) = setAllSettingsPatch {
        deviceContainer.pigoManager.setEvbPortPulsePeriodMs(periodMs)
    }

    fun disconnect() {
        clearModeStatusLine()
        // Cleared so that info from a previous connection is not reused after reconnecting.
        lastDeviceInfo = null
        // The check is cancelled before the reset below, so the UI is told "no update" after
        // disconnect.
        firmwareCheckJob?.cancel()
        firmwareUpdateAvailableFlow.tryEmit(false)
        deviceContainer.pigoManager.disconnect()
    }

    fun startStatic() = viewModelScope.launch {
        val ret = deviceContainer.pigoManager.startStatic()
        if (ret is CommandResult.Success) {
            // Only cleared on success, so a failed start keeps the previous mode's status line.
            clearModeStatusLine()
        }
        // On success the message and error code are both null; on CommandResult.Error they come
        // from the error.
        commandStatusFlow.tryEmit(
            CommandResponse(
                CommandTag.START_STATIC,
                ret is CommandResult.Success,
                (ret as? CommandResult.Error)?.let { displayMessage(it) },
                (ret as? CommandResult.Error)?.errorCode
            )
        )
        // Runs whatever the result, so the shown mode follows the device even after a failed
        // command.
        updateMode()
    }

    fun startPimuTestMode() = viewModelScope.launch {
        val ret = deviceContainer.pigoManager.startPimuTestMode()
        if (ret is CommandResult.Success) {
            clearModeStatusLine()
        }
        commandStatusFlow.tryEmit(
            CommandResponse(
                CommandTag.START_PIMU_TEST,
                ret is CommandResult.Success,
                (ret as? CommandResult.Error)?.let { displayMessage(it) },
                (ret as? CommandResult.Error)?.errorCode
            )
        )
        updateMode()
        // The PIMU test screen is only signalled after a successful start, and only after
        // updateMode has been called.
        if (ret is CommandResult.Success) {
            pimuTestOpenFlow.tryEmit(Unit)
        }
    }

    fun startKinematic() = viewModelScope.launch {
        val ret = deviceContainer.pigoManager.startKinematic()
        if (ret is CommandResult.Success) {
            clearModeStatusLine()
        }
        commandStatusFlow.tryEmit(
            CommandResponse(
                CommandTag.START_KINEMATIC,
                ret is CommandResult.Success,
                (ret as? CommandResult.Error)?.let { displayMessage(it) },
                (ret as? CommandResult.Error)?.errorCode
            )
        )
        updateMode()
    }

    fun startServer() = viewModelScope.launch {
        val ret = deviceContainer.pigoManager.startServer()
        if (ret is CommandResult.Success) {
            clearModeStatusLine()
        }
        commandStatusFlow.tryEmit(
            CommandResponse(
                CommandTag.START_SERVER,
                ret is CommandResult.Success,
                (ret as? CommandResult.Error)?.let { displayMessage(it) },
                (ret as? CommandResult.Error)?.errorCode
            )
        )
        updateMode()
    }

    fun startNtrip() = viewModelScope.launch {
        val ret = deviceContainer.pigoManager.startNtrip()
        if (ret is CommandResult.Success) {
            clearModeStatusLine()
        }
        commandStatusFlow.tryEmit(
            CommandResponse(
                CommandTag.START_NTRIP,
                ret is CommandResult.Success,
                (ret as? CommandResult.Error)?.let { displayMessage(it) },
                (ret as? CommandResult.Error)?.errorCode
            )
        )
        updateMode()
    }

    /**
     * Tells collectors of commandStatusFlow which command a CommandResponse belongs to.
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
        WIFI_CONNECT,
    }
}
