/*
 * Connects the app's device screens to the PigoManager held by DeviceContainer. Each public action
 * launches a coroutine on viewModelScope, calls the manager, turns a null reply into a "Device is
 * not connected" error and publishes the outcome on state or event flows. A local AllSettings copy
 * is kept in step with the device: single-setting replies are merged in, and full reloads replace
 * it and refresh the three rate fields. Mode commands report through commandStatusFlow and then
 * re-read the mode. A background loop polls the mode, and a mutex keeps one getMode call in flight
 * at a time. A firmware update check runs again when new device info arrives or the firmware
 * channel changes, and each new check cancels the one before it.
 */
package com.dorreza.pigobeta.ui.main_device

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorreza.pigobeta.service.common.createEventFlow
import com.dorreza.pigobeta.service.common.createStateFlow
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.PigoManager
import com.dorreza.pigobeta.service.device.transport.AllSettings
import com.dorreza.pigobeta.service.device.transport.BootModeSetting
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.service.device.transport.DeviceInfo
import com.dorreza.pigobeta.service.device.transport.EvaPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.EvbPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.ModeState
import com.dorreza.pigobeta.service.device.transport.PortPolaritySetting
import com.dorreza.pigobeta.service.device.transport.RtcmFormatSetting
import com.dorreza.pigobeta.service.device.transport.SerialPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.SerialPortInterfaceSetting
import com.dorreza.pigobeta.service.device.transport.StaticRate
import com.dorreza.pigobeta.service.device.transport.UStats
import com.dorreza.pigobeta.service.device.transport.WifiConnectResult
import com.dorreza.pigobeta.service.device.transport.WifiScanResult
import com.dorreza.pigobeta.service.device.transport.WifiStatus
import com.dorreza.pigobeta.service.device.transport.mergePatch
import com.dorreza.pigobeta.ui.firmware.FirmwareUpdateRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * All device traffic reads deviceContainer.pigoManager afresh at each call. The exception is
 * lastDeviceErrorFlow, which is taken once when the view model is built.
 */
@HiltViewModel
class MainDeviceVM @Inject constructor(
    internal val deviceContainer: DeviceContainer,
    private val firmwareUpdateRepository: FirmwareUpdateRepository
) : ViewModel() {

    companion object {
        /**
         * This is the pause after each mode read finishes, so the real poll period is 3 seconds
         * plus however long getMode takes.
         */
        private const val MODE_POLL_INTERVAL_MS = 3000L

        /** Raw device values for the volume steps. */
        val VOLUME_DEVICE_VALUES = listOf(
            0, 1, 2, 3, 4, 6, 8, 10, 12, 16, 19, 24, 29, 35, 43, 51, 62, 74, 89, 106, 127
        )
    }

    /**
     * Each state flow holds the latest CommandResult for one query. A null reply from the manager
     * becomes an Error with the text "Device is not connected".
     */
    val deviceInfoFlow = createStateFlow<CommandResult<DeviceInfo>>()
    val allSettingsFlow = createStateFlow<CommandResult<AllSettings>>()
    val staticRateFlow = createStateFlow<CommandResult<StaticRate>>()
    /**
     * The kinematic and RTCM rate flows reuse the StaticRate type, and its static_rate field
     * carries whichever rate was set.
     */
    val kinematicRateFlow = createStateFlow<CommandResult<StaticRate>>()
    val rtcmRateFlow = createStateFlow<CommandResult<StaticRate>>()
    val wifiStatusFlow = createStateFlow<CommandResult<WifiStatus>>()
    val wifiScanFlow = createStateFlow<CommandResult<List<WifiScanResult>>>()
    val modeFlow = createStateFlow<CommandResult<ModeState>>()
    /**
     * Null means no status line is shown. After a successful remote NTRIP start it holds a
     * "host:port/mountpoint" string.
     */
    val modeStatusFlow = createStateFlow<String?>()
    /**
     * This is false at construction, after a failed device info read and after disconnect.
     * Otherwise checkFirmwareUpdate sets it.
     */
    val firmwareUpdateAvailableFlow = createStateFlow<Boolean>()
    /** Last device info, re-checked for updates when the firmware channel changes. */
    internal var lastDeviceInfo: DeviceInfo? = null
    /**
     * Holds the firmware check in flight; checkFirmwareUpdate and the failure paths cancel it
     * before anything replaces or clears it.
     */
    private var firmwareCheckJob: Job? = null
    /**
     * These event flows carry one-off load results. The same data is also merged into allSettings,
     * so allSettingsFlow emits as well.
     */
    val staticLlhFlow = createEventFlow<CommandResult<AllSettings>>()
    val volumeFlow = createEventFlow<CommandResult<AllSettings>>()
    /**
     * Fires only after a successful PIMU test start, and only once the mode has been re-read.
     */
    val pimuTestOpenFlow = createEventFlow<Unit>()

    /**
     * Serialises getMode calls from the poll loop and the command handlers. Only the query runs
     * under the lock; emitting happens outside it.
     */
    private val modeUpdateMutex = Mutex()
    /**
     * This local copy is null before the first load and after a failed full load. applyAllSettings
     * replaces it whole, and mergeLocalAllSettings patches it.
     */
    internal var allSettings: AllSettings? = null
    /**
     * Only loadRemoteNtripStatusLineOnce sets this. It is kept for the life of this view model, so
     * later remote starts reuse the first line that was built.
     */
    private var cachedRemoteNtripStatusLine: String? = null

    // Data Rate integer response
    var staticRate: Int = 0
    /**
     * Each rate falls back to 0 when its call fails or the settings lack the value. A stored 0
     * therefore looks the same as a failure.
     */
    var kinematicRate: Int = 0
    var rtcmRate: Int = 0
    /**
     * Receives one CommandResponse per mode or Wi-Fi command. Its tag tells collectors which
     * command it answers.
     */
    val commandStatusFlow = createEventFlow<CommandResponse>()
    val lastDeviceErrorFlow = deviceContainer.pigoManager.lastDeviceErrorFlow

    /**
     * Setup order: the Wi-Fi status collector, then the channel-change collector, then mode
     * polling, and finally the status line and update flag are reset.
     */
    init {
        viewModelScope.launch {
            // If the manager gives no status flow, the safe call skips collect and this coroutine
            // ends at once. Wi-Fi status is then updated only by refreshWifiStatus and
            // saveAndConnectWifi.
            deviceContainer.pigoManager.getWifiStatusFlow()?.collect { status ->
                wifiStatusFlow.tryEmit(CommandResult.Success(status))
            }
        }
        viewModelScope.launch {
            // Skip the current channel; only react to later changes.
            firmwareUpdateRepository.firmwareChannelFlow.drop(1).collect {
                // After a disconnect or a failed info read, lastDeviceInfo is null and a channel
                // change starts no check.
                lastDeviceInfo?.let { checkFirmwareUpdate(it) }
            }
        }
        // The poll loop runs until viewModelScope is cancelled when the view model is cleared.
        startModePolling()
        clearModeStatusLine()
        firmwareUpdateAvailableFlow.tryEmit(false)
    }

    /**
     * Returns the local copy without asking the device, and may be null.
     */
    fun getAllSettings() = allSettings

    /**
     * Runs two queries one after the other: device info first, then all settings. Each result is
     * published before it is acted on.
     */
    fun getDeviceInfo() = viewModelScope.launch {
        val deviceInfo = deviceContainer.pigoManager.getDeviceInfo() ?: CommandResult.Error("Device is not connected")
        deviceInfoFlow.tryEmit(deviceInfo)
        // A successful read is remembered so that a later channel change can re-check it. A
        // failure cancels any pending check and clears the update flag.
        if (deviceInfo is CommandResult.Success) {
            lastDeviceInfo = deviceInfo.data
            checkFirmwareUpdate(deviceInfo.data)
        } else {
            lastDeviceInfo = null
            firmwareCheckJob?.cancel()
            firmwareUpdateAvailableFlow.tryEmit(false)
        }

        val allSettings = deviceContainer.pigoManager.getAllSettings()
            ?: CommandResult.Error("Device is not connected")
        allSettingsFlow.tryEmit(allSettings)
        if (allSettings is CommandResult.Success) {
            applyAllSettings(allSettings.data)
        }
        // On error, the cached settings and all three rates are cleared. Callers of getAllSettings
        // then see null rather than values from an earlier device.
        if (allSettings is CommandResult.Error) {
            this@MainDeviceVM.allSettings = null
            staticRate = 0
            rtcmRate = 0
            kinematicRate = 0
        }
    }

    /**
     * The stored rate comes from the device reply, not the argument. If setStaticRate(5) gets a
     * reply with static_rate 10, then 10 is stored. A failure sets staticRate to 0 but leaves the
     * staticRate inside allSettings unchanged.
     */
    fun setStaticRate(rate: Int) = viewModelScope.launch {
        val staticRateResult = deviceContainer.pigoManager.setStaticRate(rate) ?: CommandResult.Error("Device is not connected")
        staticRate = if (staticRateResult is CommandResult.Success) staticRateResult.data.static_rate else 0
        if (staticRateResult is CommandResult.Success) {
            mergeLocalAllSettings(AllSettings(staticRate = staticRateResult.data.static_rate))
        }
        // The flow is emitted last, so collectors that read staticRate or getAllSettings already
        // see the new values.
        staticRateFlow.tryEmit(staticRateResult)
    }

    /**
     * Follows the same steps as setStaticRate. The reply's static_rate field carries the kinematic
     * rate and is merged as kinematicRate.
     */
    fun setKinematicRate(rate: Int): Job = viewModelScope.launch {
        val result = deviceContainer.pigoManager.setKinematicRate(rate) ?: CommandResult.Error("Device is not connected")
        kinematicRate =
            when (result) {
                is CommandResult.Success -> result.data.static_rate
                else -> 0
            }
        if (result is CommandResult.Success) {
            mergeLocalAllSettings(AllSettings(kinematicRate = result.data.static_rate))
        }
        kinematicRateFlow.tryEmit(result)
    }

    /**
     * Follows the same steps as setStaticRate, merging the reply's static_rate as rtcmRate.
     */
    fun setRtcmRate(rate: Int): Job = viewModelScope.launch {
        val result = deviceContainer.pigoManager.setRtcmRate(rate) ?: CommandResult.Error("Device is not connected")
        rtcmRate =
            when (result) {
                is CommandResult.Success -> result.data.static_rate
                else -> 0
            }
        if (result is CommandResult.Success) {
            mergeLocalAllSettings(AllSettings(rtcmRate = result.data.static_rate))
        }
        rtcmRateFlow.tryEmit(result)
    }

    /**
     * A success updates allSettingsFlow through the merge first, then staticLlhFlow gets the raw
     * result. An error reaches only staticLlhFlow.
     */
    fun loadStaticLlh(): Job = viewModelScope.launch {
        // A null result means no device is connected
        val result = deviceContainer.pigoManager.getStaticLlh()
            ?: CommandResult.Error("Device is not connected")
        if (result is CommandResult.Success) {
            mergeLocalAllSettings(result.data)
        }
        staticLlhFlow.tryEmit(result)
    }

    /**
     * Each setter like this returns the Job launched by setAllSettingsPatch. On success, the
     * device's full settings are then reloaded.
     */
    fun setSilentMode(enabled: Boolean): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setSilentMode(enabled)
    }

    /**
     * Same flow order as loadStaticLlh, but the raw result goes to volumeFlow.
     */
    fun loadVolume(): Job = viewModelScope.launch {
        // A null result means no device is connected
        val result = deviceContainer.pigoManager.getVolume()
            ?: CommandResult.Error("Device is not connected")
        if (result is CommandResult.Success) {
            mergeLocalAllSettings(result.data)
        }
        volumeFlow.tryEmit(result)
    }

    /**
     * The level is passed through setVolumeLevel, and whatever that returns is treated as the
     * settings patch.
     */
    fun setVolume(level: Int): Job = setAllSettingsPatch {
        setVolumeLevel(level)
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

    // View model setters for Wi-Fi, boot mode and static position settings, each of
    // which sends one command through the shared settings patch helper.

    fun setWifiChannel(channel: Int): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setWifiChannel(channel)
    }

    fun setWifiPower(power: Int): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setWifiPower(power)
    }

    /**
     * SSID and PSK are separate commands, and each one triggers its own full settings reload.
     * saveAndConnectWifi sends both without any reload.
     */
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
     * Sends latitude, longitude and height in one request, so there is a single reload. The three
     * separate setters above cause three reloads.
     */
    fun setStaticLlh(lat: Double, lon: Double, hgt: Double): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setStaticLlh(lat, lon, hgt)
    }

    fun setStaticAntH(antH: Double): Job = setAllSettingsPatch {
        deviceContainer.pigoManager.setStaticAntH(antH)
    }

    // Setters that push one device setting each, such as serial port, NMEA, EVA and EVB port values.
    // Each one hands its request to setAllSettingsPatch:
    //   private fun setAllSettingsPatch(request: suspend () -> CommandResult<AllSettings>): Job

    fun setSerialPortFunction(function: SerialPortFunctionSetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setSerialPortFunction(function) }

    fun setSerialPortInterface(interfaceMode: SerialPortInterfaceSetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setSerialPortInterface(interfaceMode) }

    fun setSerialPortBaud(baud: Int): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setSerialPortBaud(baud) }

    fun setNmeaOutRate(rate: Int): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setNmeaOutRate(rate) }

    fun setEvaPortFunction(function: EvaPortFunctionSetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvaPortFunction(function) }

    fun setEvaPortPolarity(polarity: PortPolaritySetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvaPortPolarity(polarity) }

    fun setEvaPortDebounceUs(debounceUs: Long): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvaPortDebounceUs(debounceUs) }

    fun setEvbPortFunction(function: EvbPortFunctionSetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvbPortFunction(function) }

    fun setEvbPortPolarity(polarity: PortPolaritySetting): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvbPortPolarity(polarity) }

    fun setEvbPortDebounceUs(debounceUs: Long): Job =
        setAllSettingsPatch { deviceContainer.pigoManager.setEvbPortDebounceUs(debounceUs) }

    fun setEvbPortPulsePeriodMs(periodMs: Long) = setAllSettingsPatch {
        deviceContainer.pigoManager.setEvbPortPulsePeriodMs(periodMs)
    }

    /**
     * Clears the status line, device info and pending firmware check before the manager
     * disconnects. allSettings and the rate fields stay as they are until the next getDeviceInfo.
     */
    fun disconnect() {
        clearModeStatusLine()
        lastDeviceInfo = null
        firmwareCheckJob?.cancel()
        firmwareUpdateAvailableFlow.tryEmit(false)
        deviceContainer.pigoManager.disconnect()
    }

    /**
     * The start commands share this shape. The status line is cleared only on success. Any reply
     * other than Success gives result false, and only an Error adds a message and code. The mode
     * is then re-read with errors reported.
     */
    fun startStatic() = viewModelScope.launch {
        val ret = deviceContainer.pigoManager.startStatic()
        if (ret is CommandResult.Success) {
            clearModeStatusLine()
        }
        commandStatusFlow.tryEmit(
            CommandResponse(
                CommandTag.START_STATIC,
                ret is CommandResult.Success,
                (ret as? CommandResult.Error)?.let { it.displayMessage() },
                (ret as? CommandResult.Error)?.errorCode
            )
        )
        // Re-reading here shows the new mode at once instead of waiting up to one poll interval.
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
                (ret as? CommandResult.Error)?.let { it.displayMessage() },
                (ret as? CommandResult.Error)?.errorCode
            )
        )
        updateMode()
        // Emitted after updateMode, so the screen that opens can read the refreshed test mode from
        // modeFlow.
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
                (ret as? CommandResult.Error)?.let { it.displayMessage() },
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
                (ret as? CommandResult.Error)?.let { it.displayMessage() },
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
                (ret as? CommandResult.Error)?.let { it.displayMessage() },
                (ret as? CommandResult.Error)?.errorCode
            )
        )
        updateMode()
    }

    fun startNtripSta() = viewModelScope.launch {
        val ret = deviceContainer.pigoManager.startNtripSta()
        if (ret is CommandResult.Success) {
            clearModeStatusLine()
        }
        commandStatusFlow.tryEmit(CommandResponse(CommandTag.START_NTRIP_STA, ret is CommandResult.Success, (ret as? CommandResult.Error)?.let { it.displayMessage() }, (ret as? CommandResult.Error)?.errorCode))
        updateMode()
    }

    /**
     * Unlike the other starts, this clears the status line before sending the command, whatever
     * the outcome.
     */
    fun startNtripStaRemote() = viewModelScope.launch {
        clearModeStatusLine()
        val ret = deviceContainer.pigoManager.startNtripStaRemote()
        commandStatusFlow.tryEmit(CommandResponse(CommandTag.START_NTRIP_STA_REMOTE, ret is CommandResult.Success, (ret as? CommandResult.Error)?.let { it.displayMessage() }, (ret as? CommandResult.Error)?.errorCode))
        if (ret is CommandResult.Success) {
            // If host, port or mountpoint cannot be read, the loader returns null and the status
            // line stays cleared.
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

    /**
     * ret is published straight to modeFlow, so it carries a ModeState. On success no getMode
     * round trip is needed. On error the mode is re-read with errors reported.
     */
    fun enterWifiStaTestMode() = viewModelScope.launch {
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
        if (ret is CommandResult.Success) {
            modeFlow.tryEmit(ret)
        } else if (ret is CommandResult.Error) {
            updateMode()
        }
    }

    /**
     * The elvis branch runs only when scanWifi returns null, because tryEmit inside let returns a
     * non-null Boolean.
     */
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

    /**
     * Three steps run in order: SSID, PSK, then connect. The first failure emits a WIFI_CONNECT
     * false response and returns, so later steps never run. There is no full settings reload;
     * replies are only merged locally.
     */
    fun saveAndConnectWifi(ssid: String, password: String) = viewModelScope.launch {
        val manager = deviceContainer.pigoManager
        // The SSID reply is merged before the PSK is sent, so the local copy holds the SSID even
        // if the PSK step fails.
        val configured = when (val result = manager.setWifiStaSsid(ssid) ?: CommandResult.Error("Device is not connected")) {
            is CommandResult.Success -> {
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

        // On success, the Wi-Fi status is built from the connect reply rather than queried, and
        // then a true response is sent.
        when (val connection = manager.connectWifi(ssid, password) ?: CommandResult.Error("Device is not connected")) {
            is CommandResult.Success -> {
                wifiStatusFlow.tryEmit(CommandResult.Success(connection.data.toWifiStatus()))
                commandStatusFlow.tryEmit(CommandResponse(CommandTag.WIFI_CONNECT, true))
            }
            is CommandResult.Error -> commandStatusFlow.tryEmit(CommandResponse(CommandTag.WIFI_CONNECT, false, connection.displayMessage(), connection.errorCode))
        }
    }

    /**
     * Asks the device for its default mode and reports the outcome under DISABLE_CURRENT_MODE,
     * following the same pattern as the start commands.
     */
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
        updateMode()
    }

    /**
     * Writes the raw command bytes only. Nothing is published and the mode is not refreshed.
     */
    fun setSound() = viewModelScope.launch {
        deviceContainer.pigoManager.write("AT+SNDTUN".toByteArray())
    }

    fun setModeStatusLine(value: String) {
        modeStatusFlow.tryEmit(value)
    }

    fun clearModeStatusLine() {
        modeStatusFlow.tryEmit(null)
    }

    /**
     * The channel is captured before the launch. runCatching turns any thrown exception into null,
     * which gives false. Example: a check starts on channel A, then the user picks B. The channel
     * collector calls this again, which cancels the job. If the old job still finishes, the
     * channel comparison drops its answer.
     */
    internal fun checkFirmwareUpdate(deviceInfo: DeviceInfo) {
        firmwareCheckJob?.cancel()
        val channel = firmwareUpdateRepository.currentChannel()
        // Runs on Dispatchers.IO, and the result is published from there through tryEmit.
        firmwareCheckJob = viewModelScope.launch(Dispatchers.IO) {
            val result = runCatching {
                firmwareUpdateRepository.checkDeviceUpdate(deviceInfo, channel)
            }.getOrNull()
            // Drop the answer if the check was cancelled or the channel changed meanwhile
            if (isActive && firmwareUpdateRepository.currentChannel() == channel) {
                firmwareUpdateAvailableFlow.tryEmit(result?.updateAvailable == true)
            }
        }
    }

    // Polls the device mode every 3 seconds; errors are not emitted while polling.
    private fun startModePolling(): Job =
        viewModelScope.launch {
            // delay is cancellable, so the loop ends when viewModelScope is cancelled.
            while (true) {
                // When polling, errors such as a dropped connection do not overwrite the last good
                // mode in modeFlow.
                updateMode(reportError = false)
                delay(MODE_POLL_INTERVAL_MS)
            }
        }

    /**
     * The command handlers use this public overload, so their errors do reach modeFlow.
     */
    suspend fun updateMode() = updateMode(reportError = true)

    private suspend fun updateMode(reportError: Boolean) {
        val result = modeUpdateMutex.withLock {
            deviceContainer.pigoManager.getMode() ?: CommandResult.Error("Device is not connected")
        }
        // Example: a poll with reportError false gets an Error, so nothing is emitted and modeFlow
        // keeps the previous success.
        if (result is CommandResult.Success || reportError) {
            modeFlow.tryEmit(result)
        }
    }

    /**
     * Queries host, port and mountpoint in turn. Any reply other than Success, including null,
     * returns null without caching, so the next remote start tries again. Host "caster", port 2101
     * and mountpoint "MP" give "caster:2101/MP".
     */
    private suspend fun loadRemoteNtripStatusLineOnce(): String? {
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
        val line = "$host:$port/$mountpoint"
        cachedRemoteNtripStatusLine = line
        return line
    }

    /**
     * A null request result becomes an Error. The request lambda runs inside the launched
     * coroutine, so callers get the Job back before any device traffic starts.
     */
    private fun setAllSettingsPatch(request: suspend () -> CommandResult<AllSettings>?) =
        viewModelScope.launch {
            when (val patch = request() ?: CommandResult.Error("Device is not connected")) {
                is CommandResult.Success -> {
                    // Merges the patch first so collectors see the change at once, then reloads
                    // and emits the full settings. If the reload fails, the patched local copy is
                    // emitted again.
                    mergeLocalAllSettings(patch.data)
                    // A successful reload goes through applyAllSettings. That replaces the merged
                    // copy and refreshes the rate fields and their flows, which a merge alone does
                    // not.
                    when (val loaded = deviceContainer.pigoManager.getAllSettings()) {
                        is CommandResult.Success -> {
                            allSettingsFlow.tryEmit(loaded)
                            applyAllSettings(loaded.data)
                        }
                        is CommandResult.Error, null -> mergeLocalAllSettings(patch.data)
                    }
                }
                is CommandResult.Error -> {
                    // A failure leaves allSettings untouched, so collectors get the error while
                    // getAllSettings still returns the last known copy.
                    allSettingsFlow.tryEmit(CommandResult.Error(patch.message, patch.errorCode))
                }
            }
        }

    /**
     * With no base yet, the patch alone becomes the local copy. Unlike applyAllSettings, this
     * leaves the rate fields and rate flows unchanged.
     */
    internal fun mergeLocalAllSettings(patch: AllSettings) {
        val base = allSettings
        val merged = base?.mergePatch(patch) ?: patch
        allSettings = merged
        allSettingsFlow.tryEmit(CommandResult.Success(merged))
    }

    /**
     * A rate missing from the settings sets its field to 0 but emits nothing on its flow. Example:
     * staticRate 10 and rtcmRate null give staticRate 10 with an emission, and rtcmRate 0 while
     * rtcmRateFlow keeps its old value.
     */
    private fun applyAllSettings(settings: AllSettings) {
        allSettings = settings
        staticRate = settings.staticRate ?: 0
        rtcmRate = settings.rtcmRate ?: 0
        kinematicRate = settings.kinematicRate ?: 0
        settings.staticRate?.let { staticRateFlow.tryEmit(CommandResult.Success(StaticRate(it))) }
        settings.rtcmRate?.let { rtcmRateFlow.tryEmit(CommandResult.Success(StaticRate(it))) }
        settings.kinematicRate?.let { kinematicRateFlow.tryEmit(CommandResult.Success(StaticRate(it))) }
    }

    /**
     * Uses the message unless it is blank, then the code, then plain text. A blank message with
     * code "E12" gives "error: E12", and a blank message with no code gives "error".
     */
    internal fun CommandResult.Error.displayMessage(): String =
        message.takeIf { it.isNotBlank() }
            ?: errorCode?.let { "error: $it" }
            ?: "error"

    /**
     * Hands back the manager's flow itself, which may be null.
     */
    fun getStatsFlow(): MutableSharedFlow<UStats>? =
        deviceContainer.pigoManager.getSatsFlow()

    /**
     * connected falls back to success when the reply leaves it null. With connected null and
     * success true, the status shows connected.
     */
    private fun WifiConnectResult.toWifiStatus(): WifiStatus =
        WifiStatus(
            ssid = ssid,
            connected = connected ?: success,
            ip = ip,
            rssi = rssi
        )

    /**
     * result is true only for a Success reply, and then error and errorCode are left null.
     */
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
}
