// Stand-in for the BLE GNSS receiver (not the real device): its radio side under Robolectric. It
// advertises in the app's BLE scan, accepts the GATT connection, offers the command service and
// the OTA service, hands every write to ReceiverModel or EmodemReceiver and answers through
// notifications from its own thread, as a phone's Bluetooth stack does. Its bootloader's Nordic
// Secure DFU service is offered beside them, with DfuTarget behind it. It can drop the link.
package com.dorreza.pigobeta.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.dorreza.pigobeta.service.device.transport.BleDeviceManager
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ReceiverPeripheral(
    private val context: Context,
    val model: ReceiverModel = ReceiverModel(),
    val name: String = "PiGO_LP 0123",
    val address: String = "C0:FF:EE:00:01:23",
) {
    private val radio = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "receiver-radio").apply { isDaemon = true } }
    @Volatile private var gatt: BluetoothGatt? = null
    @Volatile private var app: BluetoothGattCallback? = null
    private var ticker: ScheduledFuture<*>? = null
    /** What is in the air: this receiver first, then any other device (device, name, signal). */
    private val advertisers = CopyOnWriteArrayList<Triple<BluetoothDevice, String, Int>>()
    // Scan results reach the app on its main thread, as the platform delivers them.
    private val mainThread = Handler(Looper.getMainLooper())
    private val reboot = { radio.schedule({ dropLink() }, 300, TimeUnit.MILLISECONDS); Unit }
    val emodem = EmodemReceiver(reply = { notify(otaNotify, it) }, reboot = reboot)
    val dfu = DfuTarget(reply = { notify(dfuControl, it) }, reset = reboot)
    /** Longest notification, as an MTU would cut it; longer replies go in several pieces. */
    var chunkSize = 180

    lateinit var adapter: BluetoothAdapter
        private set
    lateinit var device: BluetoothDevice
        private set

    private val commandWrite = BluetoothGattCharacteristic(BleDeviceManager.COMMAND_CHARACTERISTIC_UUID, WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val commandNotify = notifying(BleDeviceManager.NOTIFY_CHARACTERISTIC_UUID)
    private val otaWrite = BluetoothGattCharacteristic(OTA_WRITE, WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val otaNotify = notifying(OTA_NOTIFY)
    private val dfuControl = notifying(DFU_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE)
    private val dfuPacket = BluetoothGattCharacteristic(DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE)

    private fun notifying(uuid: UUID, also: Int = 0) = BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY or also, 0).apply {
        addDescriptor(BluetoothGattDescriptor(BleDeviceManager.NOTIFY_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
    }

    /** Turns the adapter on and puts this receiver in the air. */
    fun install(urcIntervalMs: Long = 1000): ReceiverPeripheral {
        adapter = context.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { onConnect(it) }
        advertisers += Triple(device, name, -58)
        shadowOf(adapter.bluetoothLeScanner).addScanResult(advertising(advertisers[0]))
        ticker = radio.scheduleWithFixedDelay({
            // Advertises again to every scan that runs now, and reports the running mode's status.
            mainThread.post {
                shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { scan ->
                    advertisers.forEach { scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertising(it)) }
                }
            }
            model.statusUrc()?.let { send(it) }
        }, urcIntervalMs, urcIntervalMs, TimeUnit.MILLISECONDS)
        return this
    }

    /** Puts a device that is not a receiver (e.g. headphones) in the air beside this one. */
    fun advertiseOther(otherName: String, otherAddress: String, rssi: Int) {
        val other = adapter.getRemoteDevice(otherAddress).also { shadowOf(it).setName(otherName) }
        advertisers += Triple(other, otherName, rssi)
        shadowOf(adapter.bluetoothLeScanner).addScanResult(advertising(advertisers.last()))
    }

    private fun advertising(advertiser: Triple<BluetoothDevice, String, Int>) = ScanResult(
        advertiser.first, ScanRecord.parseFromBytes(advertisement(advertiser.second)), advertiser.third, SystemClock.elapsedRealtimeNanos(),
    )

    private fun advertisement(name: String): ByteArray = ByteArrayOutputStream().apply {
        write(byteArrayOf(2, 0x01, 0x06))
        val bytes = name.toByteArray()
        write(bytes.size + 1); write(0x09); write(bytes)
    }.toByteArray()

    private fun onConnect(connecting: BluetoothGatt) {
        val shadow = shadowOf(connecting)
        listOf(
            BluetoothGattService(COMMAND_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                addCharacteristic(commandWrite); addCharacteristic(commandNotify)
            },
            BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                addCharacteristic(otaWrite); addCharacteristic(otaNotify)
            },
            BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                addCharacteristic(dfuControl); addCharacteristic(dfuPacket)
            },
        ).forEach { shadow.addDiscoverableService(it) }
        shadow.allowCharacteristicNotification(commandNotify)
        shadow.allowCharacteristicNotification(otaNotify)
        shadow.allowCharacteristicNotification(dfuControl)
        val appCallback = shadow.gattCallback
        app = appCallback
        gatt = connecting
        shadow.setGattCallback(Tap(appCallback))
        radio.schedule({ shadow.notifyConnection(address) }, 10, TimeUnit.MILLISECONDS)
    }

    private fun onWrite(uuid: UUID, bytes: ByteArray) {
        when (uuid) {
            BleDeviceManager.COMMAND_CHARACTERISTIC_UUID ->
                radio.execute { model.handle(String(bytes, Charsets.UTF_8).trim())?.let { send(it) } }
            OTA_WRITE -> radio.execute { emodem.onFrame(bytes) }
            DFU_CONTROL -> radio.execute { dfu.onControlPoint(bytes) }
            DFU_PACKET -> radio.execute { dfu.onPacket(bytes) }
        }
    }

    /** A line of the receiver's own on the notify characteristic, e.g. a URC. */
    fun send(line: String) {
        line.toByteArray().asList().chunked(chunkSize).forEach { notify(commandNotify, it.toByteArray()) }
    }

    private fun notify(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        radio.execute {
            Thread.sleep(5)
            val current = gatt ?: return@execute
            @Suppress("DEPRECATION")
            characteristic.value = value
            app?.onCharacteristicChanged(current, characteristic, value)
        }
    }

    /** Link loss as the radio reports it (status 8: connection timeout). */
    fun dropLink() {
        radio.execute {
            val current = gatt ?: return@execute
            gatt = null
            model.mode = "default"
            app?.onConnectionStateChange(current, 8, BluetoothProfile.STATE_DISCONNECTED)
        }
    }

    fun shutdown() {
        ticker?.cancel(false)
        radio.shutdownNow()
    }

    private inner class Tap(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            @Suppress("DEPRECATION")
            onWrite(c.uuid, c.value.copyOf())
            app.onCharacteristicWrite(gatt, c, status)
        }
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, mtu, status)
        override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(gatt, d, status)
        override fun onCharacteristicChanged(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) = app.onCharacteristicChanged(gatt, c, value)
    }

    private companion object {
        const val WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        // BleDeviceManager.SERVICE_UUID, which is an instance member there.
        val COMMAND_SERVICE: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        val OTA_SERVICE: UUID = UUID.fromString("00003A20-0000-1000-8000-00805F9B34FB")
        val OTA_WRITE: UUID = UUID.fromString("00003A21-0000-1000-8000-00805F9B34FB")
        val OTA_NOTIFY: UUID = UUID.fromString("00003A22-0000-1000-8000-00805F9B34FB")
        // Nordic's Secure DFU service, as the DFU library looks for it.
        val DFU_SERVICE: UUID = UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB")
        val DFU_CONTROL: UUID = UUID.fromString("8EC90001-F315-4F60-9FB8-838830DAEA50")
        val DFU_PACKET: UUID = UUID.fromString("8EC90002-F315-4F60-9FB8-838830DAEA50")
    }
}
