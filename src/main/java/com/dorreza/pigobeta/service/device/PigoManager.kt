/*
 * Acts as a single front for whichever device transport manager is active: it holds one
 * AbstractDeviceManager, forwards commands to it, and republishes its flows through flows of its
 * own so that observers do not need to resubscribe when the manager changes. setMode must run
 * first. It builds a BleDeviceManager for BLE and starts the relay job, and until a manager exists
 * every forwarding call simply returns null. connect publishes CONNECTING, starts the manager's
 * connection, and then mirrors each state from connectionFlow into vdDeviceFlow as a new
 * PigoDevice. disconnect and internalDisconnect both clear serialNumber and publish DISCONNECTED.
 * Firmware update progress reaches callers only through firmwareUpdateFlow.
 */
package com.dorreza.pigobeta.service.device

import android.app.Application
import com.dorreza.pigobeta.service.common.createEventFlow
import com.dorreza.pigobeta.service.common.createStateFlow
import com.dorreza.pigobeta.service.device.firmware.FirmwareTransferMethod
import com.dorreza.pigobeta.service.device.firmware.FirmwareUpdateState
import com.dorreza.pigobeta.service.device.models.ConnectRequest
import com.dorreza.pigobeta.service.device.models.PigoDevice
import com.dorreza.pigobeta.service.device.transport.AbstractDevice
import com.dorreza.pigobeta.service.device.transport.AbstractDeviceManager
import com.dorreza.pigobeta.service.device.transport.BleDeviceManager
import com.dorreza.pigobeta.service.device.transport.BootModeSetting
import com.dorreza.pigobeta.service.device.transport.DeviceType
import com.dorreza.pigobeta.service.device.transport.EvaPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.EvbPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.PortPolaritySetting
import com.dorreza.pigobeta.service.device.transport.RtcmFormatSetting
import com.dorreza.pigobeta.service.device.transport.SerialPortFunctionSetting
import com.dorreza.pigobeta.service.device.transport.SerialPortInterfaceSetting
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PigoManager @Inject constructor(
    private val application: Application
) {
    /**
     * Filled in by the snFlow relay started in setMode and cleared on either kind of disconnect.
     * connect stamps it into every PigoDevice it emits, using "" while it is still null.
     */
    var serialNumber: String? = null
        private set
    private var fwVersion: String? = null
    private var isPPPOn: Boolean = false
    /**
     * Used as the type of every PigoDevice built here, so it should be set through setMode before
     * connect runs.
     */
    internal var deviceType = DeviceType.DEFAULT
    internal var piGoDevice: PigoDevice? = null
    internal var deviceManager: AbstractDeviceManager<out AbstractDevice>? = null

    /**
     * Creates a DISCONNECTED placeholder with empty strings but does not emit it, so vdDeviceFlow
     * has no value until connect or a disconnect emits one.
     */
    fun init() {
        piGoDevice = PigoDevice("", AbstractDeviceManager.ConnectionState.DISCONNECTED, deviceType, "", false)
    }

    // Only forwarded to the active device manager
    var onData: ((ByteArray) -> Unit)? = null
        set(value) {
            // The value is kept in the field so that setMode can hand it to a manager created
            // later. The line below also applies it to the manager that exists now, if any.
            field = value
            deviceManager?.onData = value
        }

    // Only forwarded to the active device manager
    var onError: ((Exception) -> Unit)? = null
        set(value) {
            // connect replaces the manager's onRunError with its own handler, so a callback set
            // here before connect stops reaching the manager afterwards. Setting it again after
            // connect overrides that handler.
            field = value
            deviceManager?.onRunError = value
        }

    private var connectJob: Job? = null

    /**
     * Reports false when no manager has been created yet.
     */
    fun isConnected() = deviceManager?.isConnected() ?: false

    /**
     * Parent job of all the relay coroutines. Cancelling it stops every relay at once.
     */
    var flowJob: Job? = null

    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Cancels the connection mirror first so that states from the old manager cannot be written
     * after the switch. For types other than BLE, the current manager, if there is one, is kept
     * unchanged.
     */
    fun setMode(deviceType: DeviceType) {
        connectJob?.cancel()
        connectJob = null
        if (deviceType == DeviceType.BLE) {
            // The old manager is disconnected before it is replaced, so its link does not stay
            // open with nothing referencing it.
            deviceManager?.disconnect()
            deviceManager = BleDeviceManager(application)

            // Copies the callbacks stored earlier, because the property setters only reach the
            // manager that existed at the moment they were called.
            deviceManager?.onData = onData
            deviceManager?.onRunError = onError
        }
        this.deviceType = deviceType

        // The old relays are cancelled so that two managers never feed the same flows at the same
        // time.
        flowJob?.cancel()

        // Relay the active manager's flows into this manager's flows
        flowJob = coroutineScope.launch {
            // Each child reads deviceManager when it starts, after the assignment above. If no
            // manager exists, the child ends at once without collecting anything.
            launch { deviceManager?.deviceFlow?.collect { deviceFlow.emit(it) } }
            launch { deviceManager?.scannerFlow?.collect { scannerFlow.emit(it) } }
            launch {
                deviceManager?.snFlow?.collect {
                    // serialNumber is written before the value is re-emitted, so a collector of
                    // snFlow already sees the matching serialNumber.
                    serialNumber = it
                    snFlow.emit(it)
                }
            }
            launch { deviceManager?.errorFlow?.collect { errorFlow.emit(it) } }
            launch { deviceManager?.lastDeviceErrorFlow?.collect { lastDeviceErrorFlow.emit(it) } }
            launch { deviceManager?.firmwareUpdateFlow?.collect { firmwareUpdateFlow.emit(it) } }
        }

    }


    val deviceFlow = createEventFlow<List<AbstractDevice>>()
    fun getConnectionFlow() = vdDeviceFlow
    /**
     * This returns the current manager's flow directly rather than a relayed one, so a caller has
     * to fetch it again after setMode changes the manager.
     */
    fun getStatsFlow() = deviceManager?.satsFlow

    val scannerFlow = createStateFlow<AbstractDeviceManager.ScannerState>()
    val snFlow = createStateFlow<String>()
    val errorFlow = createEventFlow<String?>()
    /**
     * Starts with "0" so that collectors receive a value before any relayed one arrives.
     */
    val lastDeviceErrorFlow = createStateFlow<String>().apply { tryEmit("0") }
    val firmwareUpdateFlow = createStateFlow<FirmwareUpdateState>().apply {
        tryEmit(FirmwareUpdateState.Idle)
    }

    /**
     * Every forwarding method below returns null when no manager is set, and otherwise passes
     * through the manager's result unchanged.
     */
    suspend fun scanWifi() = deviceManager?.scanWifi()
    suspend fun enterWifiStaTestMode() = deviceManager?.enterWifiStaTestMode()
    suspend fun connectWifi(ssid: String, password: String) =
        deviceManager?.connectWifi(ssid, password)

    suspend fun scanNetcastTransmitters() = deviceManager?.scanNetcastTransmitters()

    suspend fun getDeviceInfo() = deviceManager?.getDeviceInfo()
    suspend fun getAllSettings() = deviceManager?.getAllSettings()
    suspend fun getSilentMode() = deviceManager?.getSilentMode()
    suspend fun setSilentMode(enabled: Boolean) = deviceManager?.setSilentMode(enabled)
    suspend fun getVolume() = deviceManager?.getVolume()
    suspend fun setVolume(volume: Int) = deviceManager?.setVolume(volume)
    suspend fun getPimuMode() = deviceManager?.getPimuMode()
    suspend fun setPimuMode(mode: Int) = deviceManager?.setPimuMode(mode)
    suspend fun getRtcmFormat() = deviceManager?.getRtcmFormat()
    suspend fun setRtcmFormat(format: RtcmFormatSetting) = deviceManager?.setRtcmFormat(format)
    suspend fun getStaticLlh() = deviceManager?.getStaticLlh()
    suspend fun setStaticLlh(lat: Double, lon: Double, hgt: Double) =
        deviceManager?.setStaticLlh(lat, lon, hgt)
    suspend fun getNtripHost() = deviceManager?.getNtripHost()
    suspend fun getNtripPort() = deviceManager?.getNtripPort()
    suspend fun getNtripMountpoint() = deviceManager?.getNtripMountpoint()
    suspend fun setK803Compat(enabled: Boolean) = deviceManager?.setK803Compat(enabled)
    suspend fun setGnssConstellations(mask: Int) = deviceManager?.setGnssConstellations(mask)
    suspend fun setWifiChannel(channel: Int) = deviceManager?.setWifiChannel(channel)
    suspend fun setWifiPower(power: Int) = deviceManager?.setWifiPower(power)
    suspend fun setWifiStaSsid(ssid: String) = deviceManager?.setWifiStaSsid(ssid)
    suspend fun setWifiStaPsk(psk: String) = deviceManager?.setWifiStaPsk(psk)
    suspend fun setBootMode(mode: BootModeSetting) = deviceManager?.setBootMode(mode)
    suspend fun setStaticFix(fix: String) = deviceManager?.setStaticFix(fix)
    suspend fun setStaticLat(lat: Double) = deviceManager?.setStaticLat(lat)
    suspend fun setStaticLon(lon: Double) = deviceManager?.setStaticLon(lon)
    suspend fun setStaticHgt(hgt: Double) = deviceManager?.setStaticHgt(hgt)
    suspend fun setStaticAntH(antH: Double) = deviceManager?.setStaticAntH(antH)
    suspend fun setSerialPortFunction(function: SerialPortFunctionSetting) =
        deviceManager?.setSerialPortFunction(function)
    suspend fun setSerialPortInterface(interfaceMode: SerialPortInterfaceSetting) =
        deviceManager?.setSerialPortInterface(interfaceMode)
    suspend fun setSerialPortBaud(baud: Int) = deviceManager?.setSerialPortBaud(baud)
    suspend fun setNmeaOutRate(rate: Int) = deviceManager?.setNmeaOutRate(rate)
    suspend fun setEvaPortFunction(function: EvaPortFunctionSetting) =
        deviceManager?.setEvaPortFunction(function)
    suspend fun setEvaPortPolarity(polarity: PortPolaritySetting) =
        deviceManager?.setEvaPortPolarity(polarity)
    suspend fun setEvaPortDebounceUs(debounceUs: Long) = deviceManager?.setEvaPortDebounceUs(debounceUs)
    suspend fun setEvbPortFunction(function: EvbPortFunctionSetting) =
        deviceManager?.setEvbPortFunction(function)
    suspend fun setEvbPortPolarity(polarity: PortPolaritySetting) =
        deviceManager?.setEvbPortPolarity(polarity)
    suspend fun setEvbPortDebounceUs(debounceUs: Long) = deviceManager?.setEvbPortDebounceUs(debounceUs)
    suspend fun setEvbPortPulsePeriodMs(periodMs: Long) = deviceManager?.setEvbPortPulsePeriodMs(periodMs)
    suspend fun getStaticRate() = deviceManager?.getStaticRate()
    suspend fun getMode() = deviceManager?.getModeState()
    suspend fun setStaticRate(rate: Int) = deviceManager?.setStaticRate(rate)
    suspend fun getKinematicRate() = deviceManager?.getKinematicRate()
    suspend fun setKinematicRate(rate: Int) = deviceManager?.setKinematicRate(rate)
    suspend fun getRtcmRate() = deviceManager?.getRtcmRate()
    suspend fun setRtcmRate(rate: Int) = deviceManager?.setRtcmRate(rate)
    suspend fun startStatic() = deviceManager?.startStatic()
    suspend fun startPimuTestMode() = deviceManager?.startPimuTestMode()
    fun getPimuAttitudeFlow() = deviceManager?.pimuAttitudeFlow
    suspend fun startKinematic() = deviceManager?.startKinematic()
    suspend fun startServer() = deviceManager?.startServer()
    suspend fun startNtrip() = deviceManager?.startNtrip()
    suspend fun startNtripSta() = deviceManager?.startNtripSta()
    suspend fun startNtripStaRemote() = deviceManager?.startNtripStaRemote()
    suspend fun startRadioTransmit() = deviceManager?.startRadioTransmit()
    suspend fun startRadioReceive() = deviceManager?.startRadioReceive()
    suspend fun startRadioReceive(id: String) = deviceManager?.startRadioReceive(id)
    suspend fun setDefaultMode() = deviceManager?.setDefaultMode()
    suspend fun getDeviceIp() = deviceManager?.getDeviceIp()
    suspend fun getWifiStatus() = deviceManager?.getWifiStatus()
    fun getWifiScanFlow() = deviceManager?.wifiScanFlow
    fun getWifiStatusFlow() = deviceManager?.wifiStatusFlow

    /**
     * Returns null unless the active manager is a BleDeviceManager, even when some other manager
     * type is set.
     */
    fun getSatsFlow() = (deviceManager as? BleDeviceManager)?.satsFlow

    fun startScan() = deviceManager?.startScan()

    fun stopScan() = deviceManager?.stopScan()
    /**
     * Carries the PigoDevice snapshots that connect and the disconnect methods build. It is
     * exposed through getConnectionFlow.
     */
    internal val vdDeviceFlow = createStateFlow<PigoDevice>()

    suspend fun connect(abstractDevice: AbstractDevice) {
        // Only the previous mirror is cancelled here. connectJob itself is replaced further down,
        // after the manager has been asked to connect.
        connectJob?.cancel()
        piGoDevice = PigoDevice("", AbstractDeviceManager.ConnectionState.CONNECTING, deviceType, "", false)
        piGoDevice?.let { vdDeviceFlow.tryEmit(it) }

        // A runtime error from the manager is published on errorFlow with its message, or its
        // toString when the message is null, and the state is then reset through
        // internalDisconnect.
        deviceManager?.onRunError = { error ->
            errorFlow.tryEmit(error.message ?: error.toString())
            internalDisconnect()
        }

        deviceManager?.connect(
            ConnectRequest(
                deviceType,
                abstractDevice
            )
        )
        // Mirror the manager's connection state into the device flow
        connectJob = coroutineScope.launch {
            deviceManager?.connectionFlow?.collect { state ->
                piGoDevice = PigoDevice(serialNumber ?: "", state.state, deviceType, "", false)
                piGoDevice?.let { vdDeviceFlow.emit(it) }
            }
        }
    }


    /**
     * Only the local state and vdDeviceFlow change here. connectJob keeps collecting, so a later
     * state from the manager's connectionFlow will replace this DISCONNECTED snapshot.
     */
    internal fun internalDisconnect() {
        serialNumber = null
        piGoDevice = PigoDevice(serialNumber ?: "", AbstractDeviceManager.ConnectionState.DISCONNECTED, deviceType, "", false)
        piGoDevice?.let { vdDeviceFlow.tryEmit(it) }
    }

    fun disconnect() {
        // The mirror is cancelled before DISCONNECTED is emitted, so a late connection state
        // cannot overwrite it.
        connectJob?.cancel()
        connectJob = null

        serialNumber = null
        piGoDevice = PigoDevice(serialNumber ?: "", AbstractDeviceManager.ConnectionState.DISCONNECTED, deviceType, "", false)
        piGoDevice?.let { vdDeviceFlow.tryEmit(it) }
        // The manager is told to disconnect last, after the local state is already cleared and
        // published.
        deviceManager?.disconnect()
    }

    suspend fun write(byteArray: ByteArray) = deviceManager?.write(byteArray)

    fun startFirmwareUpdate(
        file: File,
        slowMode: Boolean,
        transferMethod: FirmwareTransferMethod = FirmwareTransferMethod.EMODEM
    ) {
        // A local copy lets the null check and the call below see the same manager, even if
        // setMode replaces the property in between.
        val manager = deviceManager
        if (manager == null) {
            // With no manager, the failure is reported through firmwareUpdateFlow instead of being
            // thrown, so callers only need to watch that flow.
            firmwareUpdateFlow.tryEmit(FirmwareUpdateState.Failed("BLE device is not connected"))
            return
        }
        manager.startFirmwareUpdate(file, slowMode, transferMethod)
    }
}
