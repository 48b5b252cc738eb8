package com.dorreza.pigobeta.ui.main_device

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.PigoManager
import com.dorreza.pigobeta.service.device.transport.AllSettings
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.service.device.transport.ModeState
import com.dorreza.pigobeta.service.device.transport.StaticRate
import com.dorreza.pigobeta.service.device.transport.UStats
import com.dorreza.pigobeta.service.device.transport.WifiConnectResult
import com.dorreza.pigobeta.service.device.transport.WifiStatus
import com.dorreza.pigobeta.service.device.transport.mergePatch
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MainDeviceVM(private val deviceContainer: DeviceContainer) : ViewModel() {

    private val allSettingsFlow = MutableSharedFlow<CommandResult<AllSettings>>()
    private val staticRateFlow = MutableSharedFlow<CommandResult<StaticRate>>()
    private val kinematicRateFlow = MutableSharedFlow<CommandResult<StaticRate>>()
    private val rtcmRateFlow = MutableSharedFlow<CommandResult<StaticRate>>()
    /**
     * The one-slot buffer lets tryEmit from both polling and refresh hand over a result without
     * suspending.
     */
    private val modeFlow = MutableSharedFlow<CommandResult<ModeState>>(extraBufferCapacity = 1)
    private val modeUpdateMutex = Mutex()

    private var allSettings: AllSettings? = null
    private var staticRate = 0
    private var rtcmRate = 0
    private var kinematicRate = 0

    private var cachedRemoteNtripStatusLine: String? = null

    // Polls the device mode every 3 seconds; errors are not emitted while polling.
    private fun startModePolling(): Job =
        viewModelScope.launch {
            while (true) {
                updateMode(reportError = false)
                delay(3000)
            }
        }

    suspend fun updateMode() = updateMode(reportError = true)

    private suspend fun updateMode(reportError: Boolean) {
        // Holds the mutex across the device call so that polling and an explicit refresh never
        // send overlapping mode requests.
        val result = modeUpdateMutex.withLock {
            deviceContainer.pigoManager.getMode() ?: CommandResult.Error("Device is not connected")
        }
        // Polling emits only successes, so a dropped connection does not flood collectors with
        // errors. An explicit refresh also reports failures.
        if (result is CommandResult.Success || reportError) {
            modeFlow.tryEmit(result)
        }
    }

    private suspend fun loadRemoteNtripStatusLineOnce(): String? {
        // Cached only after host, port and mountpoint all succeed. Any failure returns null, so
        // the next call retries all three.
        cachedRemoteNtripStatusLine?.let { return it }

        val manager: PigoManager = deviceContainer.pigoManager
        val host = when (val r = manager.getNtripHost()) {
            is CommandResult.Success -> r.data
            else -> return null
        }
        val port = when (val r = manager.getNtripPort()) {
            is CommandResult.Success -> r.data
            else -> return null
        }
        val mountpoint = when (val r = manager.getNtripMountpoint()) {
            is CommandResult.Success -> r.data
            else -> return null
        }
        // For example, "caster", 2101 and "MP1" give "caster:2101/MP1".
        val line = "$host:$port/$mountpoint"
        cachedRemoteNtripStatusLine = line
        return line
    }

    private fun setAllSettingsPatch(request: suspend () -> CommandResult<AllSettings>) =
        viewModelScope.launch {
            when (val patch = request()) {
                is CommandResult.Success -> {
                    // Merges the patch first so collectors see the change at once, then reloads
                    // the full settings. If the reload fails, the patched local copy is emitted
                    // again.
                    mergeLocalAllSettings(patch.data)
                    when (val loaded = deviceContainer.pigoManager.getAllSettings()) {
                        is CommandResult.Success -> applyAllSettings(loaded.data)
                        is CommandResult.Error -> mergeLocalAllSettings(patch.data)
                    }
                }
                is CommandResult.Error -> {
                    // A failed request leaves the local settings unchanged.
                    allSettingsFlow.tryEmit(CommandResult.Error(patch.message, patch.errorCode))
                }
            }
        }

    private fun mergeLocalAllSettings(patch: AllSettings) {
        val base = allSettings
        // With no earlier settings, the first patch becomes the whole state.
        val merged = base?.mergePatch(patch) ?: patch
        allSettings = merged
        allSettingsFlow.tryEmit(CommandResult.Success(merged))
    }

    private fun applyAllSettings(settings: AllSettings) {
        allSettings = settings
        // A missing rate is stored as 0 but is not emitted on its flow.
        staticRate = settings.staticRate ?: 0
        rtcmRate = settings.rtcmRate ?: 0
        kinematicRate = settings.kinematicRate ?: 0
        settings.staticRate?.let { staticRateFlow.tryEmit(CommandResult.Success(StaticRate(it))) }
        settings.rtcmRate?.let { rtcmRateFlow.tryEmit(CommandResult.Success(StaticRate(it))) }
        settings.kinematicRate?.let { kinematicRateFlow.tryEmit(CommandResult.Success(StaticRate(it))) }
    }

    /**
     * Prefers a non-blank message, then "error: <code>", then plain "error".
     */
    private fun CommandResult.Error.displayMessage(): String =
        message.takeIf { it.isNotBlank() }
            ?: errorCode?.let { "error: $it" }
            ?: "error"

    fun getStatsFlow(): MutableSharedFlow<UStats> =
        deviceContainer.pigoManager.satsFlow

    private fun WifiConnectResult.toWifiStatus(): WifiStatus =
        WifiStatus(
            ssid = ssid,
            connected = connected ?: success,
            ip = ip,
            rssi = rssi
        )

    data class CommandResponse(
        val commandTag: CommandTag,
        val result: Boolean,
        var error: String? = null,
        val errorCode: String? = null
    )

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

    companion object
}
