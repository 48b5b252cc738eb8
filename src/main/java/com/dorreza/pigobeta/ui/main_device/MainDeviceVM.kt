package com.dorreza.pigobeta.ui.main_device

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorreza.pigobeta.service.common.createEventFlow
import com.dorreza.pigobeta.service.common.createStateFlow
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.transport.AllSettings
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.service.device.transport.DeviceInfo
import com.dorreza.pigobeta.service.device.transport.ModeState
import com.dorreza.pigobeta.service.device.transport.StaticRate
import com.dorreza.pigobeta.service.device.transport.WifiScanResult
import com.dorreza.pigobeta.service.device.transport.WifiStatus
import com.dorreza.pigobeta.ui.firmware.FirmwareUpdateRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

@HiltViewModel
class MainDeviceVM @Inject constructor(
    private val deviceContainer: DeviceContainer,
    private val firmwareUpdateRepository: FirmwareUpdateRepository
) : ViewModel() {

    companion object {
        private const val MODE_POLL_INTERVAL_MS = 3000L

        /** Raw device values for the volume steps. */
        val VOLUME_DEVICE_VALUES = listOf(
            0, 1, 2, 3, 4, 6, 8, 10, 12, 16, 19, 24, 29, 35, 43, 51, 62, 74, 89, 106, 127
        )
    }

    val deviceInfoFlow = createStateFlow<CommandResult<DeviceInfo>>()
    val allSettingsFlow = createStateFlow<CommandResult<AllSettings>>()
    val staticRateFlow = createStateFlow<CommandResult<StaticRate>>()
    val kinematicRateFlow = createStateFlow<CommandResult<StaticRate>>()
    val rtcmRateFlow = createStateFlow<CommandResult<StaticRate>>()
    val wifiStatusFlow = createStateFlow<CommandResult<WifiStatus>>()
    val wifiScanFlow = createStateFlow<CommandResult<List<WifiScanResult>>>()
    val modeFlow = createStateFlow<CommandResult<ModeState>>()
    val modeStatusFlow = createStateFlow<String>()
    val firmwareUpdateAvailableFlow = createStateFlow<Boolean>()
    /** Last device info, re-checked for updates when the firmware channel changes. */
    private var lastDeviceInfo: DeviceInfo? = null
    private var firmwareCheckJob: Job? = null
    val staticLlhFlow = createEventFlow<CommandResult<AllSettings>>()
    val volumeFlow = createEventFlow<CommandResult<AllSettings>>()
    val pimuTestOpenFlow = createEventFlow<Unit>()

    private val modeUpdateMutex = Mutex()
    private var allSettings: AllSettings? = null
    private var cachedRemoteNtripStatusLine: String? = null

    // Data Rate integer response
    var staticRate: Int = 0
    var kinematicRate: Int = 0
    var rtcmRate: Int = 0
    val commandStatusFlow = createEventFlow<CommandResponse>()
    val lastDeviceErrorFlow = deviceContainer.pigoManager.lastDeviceErrorFlow

    init {
        viewModelScope.launch {
            // If the manager exposes no Wi-Fi status flow, nothing is collected and wifiStatusFlow
            // receives nothing from here.
            deviceContainer.pigoManager.wifiStatusFlow?.collect { status ->
                wifiStatusFlow.tryEmit(CommandResult.Success(status))
            }
        }
        viewModelScope.launch {
            // Skip the current channel; only react to later changes.
            firmwareUpdateRepository.firmwareChannelFlow.drop(1).collect {
                lastDeviceInfo?.let { checkFirmwareUpdate(it) }
            }
        }
        startModePolling()
        clearModeStatusLine()
        // No update is reported until device info has been fetched and checked.
        firmwareUpdateAvailableFlow.tryEmit(false)
    }

    fun getAllSettings() = allSettings

    fun getDeviceInfo() = viewModelScope.launch {
        val deviceInfo = deviceContainer.pigoManager.getDeviceInfo()
        deviceInfoFlow.tryEmit(deviceInfo)
        if (deviceInfo is CommandResult.Success) {
            lastDeviceInfo = deviceInfo.data
            checkFirmwareUpdate(deviceInfo.data)
        } else {
            // Clearing this stops a later channel change from re-checking a device that no longer
            // answered. The pending check is cancelled and no update is reported.
            lastDeviceInfo = null
            firmwareCheckJob?.cancel()
            firmwareUpdateAvailableFlow.tryEmit(false)
        }

        // A null from the manager is treated as a not-connected error, so subscribers always
        // receive a result.
        val allSettings = deviceContainer.pigoManager.getAllSettings()
            ?: CommandResult.Error("Device is not connected")
        allSettingsFlow.tryEmit(allSettings)
        if (allSettings is CommandResult.Success) {
            applyAllSettings(allSettings.data)
        }
        // Only an Error clears the cached settings and zeroes all three rates, so stale values are
        // not shown for a disconnected device. A Success is applied above.
        if (allSettings is CommandResult.Error) {
            // The local val shadows the property, so the outer instance must be named to clear the
            // cached copy.
            this@MainDeviceVM.allSettings = null
            staticRate = 0
            rtcmRate = 0
            kinematicRate = 0
        }
    }

    fun setStaticRate(rate: Int) = viewModelScope.launch {
        val staticRateResult = deviceContainer.pigoManager.setStaticRate(rate)
        // A failed set stores 0, not the previous rate.
        staticRate = if (staticRateResult is CommandResult.Success) staticRateResult.data.static_rate else 0
        if (staticRateResult is CommandResult.Success) {
            // Only the static rate is merged into the local settings. The other fields stay as
            // they were.
            mergeLocalAllSettings(AllSettings(static_rate = staticRateResult.data.static_rate))
        }
        staticRateFlow.tryEmit(staticRateResult)
    }

}
