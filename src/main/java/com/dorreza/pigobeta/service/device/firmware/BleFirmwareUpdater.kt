/*
 * Runs a firmware update over BLE by streaming a file with Emodem through an OtaGattTransport and
 * reporting progress on a shared state flow. update prepares the transport so that incoming data
 * reaches the current Emodem, calls the caller's enterUpdateMode, waits, and sends the file. It
 * then suspends until onDisconnected reports that the device dropped after an accepted transfer.
 * Volatile flags are shared between update, the Emodem callbacks and onDisconnected; close resets
 * them and releases the transport. A run emits Failed at most once, through fail.
 */
package com.dorreza.pigobeta.service.device.firmware

import android.bluetooth.BluetoothGatt
import android.util.Log
import com.dorreza.pigobeta.service.common.createStateFlow
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow

internal class BleFirmwareUpdater(private val otaTransport: OtaGattTransport) {

    private companion object {
        const val TAG = "FIRMWARE_UPDATE"
        const val UPDATE_MODE_DELAY_MS = 2000L
        const val CONFIRMED_EMODEM_MTU = 244
        const val FAST_EMODEM_MTU = 512
        const val FIRMWARE_TRANSFER_RATE_LIMIT_BITS_PER_SECOND = 384_000L
    }

    /**
     * Idle is pushed once at construction; every later state also goes through tryEmit, which
     * drops a value rather than suspend when it cannot be delivered.
     */
    val stateFlow: MutableSharedFlow<FirmwareUpdateState> = createStateFlow<FirmwareUpdateState>().also {
        it.tryEmit(FirmwareUpdateState.Idle)
    }

    /**
     * Set only while sendFirmware runs; until then, data from the transport callback is dropped by
     * the safe call.
     */
    private var emodem: Emodem? = null
    /**
     * Completed by onDisconnected for a disconnect after the transfer, completed exceptionally for
     * an earlier one, and cancelled by close.
     */
    private var disconnectDeferred: CompletableDeferred<Unit>? = null
    @Volatile
    private var isClosed = false
    @Volatile
    private var failed = false
    @Volatile
    private var waitingForDisconnect = false
    @Volatile
    private var transferFinished = false
    @Volatile
    private var useConfirmedWrites = false
    @Volatile
    private var phase = "idle"

    suspend fun update(
        bluetoothGatt: BluetoothGatt,
        firmwareFile: File,
        slowMode: Boolean,
        enterUpdateMode: suspend () -> Unit
    ) = withContext(Dispatchers.IO) {
        // Every run resets the shared flags, so a reused instance does not carry state from an
        // earlier close or failure.
        phase = "initializing"
        isClosed = false
        failed = false
        waitingForDisconnect = false
        transferFinished = false
        // slowMode selects confirmed writes and the smaller 244-byte Emodem MTU.
        useConfirmedWrites = slowMode
        disconnectDeferred = CompletableDeferred()

        Log.d(TAG, "EModem update started: file=${firmwareFile.absolutePath}, size=${firmwareFile.length()}, slowMode=$slowMode")
        phase = "validating_package"

        // A missing, unreadable or empty package fails before any GATT work and returns without
        // touching the transport.
        if (!firmwareFile.exists() || !firmwareFile.canRead() || firmwareFile.length() == 0L) {
            fail("Firmware package is not available")
            return@withContext
        }

        try {
            emit(FirmwareUpdateState.Preparing)
            phase = "preparing_ota"
            otaTransport.prepare(bluetoothGatt) { data ->
                emodem?.inCallback(data, data.size)
            }

            phase = "entering_update_mode"
            enterUpdateMode()
            phase = "waiting_for_update_mode"
            // Waits a fixed 2000 ms after enterUpdateMode returns before the first packet is sent.
            delay(UPDATE_MODE_DELAY_MS)

            phase = "sending_firmware"
            sendFirmware(firmwareFile)
            // Both flags are set before the wait, so onDisconnected now treats a disconnect as
            // success.
            waitingForDisconnect = true
            transferFinished = true
            emit(FirmwareUpdateState.WaitingForDisconnect)
            phase = "waiting_for_device_disconnect"
            waitForRemoteDisconnect()

            phase = "completed"
            emit(FirmwareUpdateState.Completed)
            Log.i(TAG, "EModem update completed successfully")
            close()
        } catch (cancelled: CancellationException) {
            Log.w(TAG, "EModem update cancelled: phase=$phase", cancelled)
            // The failure is recorded unless it was already recorded or the updater was closed;
            // the exception is then rethrown so cancellation keeps propagating.
            if (!isClosed && !failed) {
                fail(cancelled.message ?: "Firmware update cancelled")
            }
            close()
            throw cancelled
        } catch (error: Exception) {
            Log.e(
                TAG,
                "EModem update exited with error: phase=$phase, transferFinished=$transferFinished, waitingForDisconnect=$waitingForDisconnect, lastWriteSize=${otaTransport.lastWriteSize}, message=${error.message}",
                error
            )
            if (!isClosed && !failed) {
                fail(error.message ?: "Firmware update failed")
            }
            close()
        }
    }

    /**
     * After close, onDisconnected and fail do nothing until the next update clears isClosed;
     * cancelling the deferred ends any pending await.
     */
    fun close() {
        Log.d(TAG, "EModem updater closed: phase=$phase, failed=$failed, transferFinished=$transferFinished, waitingForDisconnect=$waitingForDisconnect")
        isClosed = true
        disconnectDeferred?.cancel()
        disconnectDeferred = null
        emodem = null
        waitingForDisconnect = false
        transferFinished = false
        useConfirmedWrites = false
        otaTransport.close()
    }

    fun onDisconnected() {
        if (isClosed) return
        otaTransport.onDisconnected()

        // The payload-accepted listener can set both flags before sendFirmware returns; an early
        // deferred completion still lets the later await return at once.
        if (waitingForDisconnect && transferFinished) {
            Log.i(TAG, "Device disconnected after accepted firmware transfer")
            disconnectDeferred?.complete(Unit)
            return
        }

        val reason = IOException("BLE disconnected before firmware transfer completed")
        fail(reason.message ?: "BLE disconnected")
        // If update is awaiting, await rethrows this exception, which sends it to the generic
        // catch.
        disconnectDeferred?.completeExceptionally(reason)
    }

    private suspend fun sendFirmware(firmwareFile: File) {
        phase = "starting_emodem_transfer"
        val emodem = Emodem().also { this.emodem = it }
        emodem.setMtu(if (useConfirmedWrites) CONFIRMED_EMODEM_MTU else FAST_EMODEM_MTU)
        emodem.setTransferRateLimitBitsPerSecond(FIRMWARE_TRANSFER_RATE_LIMIT_BITS_PER_SECOND)
        emodem.setOutCallback { data ->
            phase = "emodem_write"
            otaTransport.writePacket(data, useConfirmedWrites)
        }

        // Acceptance by the device already counts as a finished transfer, even while
        // emodemSendFilesTask is still running.
        emodem.setOnPayloadAcceptedListener {
            transferFinished = true
            waitingForDisconnect = true
        }

        // For example, 512 of 2048 bytes sent emits 0.25; a zero total emits nothing, and the
        // ratio is clamped to between 0 and 1.
        emodem.setOnProgressListener { _, sent, total ->
            if (total > 0L) {
                emit(FirmwareUpdateState.Transferring((sent.toFloat() / total.toFloat()).coerceIn(0f, 1f)))
            }
        }

        val accepted = emodem.emodemSendFilesTask(
            Emodem.EmodemFileList(mutableListOf(firmwareFile.absolutePath))
        )

        // A false result becomes an IOException, which update's catch turns into a failure.
        if (!accepted) {
            throw IOException("Firmware transfer failed")
        }
        phase = "firmware_sent"
        emit(FirmwareUpdateState.Transferring(1f))
    }

    private suspend fun waitForRemoteDisconnect() {
        disconnectDeferred?.await()
    }

    /**
     * Terminal states are logged before they are emitted; the others are emitted without logging.
     */
    private fun emit(state: FirmwareUpdateState) {
        when (state) {
            FirmwareUpdateState.Completed ->
                Log.i(TAG, "Firmware update terminal state: completed")
            is FirmwareUpdateState.Failed ->
                Log.e(TAG, "Firmware update terminal state: failed, phase=$phase, message=${state.message}")
            else -> Unit
        }
        stateFlow.tryEmit(state)
    }

    private fun fail(message: String) {
        // Only the first failure of a run is reported, and none is reported after close.
        if (failed || isClosed) return
        failed = true
        Log.e(
            TAG,
            "Firmware update failure: phase=$phase, lastWriteSize=${otaTransport.lastWriteSize}, transferFinished=$transferFinished, waitingForDisconnect=$waitingForDisconnect, message=$message"
        )
        emit(FirmwareUpdateState.Failed(message))
    }
}
