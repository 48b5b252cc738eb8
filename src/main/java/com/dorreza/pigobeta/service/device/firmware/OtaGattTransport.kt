/*
 * Runs a firmware-update exchange over one BLE GATT connection. prepare looks up the OTA service
 * and its two characteristics, turns on notifications by writing the notify characteristic's CCCD,
 * and suspends until the callback reaches onDescriptorWrite. writePacket sends one packet per call
 * through the retry policy; each attempt starts a GATT write and suspends until
 * onCharacteristicWrite settles it or a timeout fires. The pending setup and write deferreds are
 * guarded by pendingLock, and the volatile closed flag decides whether the Boolean callback hooks
 * accept an event. close must run before a session is reused, and prepare calls it itself.
 */
package com.dorreza.pigobeta.service.device.firmware

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothStatusCodes
import android.os.Build
import android.util.Log
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

/**
 * The GATT callback owner forwards events to the on* methods; a false result means the event is
 * not for this transport.
 */
internal class OtaGattTransport(
    private val retryPolicy: OtaWriteRetryPolicy = OtaWriteRetryPolicy()
) {
    private var gatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null
    private var notificationHandler: ((ByteArray) -> Unit)? = null
    /**
     * Each slot holds at most one outstanding operation. A later assignment replaces the earlier
     * one rather than queueing it.
     */
    private var setupDeferred: CompletableDeferred<Unit>? = null
    private var pendingWrite: CompletableDeferred<Unit>? = null
    /**
     * Allows only one write in flight, so the single pendingWrite slot is enough.
     */
    private val writeMutex = Mutex()
    private val pendingLock = Any()

    /**
     * Starts true, so callbacks that arrive before prepare are rejected.
     */
    @Volatile
    private var closed = true

    /**
     * Set before the write starts, so it holds the size of the last attempt even when the start
     * was rejected. close resets it to 0.
     */
    @Volatile
    var lastWriteSize = 0
        private set

    suspend fun prepare(
        bluetoothGatt: BluetoothGatt,
        onNotification: (ByteArray) -> Unit
    ) {
        // Cancels any deferreds from an earlier session and clears its fields, so a late callback
        // cannot complete this session's setup.
        close()
        closed = false
        gatt = bluetoothGatt
        notificationHandler = onNotification

        val service = bluetoothGatt.getService(OTA_SERVICE_UUID)
            ?: throw IOException("OTA service is not available")
        writeCharacteristic = service.getCharacteristic(OTA_WRITE_UUID)
        notifyCharacteristic = service.getCharacteristic(OTA_NOTIFY_UUID)
        // The local copy lets the null check smart-cast, which the mutable property does not
        // allow.
        val notifyCharacteristic = notifyCharacteristic
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            throw IOException("OTA characteristics are not available")
        }

        val descriptor = notifyCharacteristic.getDescriptor(CCCD_UUID)
            ?: throw IOException("OTA notification descriptor is not available")
        // The deferred is registered before the descriptor write starts, so a fast callback still
        // finds it.
        val deferred = CompletableDeferred<Unit>()
        synchronized(pendingLock) {
            setupDeferred = deferred
        }
        val notificationsStarted = bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true)
        if (!notificationsStarted) {
            synchronized(pendingLock) {
                setupDeferred = null
            }
            throw IOException("OTA notifications failed to start")
        }
        // The older value-then-write descriptor API is used on every SDK level.
        @Suppress("DEPRECATION")
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        @Suppress("DEPRECATION")
        val descriptorWriteStarted = bluetoothGatt.writeDescriptor(descriptor)
        if (!descriptorWriteStarted) {
            synchronized(pendingLock) {
                setupDeferred = null
            }
            throw IOException("OTA notification descriptor write failed to start")
        }
        // The timeout becomes an IOException, so callers see an I/O failure instead of a
        // cancellation. The finally block clears the slot only if it still holds this deferred,
        // which avoids wiping a newer setup.
        try {
            try {
                withTimeout(SETUP_TIMEOUT_MS) { deferred.await() }
            } catch (error: TimeoutCancellationException) {
                throw IOException("OTA notification setup timeout", error)
            }
        } finally {
            synchronized(pendingLock) {
                if (setupDeferred === deferred) {
                    setupDeferred = null
                }
            }
        }
    }

    /**
     * Each retry attempt calls writeOnce, which takes the mutex again, so attempts never overlap
     * with other packets.
     */
    suspend fun writePacket(data: ByteArray, confirmedWrites: Boolean) {
        retryPolicy.execute(data.size) {
            writeOnce(data, confirmedWrites)
        }
    }

    /**
     * Returns true for the OTA CCCD even when no setup is waiting, so a late callback is still
     * claimed and then ignored.
     */
    fun onDescriptorWrite(descriptor: BluetoothGattDescriptor?, status: Int): Boolean {
        val characteristic = descriptor?.characteristic ?: return false
        if (closed || descriptor.uuid != CCCD_UUID || characteristic.uuid != OTA_NOTIFY_UUID) {
            return false
        }
        val deferred = synchronized(pendingLock) { setupDeferred }
            ?: return true
        if (status == BluetoothGatt.GATT_SUCCESS) {
            deferred.complete(Unit)
        } else {
            deferred.completeExceptionally(IOException("OTA notifications failed: $status"))
        }
        return true
    }

    /**
     * The handler runs on whatever thread delivers the GATT callback.
     */
    fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic?, value: ByteArray?): Boolean {
        if (closed || characteristic?.uuid != OTA_NOTIFY_UUID || value == null) {
            return false
        }
        notificationHandler?.invoke(value)
        return true
    }

    /**
     * This callback settles both write types, so no-response writes also wait here before the next
     * packet.
     */
    fun onCharacteristicWrite(characteristic: BluetoothGattCharacteristic?, status: Int): Boolean {
        if (closed || characteristic?.uuid != OTA_WRITE_UUID) {
            return false
        }
        val deferred = synchronized(pendingLock) { pendingWrite }
            ?: return true
        if (status == BluetoothGatt.GATT_SUCCESS) {
            deferred.complete(Unit)
        } else {
            deferred.completeExceptionally(IOException("OTA write failed: $status"))
        }
        return true
    }

    /**
     * Fails the waiters with an IOException but leaves the transport open. close is still needed
     * to reset state.
     */
    fun onDisconnected() {
        if (closed) return
        val error = IOException("BLE disconnected during OTA operation")
        synchronized(pendingLock) {
            setupDeferred?.completeExceptionally(error)
            pendingWrite?.completeExceptionally(error)
        }
    }

    /**
     * Cancelling makes a suspended await throw CancellationException. The inner catch blocks
     * handle only timeouts, so this exception is not turned into an IOException.
     */
    fun close() {
        closed = true
        synchronized(pendingLock) {
            setupDeferred?.cancel()
            setupDeferred = null
            pendingWrite?.cancel()
            pendingWrite = null
        }
        notificationHandler = null
        gatt = null
        writeCharacteristic = null
        notifyCharacteristic = null
        lastWriteSize = 0
    }

    /**
     * For example, confirmedWrites = true uses WRITE_TYPE_DEFAULT with a 2,000 ms wait, and false
     * uses WRITE_TYPE_NO_RESPONSE with a 10,000 ms wait.
     */
    private suspend fun writeOnce(data: ByteArray, confirmedWrites: Boolean) {
        writeMutex.withLock {
            if (closed) throw IOException("OTA transport is not active")
            val activeGatt = gatt ?: throw IOException("OTA GATT is not available")
            val characteristic = writeCharacteristic ?: throw IOException("OTA write characteristic is not available")
            val writeType = if (confirmedWrites) {
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            } else {
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            }
            lastWriteSize = data.size
            val deferred = CompletableDeferred<Unit>()
            synchronized(pendingLock) {
                pendingWrite = deferred
            }
            val status = startWrite(activeGatt, characteristic, data, writeType)
            // A rejected start clears the slot it just set and throws a typed exception carrying
            // the numeric status and its name.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(
                    TAG,
                    "BluetoothGatt.writeCharacteristic rejected: status=$status, statusName=${writeStartStatusName(status)}, bytes=${data.size}, writeType=$writeType"
                )
                synchronized(pendingLock) {
                    if (pendingWrite === deferred) {
                        pendingWrite = null
                    }
                }
                throw OtaWriteStartException(status, writeStartStatusName(status))
            }

            val timeoutMs = if (confirmedWrites) CONFIRMED_WRITE_TIMEOUT_MS else FAST_WRITE_READY_TIMEOUT_MS
            // Same cleanup rule as setup: only this attempt's deferred is removed from the slot.
            try {
                try {
                    withTimeout(timeoutMs) { deferred.await() }
                } catch (error: TimeoutCancellationException) {
                    throw IOException("OTA write ready timeout", error)
                }
            } finally {
                synchronized(pendingLock) {
                    if (pendingWrite === deferred) {
                        pendingWrite = null
                    }
                }
            }
        }
    }

    /**
     * Normalises both platform APIs to an Int status, so writeOnce checks success in one way.
     */
    @Suppress("DEPRECATION")
    private fun startWrite(
        activeGatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        data: ByteArray,
        writeType: Int
    ): Int {
        // From SDK 33 the call returns a status code directly. Older versions return a Boolean,
        // and false is mapped to LEGACY_WRITE_START_FAILED.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activeGatt.writeCharacteristic(characteristic, data, writeType)
        } else {
            characteristic.value = data
            characteristic.writeType = writeType
            if (activeGatt.writeCharacteristic(characteristic)) BluetoothGatt.GATT_SUCCESS else LEGACY_WRITE_START_FAILED
        }
    }

    /**
     * Used only for logging and the exception message. Any status not listed here is reported as
     * UNKNOWN_STATUS.
     */
    private fun writeStartStatusName(status: Int): String {
        return when (status) {
            BluetoothGatt.GATT_SUCCESS -> "SUCCESS"
            BluetoothStatusCodes.ERROR_PROFILE_SERVICE_NOT_BOUND -> "ERROR_PROFILE_SERVICE_NOT_BOUND"
            BluetoothStatusCodes.ERROR_MISSING_BLUETOOTH_CONNECT_PERMISSION -> "ERROR_MISSING_BLUETOOTH_CONNECT_PERMISSION"
            BluetoothStatusCodes.ERROR_UNKNOWN -> "ERROR_UNKNOWN"
            BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED -> "ERROR_GATT_WRITE_NOT_ALLOWED"
            BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY -> "ERROR_GATT_WRITE_REQUEST_BUSY"
            LEGACY_WRITE_START_FAILED -> "LEGACY_WRITE_START_FAILED"
            else -> "UNKNOWN_STATUS"
        }
    }

    /**
     * Reports that the write never started, as opposed to a start that later timed out or failed
     * in the callback.
     */
    private class OtaWriteStartException(
        status: Int,
        statusName: String
    ) : IOException("OTA write failed to start: status=$status ($statusName)")

    private companion object {
        /**
         * The setup wait limit; the two write limits follow and are chosen in writeOnce by write
         * type.
         */
        const val SETUP_TIMEOUT_MS = 5_000L
        const val CONFIRMED_WRITE_TIMEOUT_MS = 2_000L
        const val FAST_WRITE_READY_TIMEOUT_MS = 10_000L
        /**
         * Used only by the legacy startWrite branch when writeCharacteristic returns false.
         */
        const val LEGACY_WRITE_START_FAILED = -1
        const val TAG = "FIRMWARE_UPDATE"

        val OTA_SERVICE_UUID: UUID = UUID.fromString("00003A20-0000-1000-8000-00805F9B34FB")
        val OTA_WRITE_UUID: UUID = UUID.fromString("00003A21-0000-1000-8000-00805F9B34FB")
        val OTA_NOTIFY_UUID: UUID = UUID.fromString("00003A22-0000-1000-8000-00805F9B34FB")
        val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
