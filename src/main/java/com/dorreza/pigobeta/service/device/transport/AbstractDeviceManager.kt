/*
 * Provides the shared base for device transports: it holds the connected device, a set of flows
 * that publish scan, connection, status, error and firmware state, and the abstract command
 * surface each subclass implements over its own link. Incoming bytes and run errors arrive through
 * the DeviceListener callbacks and are passed on to optional lambda hooks. The observable
 * properties scannerState and connection push each new assignment into their flows, so collectors
 * see changes without polling. Device error codes reach lastDeviceErrorFlow through two protected
 * helpers that subclasses call on raw responses or on command results.
 */
package com.dorreza.pigobeta.service.device.transport

import android.content.BroadcastReceiver
import com.dorreza.pigobeta.service.common.createEventFlow
import com.dorreza.pigobeta.service.common.createStateFlow
import com.dorreza.pigobeta.service.device.firmware.FirmwareTransferMethod
import com.dorreza.pigobeta.service.device.firmware.FirmwareUpdateState
import com.dorreza.pigobeta.service.device.models.ConnectRequest
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.properties.Delegates

/**
 * T is the concrete device type stored in device, while deviceFlow and Connection use
 * AbstractDevice and so can carry any device type.
 */
abstract class AbstractDeviceManager<T : AbstractDevice> : DeviceListener {
    var device: T? = null
    var disconnectReceiver: BroadcastReceiver? = null

    /**
     * Invoked by onNewData with each chunk the listener delivers; while it is null, incoming data
     * is dropped.
     */
    var onData: ((ByteArray) -> Unit)? = null
    /**
     * Invoked by the listener's onRunError override; while null, the exception is not passed on.
     */
    var onRunError: ((Exception) -> Unit)? = null

    // Persistent scope for device operations
    val coroutineScope = CoroutineScope(Dispatchers.IO)

    val deviceFlow = createEventFlow<List<AbstractDevice>>()

    val wifiScanFlow = createStateFlow<String>()
    val wifiStatusFlow = createStateFlow<WifiStatus>()
    val satsFlow = createStateFlow<UStats>()
    val pimuAttitudeFlow = createStateFlow<PimuAttitude>()

    enum class ScannerState {
        IDLE,
        SCANNING
    }

    val scannerFlow = createStateFlow<ScannerState>()
    /**
     * Every assignment emits the new value into scannerFlow with tryEmit. The initial IDLE is not
     * emitted by the delegate, because an observable delegate runs its callback only on
     * assignment.
     */
    var scannerState by Delegates.observable(ScannerState.IDLE) { _, _, new ->
        scannerFlow.tryEmit(new)
    }

    val snFlow = createStateFlow<String>()

    val errorFlow = createEventFlow<String>()

    /**
     * Holds the most recent device error code as a string, seeded with "0" in init and then
     * replaced only by the two protected helpers below.
     */
    val lastDeviceErrorFlow = createStateFlow<String>()

    val firmwareUpdateFlow = createStateFlow<FirmwareUpdateState>()

    enum class ConnectionState {
        IDLE,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        ERROR
    }

    data class Connection(
        val deviceType: DeviceType,
        val state: ConnectionState,
        val device: AbstractDevice?
    )

    abstract suspend fun connect(connectRequest: ConnectRequest)
    /**
     * The base implementation ignores its arguments and reports Failed through firmwareUpdateFlow
     * instead of throwing, so a transport that does not override it still gives collectors a
     * definite result.
     */
    open fun startFirmwareUpdate(
        file: File,
        slowMode: Boolean = false,
        transferMethod: FirmwareTransferMethod = FirmwareTransferMethod.EMODEM
    ) {
        firmwareUpdateFlow.tryEmit(FirmwareUpdateState.Failed("Firmware update is not supported"))
    }

    abstract fun isConnected(): Boolean

    abstract fun setConnected(connected: Boolean)

    abstract fun disconnect()

    abstract fun onConnected()

    abstract fun startScan()

    abstract fun stopScan()

    val connectionFlow = createStateFlow<Connection>()

    /**
     * Uses the same observable pattern as scannerState: each assignment emits the full Connection
     * into connectionFlow. The starting value of DEFAULT, IDLE and a null device is not emitted
     * until the first assignment.
     */
    var connection by Delegates.observable(Connection(DeviceType.DEFAULT, ConnectionState.IDLE, null)) { _, _, new ->
        connectionFlow.tryEmit(new)
    }

    //Setters
    abstract suspend fun write(byteArray: ByteArray)
    abstract suspend fun setSilentMode(enabled: Boolean): CommandResult<AllSettings>
    abstract suspend fun getPimuMode(): CommandResult<AllSettings>
    abstract suspend fun setPimuMode(mode: Int): CommandResult<AllSettings>
    abstract suspend fun setVolume(volume: Int): CommandResult<AllSettings>
    abstract suspend fun setGnssConstellations(mask: Int): CommandResult<AllSettings>
    abstract suspend fun setRtcmFormat(format: RtcmFormatSetting): CommandResult<AllSettings>
    abstract suspend fun setNmeaOutRate(rate: Int): CommandResult<AllSettings>
    abstract suspend fun setSerialPortInterface(interfaceMode: SerialPortInterfaceSetting): CommandResult<AllSettings>
    abstract suspend fun setSerialPortFunction(function: SerialPortFunctionSetting): CommandResult<AllSettings>
    abstract suspend fun setSerialPortBaud(baud: Int): CommandResult<AllSettings>
    abstract suspend fun setEvaPortFunction(function: EvaPortFunctionSetting): CommandResult<AllSettings>
    abstract suspend fun setEvaPortPolarity(polarity: PortPolaritySetting): CommandResult<AllSettings>
    abstract suspend fun setEvbPortFunction(function: EvbPortFunctionSetting): CommandResult<AllSettings>
    abstract suspend fun setEvbPortPolarity(polarity: PortPolaritySetting): CommandResult<AllSettings>
    abstract suspend fun setEvaPortDebounceUs(debounceUs: Long): CommandResult<AllSettings>
    abstract suspend fun setEvbPortDebounceUs(debounceUs: Long): CommandResult<AllSettings>
    abstract suspend fun setEvbPortPulsePeriodMs(periodMs: Long): CommandResult<AllSettings>
    abstract suspend fun setBootMode(mode: BootModeSetting): CommandResult<AllSettings>
    abstract suspend fun setK803Compat(enabled: Boolean): CommandResult<AllSettings>

    // Operational Mode Commands
    abstract suspend fun startStatic(): CommandResult<ModeResponse>
    abstract suspend fun setStaticLlh(lat: Double, lon: Double, hgt: Double): CommandResult<AllSettings>
    abstract suspend fun setStaticLat(lat: Double): CommandResult<AllSettings>
    abstract suspend fun setStaticLon(lon: Double): CommandResult<AllSettings>
    abstract suspend fun setStaticHgt(hgt: Double): CommandResult<AllSettings>
    abstract suspend fun setStaticAntH(antH: Double): CommandResult<AllSettings>
    abstract suspend fun setStaticFix(fix: String): CommandResult<AllSettings>
    abstract suspend fun setStaticRate(rate: Int): CommandResult<StaticRate>
    abstract suspend fun startNtrip(): CommandResult<ModeResponse>
    abstract suspend fun startNtripSta(): CommandResult<ModeResponse>
    abstract suspend fun startNtripStaRemote(): CommandResult<ModeResponse>
    abstract suspend fun startServer(): CommandResult<ModeResponse>
    abstract suspend fun startKinematic(): CommandResult<ModeResponse>

    // Radio Commands
    abstract suspend fun startRadioTransmit(): CommandResult<ModeResponse>
    abstract suspend fun startRadioReceive(id: String): CommandResult<ModeResponse>
    abstract suspend fun startRadioReceive(): CommandResult<ModeResponse>

    // Mode Control Commands
    abstract suspend fun getModeState(): CommandResult<ModeState>
    abstract suspend fun setDefaultMode(): CommandResult<ModeResponse>

    abstract suspend fun startPimuTestMode(): CommandResult<ModeResponse>
    abstract suspend fun enterWifiStaTestMode(): CommandResult<ModeState>

    // Network Commands
    abstract suspend fun getDeviceIp(): CommandResult<DeviceIp>
    abstract suspend fun setWifiStaSsid(ssid: String): CommandResult<AllSettings>
    abstract suspend fun setWifiStaPsk(psk: String): CommandResult<AllSettings>
    abstract suspend fun setWifiPower(power: Int): CommandResult<AllSettings>
    abstract suspend fun setWifiChannel(channel: Int): CommandResult<AllSettings>

    // Configuration Reading Commands
    abstract suspend fun getAllSettings(): CommandResult<AllSettings>
    abstract suspend fun getVolume(): CommandResult<AllSettings>
    abstract suspend fun getRtcmFormat(): CommandResult<AllSettings>
    abstract suspend fun getSilentMode(): CommandResult<AllSettings>

    abstract suspend fun getNtripHost(): CommandResult<String>
    abstract suspend fun getNtripPort(): CommandResult<Int>
    abstract suspend fun getNtripMountpoint(): CommandResult<String>

    abstract suspend fun getStaticLlh(): CommandResult<AllSettings>
    abstract suspend fun getStaticRate(): CommandResult<StaticRate>

    abstract suspend fun getRtcmRate(): CommandResult<StaticRate>
    abstract suspend fun setRtcmRate(rate: Int): CommandResult<StaticRate>

    abstract suspend fun getKinematicRate(): CommandResult<StaticRate>
    abstract suspend fun setKinematicRate(rate: Int): CommandResult<StaticRate>

    abstract suspend fun getDeviceInfo(): CommandResult<DeviceInfo>
    abstract suspend fun getWifiStatus(): CommandResult<WifiStatus>
    abstract suspend fun scanNetcastTransmitters(): CommandResult<List<NetcastTransmitter>>
    abstract suspend fun scanWifi(): CommandResult<List<WifiScanResult>>
    abstract suspend fun connectWifi(ssid: String, password: String): CommandResult<WifiConnectResult>

    /**
     * Parses the raw response text with BleCommandParser. Only a non-null code replaces the stored
     * error, so a response without a code leaves the previous value in place.
     */
    protected fun recordDeviceErrorFromResponse(response: String) {
        val errorCode = BleCommandParser.extractDeviceErrorCode(response)
        if (errorCode != null) {
            lastDeviceErrorFlow.tryEmit(errorCode)
        }
    }

    /**
     * Returns the same result it receives, so a subclass can wrap a command's return expression
     * with it. Only an Error that carries a non-null errorCode updates lastDeviceErrorFlow. A
     * success does not reset the flow to "0", so the last error stays visible until another code
     * arrives.
     */
    protected fun <T> trackCommandResult(result: CommandResult<T>): CommandResult<T> {
        if (result is CommandResult.Error) {
            result.errorCode?.let { lastDeviceErrorFlow.tryEmit(it) }
        }
        return result
    }

    /**
     * Overrides the DeviceListener callback and forwards the data unchanged to the onData hook, if
     * one is set.
     */
    override fun onNewData(data: ByteArray) {
        onData?.invoke(data)
    }

    /**
     * Overrides the DeviceListener callback. The property of the same name is a separate member
     * from this function, so this call invokes the stored lambda rather than recursing.
     */
    override fun onRunError(e: Exception) {
        onRunError?.invoke(e)
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order. Because this block
     * comes last, both flows already exist when it seeds them with "0" and Idle.
     */
    init {
        lastDeviceErrorFlow.tryEmit("0")
        firmwareUpdateFlow.tryEmit(FirmwareUpdateState.Idle)
    }
}
