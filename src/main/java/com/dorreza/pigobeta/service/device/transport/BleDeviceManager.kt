/*
 * Runs the app's Bluetooth LE link to the receiver: scanning, one GATT connection, command traffic
 * and unsolicited status lines. A connect goes connectGatt, then the connected callback asks for a
 * larger MTU, the MTU answer starts service discovery, and a successful discovery launches
 * ServicesDiscoveredBlock. Each typed command runs through client, dispatcher and gattWriter, and
 * each result is wrapped by trackCommandResult. While otaGattTransport is set, it sees
 * characteristic writes, descriptor writes and notifications first, and it keeps any event it
 * claims. Every teardown path ends in closeLink, which acts only for the GATT object that is
 * current.
 */
package com.dorreza.pigobeta.service.device.transport

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import com.dorreza.pigobeta.service.device.firmware.BleFirmwareUpdater
import com.dorreza.pigobeta.service.device.firmware.FirmwareTransferMethod
import com.dorreza.pigobeta.service.device.firmware.FirmwareUpdateState
import com.dorreza.pigobeta.service.device.firmware.NordicFirmwareUpdater
import com.dorreza.pigobeta.service.device.firmware.OtaGattTransport
import com.dorreza.pigobeta.service.device.models.ConnectRequest
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * BLE transport: scans with the platform scanner, holds one GATT link, sends every command through
 * PigoCommandClient -> BleCommandDispatcher -> BleGattWriter and routes notifications to the
 * dispatcher and the URC parsers.
 */
@SuppressLint("MissingPermission")
class BleDeviceManager(val application: Application) : AbstractDeviceManager<BleDevice>() {

    /**
     * The command service UUIDs are not in the first commit: these were chosen for this app, and
     * the receiver stand-in in stubs/ offers the same.
     */
    val SERVICE_UUID: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")

    companion object {
        val COMMAND_CHARACTERISTIC_UUID: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        // onNotification drops any notification from a characteristic with a different UUID,
        // unless otaGattTransport has already claimed it.
        val NOTIFY_CHARACTERISTIC_UUID: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
        val NOTIFY_DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        // 512-byte OTA packets plus the 3-byte ATT header.
        private const val REQUESTED_MTU = 517
        // Upper bound that disconnectGattForNordicDfu waits for the disconnect callback; when it
        // runs out, the link is closed anyway.
        private const val DFU_DISCONNECT_TIMEOUT_MS = 5_000L
    }

    /**
     * closeLink resets both characteristics to null. gattWriter reads commandCharacteristic
     * through a lambda at each write, so it never keeps one from an old link.
     */
    var notifyCharacteristic: BluetoothGattCharacteristic? = null
    var commandCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * closeLink calls onDisconnected on it when the link goes, so an update in progress learns the
     * link is gone.
     */
    internal var firmwareUpdater: BleFirmwareUpdater? = null
    var firmwareUpdaterJob: Job? = null
    /**
     * Its onCharacteristicWrite and onCharacteristicChanged return true for events they consume;
     * those events then skip gattWriter and the command path.
     */
    internal var otaGattTransport: OtaGattTransport? = null
    var nordicFirmwareUpdater: NordicFirmwareUpdater? = null

    /**
     * Set from GATT binder callbacks and read from coroutines, so it is volatile. Whether this
     * field still holds a given object decides whether closeLink does anything.
     */
    @Volatile
    private var gatt: BluetoothGatt? = null
    @Volatile
    private var connected = false
    /**
     * Assigned only by disconnectGattForNordicDfu and completed by closeLink. Completing it again
     * after later disconnects has no effect.
     */
    private var disconnected: CompletableDeferred<Unit>? = null
    /**
     * Keyed by device address, so repeated advertisements replace the entry and keep its
     * first-seen position. Results for A, B, then A again emit [A, B], with A carrying its newest
     * rssi.
     */
    private val scanResults = LinkedHashMap<String, BleDevice>()

    /**
     * The lambdas let the writer read the current gatt and command characteristic at each write,
     * not the values at construction time.
     */
    private val gattWriter = BleGattWriter(BleAccessController(), { gatt }, { commandCharacteristic })
    /**
     * The dispatcher gets MULTIPART_RESPONSE_TIMEOUT_MS from the base class. closeLink resets it,
     * and onNotification passes non-URC text to it.
     */
    private val dispatcher = BleCommandDispatcher(
        coroutineScope,
        CommandDispatcherFunction(gattWriter),
        MULTIPART_RESPONSE_TIMEOUT_MS
    )
    private val client = PigoCommandClient(dispatcher)

    /**
     * Asked again on every access. The adapter, and with it the scanner, can be null on a device
     * without Bluetooth, which startScan reports.
     */
    private val scanner
        get() = (application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
            .adapter?.bluetoothLeScanner

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Each result emits the whole list again, so collectors always get a full snapshot,
            // never a delta.
            scanResults[result.device.address] = BleDevice(result.device, result.rssi)
            deviceFlow.tryEmit(scanResults.values.toList())
        }

        override fun onScanFailed(errorCode: Int) {
            // A failed scan returns the state to IDLE so the UI can start a new scan, and the
            // error code goes to errorFlow.
            scannerState = ScannerState.IDLE
            errorFlow.tryEmit("BLE scan failed: $errorCode")
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The link is kept only once it is up. MTU negotiation comes before any service
                // discovery.
                this@BleDeviceManager.gatt = gatt
                // Service discovery follows the MTU answer, so the OTA transfer has its packet size.
                gatt.requestMtu(REQUESTED_MTU)
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onLinkLost(gatt)
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            // Discovery goes ahead whatever status the MTU exchange returns, so a refused MTU
            // still leads to a usable link at the default size.
            gatt.discoverServices()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // A failed discovery reports an error but leaves the GATT link open. connected stays
            // false, so a later drop is recorded as ERROR.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onRunError(Exception("Service discovery failed: $status"))
                return
            }
            // The post-discovery setup runs as a coroutine on coroutineScope, not inline in the
            // GATT callback.
            coroutineScope.launch(block = ServicesDiscoveredBlock(gatt, this@BleDeviceManager))
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // OTA writes are claimed here first. Without this check, their completions would reach
            // gattWriter as if they were command writes.
            if (otaGattTransport?.onCharacteristicWrite(characteristic, status) == true) return
            gattWriter.onCharacteristicWrite(characteristic, status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // Descriptor write results go only to the OTA transport; gattWriter never sees them.
            otaGattTransport?.onDescriptorWrite(descriptor, status)
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            // Newer Android versions pass the value in. The deprecated overload below reads it
            // from the characteristic and drops a null value, so both end up in onNotification.
            onNotification(characteristic, value)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            onNotification(characteristic, characteristic.value ?: return)
        }
    }

    /**
     * No filters are set, so every advertising device shows up. The old list is cleared first, so
     * devices from an earlier scan do not stay.
     */
    override fun startScan() {
        val scanner = scanner
        if (scanner == null) {
            errorFlow.tryEmit("Bluetooth is not available")
            return
        }
        scanResults.clear()
        scannerState = ScannerState.SCANNING
        scanner.startScan(scanCallback)
    }

    override fun stopScan() {
        scanner?.stopScan(scanCallback)
        scannerState = ScannerState.IDLE
    }

    override suspend fun connect(connectRequest: ConnectRequest) {
        // Anything that is not a BleDevice with a BluetoothDevice ends in ERROR without a connect
        // attempt.
        val bleDevice = connectRequest.device as? BleDevice
        val bluetoothDevice = bleDevice?.bluetoothDevice
        if (bluetoothDevice == null) {
            connection = Connection(DeviceType.BLE, ConnectionState.ERROR, bleDevice)
            onRunError(IllegalArgumentException("Not a BLE device"))
            return
        }
        device = bleDevice
        connection = Connection(DeviceType.BLE, ConnectionState.CONNECTING, bleDevice)
        // gatt is set here, before any callback, so a connect that fails before STATE_CONNECTED
        // still matches in closeLink and ends as ERROR. autoConnect is false, which makes this a
        // direct, one-time attempt.
        gatt = bluetoothDevice.connectGatt(application, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    override fun isConnected(): Boolean = connected

    override fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    /**
     * connected stays false until this runs. onLinkLost reads it to tell a failed connect from a
     * dropped link.
     */
    override fun onConnected() {
        setConnected(true)
        connection = Connection(DeviceType.BLE, ConnectionState.CONNECTED, device)
    }

    /**
     * Closes at once without waiting for the disconnect callback. closeLink sets gatt to null
     * first, so when that callback arrives it fails the identity check and does nothing.
     */
    override fun disconnect() {
        val current = gatt ?: return
        current.disconnect()
        closeLink(current, ConnectionState.DISCONNECTED)
    }

    /**
     * Releases the link so the Nordic DFU service can connect to the device itself.
     */
    suspend fun disconnectGattForNordicDfu() {
        val current = gatt ?: return
        // The deferred is published before disconnect() is called, so a disconnect callback that
        // comes at once still finds it and completes it.
        val done = CompletableDeferred<Unit>().also { disconnected = it }
        current.disconnect()
        // This returns null after 5 s if no disconnect callback came. If the callback did come,
        // closeLink has already run, and the call below returns at its identity check.
        withTimeoutOrNull(DFU_DISCONNECT_TIMEOUT_MS, DisconnectAwaitBlock(done))
        closeLink(current, ConnectionState.DISCONNECTED)
    }

    private fun onLinkLost(lost: BluetoothGatt) {
        // A link that never came up is a failed connect; one that was up has been dropped.
        closeLink(lost, if (connected) ConnectionState.DISCONNECTED else ConnectionState.ERROR)
    }

    private fun closeLink(closed: BluetoothGatt, state: ConnectionState) {
        // Callbacks from an earlier or already closed GATT object end here. That makes closeLink
        // safe to call from both disconnect() and the later callback.
        if (gatt !== closed) return
        gatt = null
        setConnected(false)
        // The writer, dispatcher and firmware updater are reset before the link is closed. The
        // test expects a command sent after a drop to come back as CommandResult.Error.
        gattWriter.onDisconnected()
        dispatcher.reset()
        firmwareUpdater?.onDisconnected()
        disconnected?.complete(Unit)
        closed.close()
        notifyCharacteristic = null
        commandCharacteristic = null
        // connection is published last, so observers see DISCONNECTED or ERROR only after the
        // fields above are cleared.
        connection = Connection(DeviceType.BLE, state, device)
    }

    private fun onNotification(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        // OTA transport traffic is consumed here, so onNewData never sees it.
        if (otaGattTransport?.onCharacteristicChanged(characteristic, value) == true) return
        if (characteristic.uuid != NOTIFY_CHARACTERISTIC_UUID) return
        onNewData(value)
        val text = String(value, Charsets.UTF_8)
        // A line with a commandless prefix is unsolicited. It goes to the flows and never reaches
        // the dispatcher, so it cannot be taken as the reply to a pending command.
        val urcPrefix = BleCommandParser.getCommandlessPrefix(text)
        if (urcPrefix != null) {
            onUrc(urcPrefix, text)
            return
        }
        // Any device error in a reply is recorded before the dispatcher completes the command. The
        // test reads it back from lastDeviceErrorFlow.
        recordDeviceErrorFromResponse(text)
        dispatcher.onResponse(text, BleCommandParser.getCommandPrefix(text))
    }

    private fun onUrc(prefix: String, text: String) {
        when (prefix) {
            "+WFISTS" -> BleCommandParser.parseWifiStatusUrc(text)?.let { wifiStatusFlow.tryEmit(it) }
            "+IMUTST" -> BleCommandParser.parsePimuAttitudeUrc(text)?.let { pimuAttitudeFlow.tryEmit(it) }
            "+PALERT" -> BleCommandParser.parsePersistentAlertUrc(text)?.let { satsFlow.tryEmit(it) }
            "+UPDSTS" -> BleCommandParser.parseUpdateStatusUrc(text)?.let {
                // The device reports a percentage, and the flow carries a fraction. For example,
                // pct 40 becomes 0.4f. A line that fails to parse emits nothing, here and in every
                // branch of the when.
                firmwareUpdateFlow.tryEmit(FirmwareUpdateState.DeviceProgress(it.step, it.pct / 100f, it.ok))
            }
            else -> BleCommandParser.parseStatusUrcNotification(text)?.let { satsFlow.tryEmit(it) }
        }
    }

    override fun startFirmwareUpdate(file: File, slowMode: Boolean, transferMethod: FirmwareTransferMethod) {
        val bluetoothDevice = device?.bluetoothDevice
        // The Nordic DFU path does not check gatt, and it passes a null address and name when no
        // device is selected. The DFU service makes its own connection.
        if (transferMethod == FirmwareTransferMethod.NORDIC_DFU) {
            coroutineScope.launch {
                startNordicFirmwareUpdate(file, bluetoothDevice?.address, bluetoothDevice?.name)
            }
            return
        }
        // The link is captured here, so the update works on the connection that existed when it
        // started.
        val current = gatt
        if (current == null) {
            firmwareUpdateFlow.tryEmit(FirmwareUpdateState.Failed("BLE device is not connected"))
            return
        }
        coroutineScope.launch {
            try {
                gattWriter.withExclusiveFirmwareAccess(
                    CancelPendingReference(dispatcher),
                    EmodemUpdateBlock(this@BleDeviceManager, current, file, slowMode)
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled scope is not reported as a failed
                // update. Every other exception becomes Failed, with a fixed message when it has
                // none.
                throw e
            } catch (e: Exception) {
                firmwareUpdateFlow.tryEmit(FirmwareUpdateState.Failed(e.message ?: "Firmware update failed"))
            }
        }
    }

    /**
     * A failed write is reported on errorFlow and is not thrown to the caller. Only cancellation
     * propagates.
     */
    override suspend fun write(byteArray: ByteArray) {
        try {
            gattWriter.writeNormal(byteArray)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorFlow.tryEmit(e.message ?: "BLE write failed")
        }
    }

    override suspend fun getDeviceInfo(): CommandResult<DeviceInfo> =
        trackCommandResult(client.getDeviceInfo()).also { result ->
            if (result is CommandResult.Success) result.data.serialNumber?.let { snFlow.tryEmit(it) }
        }

    /**
     * The commands below add nothing to the client call and the tracking wrapper; only
     * getDeviceInfo above has a side effect.
     */
    override suspend fun setSilentMode(enabled: Boolean) = trackCommandResult(client.setSilentMode(enabled))
    override suspend fun getPimuMode() = trackCommandResult(client.getPimuMode())
    override suspend fun setPimuMode(mode: Int) = trackCommandResult(client.setPimuMode(mode))
    override suspend fun setVolume(volume: Int) = trackCommandResult(client.setVolume(volume))
    override suspend fun setGnssConstellations(mask: Int) = trackCommandResult(client.setGnssConstellations(mask))
    override suspend fun setRtcmFormat(format: RtcmFormatSetting) = trackCommandResult(client.setRtcmFormat(format))
    override suspend fun setNmeaOutRate(rate: Int) = trackCommandResult(client.setNmeaOutRate(rate))
    override suspend fun setSerialPortInterface(interfaceMode: SerialPortInterfaceSetting) =
        trackCommandResult(client.setSerialPortInterface(interfaceMode))
    override suspend fun setSerialPortFunction(function: SerialPortFunctionSetting) =
        trackCommandResult(client.setSerialPortFunction(function))
    override suspend fun setSerialPortBaud(baud: Int) = trackCommandResult(client.setSerialPortBaud(baud))
    override suspend fun setEvaPortFunction(function: EvaPortFunctionSetting) =
        trackCommandResult(client.setEvaPortFunction(function))
    override suspend fun setEvaPortPolarity(polarity: PortPolaritySetting) =
        trackCommandResult(client.setEvaPortPolarity(polarity))
    override suspend fun setEvbPortFunction(function: EvbPortFunctionSetting) =
        trackCommandResult(client.setEvbPortFunction(function))
    override suspend fun setEvbPortPolarity(polarity: PortPolaritySetting) =
        trackCommandResult(client.setEvbPortPolarity(polarity))
    override suspend fun setEvaPortDebounceUs(debounceUs: Long) = trackCommandResult(client.setEvaPortDebounceUs(debounceUs))
    override suspend fun setEvbPortDebounceUs(debounceUs: Long) = trackCommandResult(client.setEvbPortDebounceUs(debounceUs))
    override suspend fun setEvbPortPulsePeriodMs(periodMs: Long) = trackCommandResult(client.setEvbPortPulsePeriodMs(periodMs))
    override suspend fun setBootMode(mode: BootModeSetting) = trackCommandResult(client.setBootMode(mode))
    override suspend fun setK803Compat(enabled: Boolean) = trackCommandResult(client.setK803Compat(enabled))
    override suspend fun startStatic() = trackCommandResult(client.startStatic())
    override suspend fun setStaticLlh(lat: Double, lon: Double, hgt: Double) = trackCommandResult(client.setStaticLlh(lat, lon, hgt))
    override suspend fun setStaticLat(lat: Double) = trackCommandResult(client.setStaticLat(lat))
    override suspend fun setStaticLon(lon: Double) = trackCommandResult(client.setStaticLon(lon))
    override suspend fun setStaticHgt(hgt: Double) = trackCommandResult(client.setStaticHgt(hgt))
    override suspend fun setStaticAntH(antH: Double) = trackCommandResult(client.setStaticAntH(antH))
    override suspend fun setStaticFix(fix: String) = trackCommandResult(client.setStaticFix(fix))
    override suspend fun setStaticRate(rate: Int) = trackCommandResult(client.setStaticRate(rate))
    override suspend fun startNtrip() = trackCommandResult(client.startNtrip())
    override suspend fun startNtripSta() = trackCommandResult(client.startNtripSta())
    override suspend fun startNtripStaRemote() = trackCommandResult(client.startNtripStaRemote())
    override suspend fun startServer() = trackCommandResult(client.startServer())
    override suspend fun startKinematic() = trackCommandResult(client.startKinematic())
    override suspend fun startRadioTransmit() = trackCommandResult(client.startRadioTransmit())
    override suspend fun startRadioReceive(id: String) = trackCommandResult(client.startRadioReceive(id))
    override suspend fun startRadioReceive() = trackCommandResult(client.startRadioReceive())
    override suspend fun getModeState() = trackCommandResult(client.getModeState())
    override suspend fun setDefaultMode() = trackCommandResult(client.setDefaultMode())
    override suspend fun startPimuTestMode() = trackCommandResult(client.startPimuTestMode())
    override suspend fun enterWifiStaTestMode() = trackCommandResult(client.enterWifiStaTestMode())
    override suspend fun getDeviceIp() = trackCommandResult(client.getDeviceIp())
    override suspend fun setWifiStaSsid(ssid: String) = trackCommandResult(client.setWifiStaSsid(ssid))
    override suspend fun setWifiStaPsk(psk: String) = trackCommandResult(client.setWifiStaPsk(psk))
    override suspend fun setWifiPower(power: Int) = trackCommandResult(client.setWifiPower(power))
    override suspend fun setWifiChannel(channel: Int) = trackCommandResult(client.setWifiChannel(channel))
    override suspend fun getAllSettings() = trackCommandResult(client.getAllSettings())
    override suspend fun getVolume() = trackCommandResult(client.getVolume())
    override suspend fun getRtcmFormat() = trackCommandResult(client.getRtcmFormat())
    override suspend fun getSilentMode() = trackCommandResult(client.getSilentMode())
    override suspend fun getNtripHost() = trackCommandResult(client.getNtripHost())
    override suspend fun getNtripPort() = trackCommandResult(client.getNtripPort())
    override suspend fun getNtripMountpoint() = trackCommandResult(client.getNtripMountpoint())
    override suspend fun getStaticLlh() = trackCommandResult(client.getStaticLlh())
    override suspend fun getStaticRate() = trackCommandResult(client.getStaticRate())
    override suspend fun getRtcmRate() = trackCommandResult(client.getRtcmRate())
    override suspend fun setRtcmRate(rate: Int) = trackCommandResult(client.setRtcmRate(rate))
    override suspend fun getKinematicRate() = trackCommandResult(client.getKinematicRate())
    override suspend fun setKinematicRate(rate: Int) = trackCommandResult(client.setKinematicRate(rate))
    override suspend fun getWifiStatus() = trackCommandResult(client.getWifiStatus())
    override suspend fun scanNetcastTransmitters() = trackCommandResult(client.scanNetcastTransmitters())
    override suspend fun scanWifi() = trackCommandResult(client.scanWifi())
    override suspend fun connectWifi(ssid: String, password: String) = trackCommandResult(client.connectWifi(ssid, password))
}
