/*
 * Serializes writes to the BLE command characteristic and turns Android's callback-based write
 * acknowledgement into a suspending call. Normal and firmware-control writes share one mutex and
 * one pending-write slot. write() fills the slot, starts the write, then waits up to five seconds
 * for onCharacteristicWrite or onDisconnected to complete it. Normal writes need the access
 * controller's permission and hold its token while they run. Firmware writes are accepted only
 * while the controller reports exclusive firmware access, which is obtained through
 * withExclusiveFirmwareAccess and its session object.
 */
package com.dorreza.pigobeta.service.device.transport

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Build
import android.util.Log
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

internal class BleGattWriter(
    private val accessController: BleAccessController,
    private val gattProvider: () -> BluetoothGatt?,
    private val characteristicProvider: () -> BluetoothGattCharacteristic?
) {
    private val writeMutex = Mutex()
    private val pendingLock = Any()
    /**
     * The one in-flight write, guarded by pendingLock rather than writeMutex because the GATT
     * callbacks read it without holding the mutex.
     */
    private var pendingWrite: PendingWrite? = null

    suspend fun writeNormal(data: ByteArray) {
        val operation = operationName(data)
        // Permission is checked before waiting on the mutex, so a refused write fails at once
        // instead of queueing; the token is then taken inside the lock and closed even if the
        // write throws.
        accessController.ensureNormalAccessAllowed(operation)
        writeMutex.withLock {
            val accessToken = accessController.beginNormalOperation(operation)
            try {
                write(data, operation)
            } finally {
                accessToken.close()
            }
        }
    }

    /**
     * Runs block under the controller's exclusive firmware access; its cleanup cancels pending
     * normal commands and reports how many it cancelled. The session object gives block its only
     * route to writeFirmwareControl.
     */
    suspend fun <T> withExclusiveFirmwareAccess(
        cancelPendingCommands: () -> Int,
        block: suspend FirmwareBleSession.() -> T
    ): T =
        accessController.withExclusiveFirmwareAccess(
            cleanupNormalOperations = {
                ExclusiveAccessCleanup(
                    pendingCommands = cancelPendingCommands()
                )
            }
        ) { lease ->
            FirmwareBleSession(writer = this@BleGattWriter, lease = lease).block()
        }

    fun onCharacteristicWrite(
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ): Boolean {
        // Returns false only for other characteristics, so the caller can route them elsewhere; a
        // callback with no pending write is still reported as handled.
        if (characteristic?.uuid != BleDeviceManager.COMMAND_CHARACTERISTIC_UUID) return false
        val pending = synchronized(pendingLock) { pendingWrite }
        if (pending == null) {
            return true
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            pending.result.complete(Unit)
        } else {
            pending.result.completeExceptionally(
                IOException("BLE characteristic write failed: $status")
            )
        }
        return true
    }

    fun onDisconnected() {
        val error = IOException("BLE disconnected during characteristic write")
        // Fails the waiting write at once instead of leaving it to time out; with no pending write
        // it does nothing.
        synchronized(pendingLock) { pendingWrite }?.result?.completeExceptionally(error)
    }

    private suspend fun writeFirmwareControl(data: ByteArray) {
        if (!accessController.isFirmwareExclusive) {
            throw IOException("Firmware write attempted outside exclusive BLE session")
        }
        writeMutex.withLock {
            write(data, operationName(data))
        }
    }

    private suspend fun write(data: ByteArray, operation: String) {
        val gatt = gattProvider()
        val characteristic = characteristicProvider()
        if (gatt == null || characteristic == null) {
            throw IOException("BLE write characteristic is not available")
        }
        val result = CompletableDeferred<Unit>()
        val pending = PendingWrite(result)
        synchronized(pendingLock) {
            if (pendingWrite != null) {
                throw IllegalStateException("Another BLE characteristic write is pending")
            }
            pendingWrite = pending
        }
        // The slot is filled before the write starts, so a callback that arrives immediately still
        // finds it.
        try {
            val startStatus = startWrite(gatt, characteristic, data)
            if (startStatus != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "BLE write rejected by Android: status=$startStatus, operation=$operation")
                throw IOException("BLE write failed to start: status=$startStatus")
            }
            withTimeout(WRITE_TIMEOUT_MS) {
                result.await()
            }
        } catch (error: TimeoutCancellationException) {
            throw IOException("BLE characteristic write timeout", error)
        } finally {
            synchronized(pendingLock) {
                // The identity check clears only this call's own slot.
                if (pendingWrite === pending) pendingWrite = null
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun startWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        data: ByteArray
    ): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeCharacteristic(
                characteristic,
                data,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            )
        } else {
            characteristic.value = data
            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            if (gatt.writeCharacteristic(characteristic)) {
                BluetoothGatt.GATT_SUCCESS
            } else {
                LEGACY_WRITE_START_FAILED
            }
        }

    // Short label for the payload: the AT command name, or its size when it is not one.
    private fun operationName(data: ByteArray): String {
        // Worked example: "AT+RESET=1\r\n" becomes "AT+RESET". A 20-byte payload not starting with
        // AT+ becomes "bytes=20". take(48) caps the label length.
        val text = runCatching { String(data, Charsets.UTF_8) }.getOrDefault("").trim()
        val firstToken = text
            .substringBefore('=')
            .substringBefore('\r')
            .substringBefore('\n')
            .take(48)
        return if (firstToken.startsWith("AT+")) {
            firstToken
        } else {
            "bytes=${data.size}"
        }
    }

    /**
     * Firmware writes made through this session pass the writer's exclusive-access check, and
     * their outcome is reported to the lease.
     */
    internal class FirmwareBleSession(
        private val writer: BleGattWriter,
        private val lease: BleAccessController.FirmwareAccessLease
    ) {
        suspend fun writeControlCommand(data: ByteArray) {
            writer.writeFirmwareControl(data)
        }

        fun markCompleted() {
            lease.markCompleted()
        }

        fun markFailed(message: String) {
            lease.markFailed(message)
        }
    }

    private data class PendingWrite(val result: CompletableDeferred<Unit>)

    private companion object {
        private const val TAG = "BLE_ACCESS"
        private const val WRITE_TIMEOUT_MS = 5_000L
        private const val LEGACY_WRITE_START_FAILED = -1
    }
}
