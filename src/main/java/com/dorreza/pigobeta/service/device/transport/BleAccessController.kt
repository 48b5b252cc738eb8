/*
 * Arbitrates the BLE link between ordinary writes and a firmware update that needs it alone.
 * Normal callers take a token from beginNormalOperation and close it when done, while a counter
 * under stateLock tracks them and a deferred completes once the count returns to zero.
 * withExclusiveFirmwareAccess switches the mode so new normal work is rejected, runs the cleanup
 * callback, waits up to drainTimeoutMs for in-flight work to drain, runs the block, and restores
 * NORMAL mode on exit if it switched it.
 */
package com.dorreza.pigobeta.service.device.transport

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull

class BleAccessController(
    private val drainTimeoutMs: Long = DEFAULT_DRAIN_TIMEOUT_MS,
    private val logger: BleAccessLogger = BleAccessLogger { _, _ -> }
) {
    // Closing runs the callback at most once, so a repeated close cannot decrement the in-flight
    // count twice.
    class NormalOperationToken internal constructor(
        private val onClose: () -> Unit
    ) : AutoCloseable {
        private val closed = AtomicBoolean(false)

        override fun close() {
            if (closed.compareAndSet(false, true)) {
                onClose()
            }
        }
    }

    class FirmwareAccessLease internal constructor() {
        /**
         * Logged on release; stays "finished" unless the block marks it or a failure path
         * overwrites it.
         */
        internal var releaseReason: String = DEFAULT_RELEASE_REASON

        fun markCompleted() {
            releaseReason = "completed"
        }

        fun markFailed(message: String) {
            releaseReason = "failed: $message"
        }
    }

    private enum class Mode {
        NORMAL,
        FIRMWARE_EXCLUSIVE
    }

    private val firmwareAccessMutex = Mutex()
    private val stateLock = Any()

    @Volatile
    private var mode = Mode.NORMAL
    private var normalOperationsInFlight = 0
    // Starts completed so a firmware request with no normal work in flight does not wait.
    private var normalOperationsIdle = completedDeferred()

    val isFirmwareExclusive: Boolean
        get() = mode == Mode.FIRMWARE_EXCLUSIVE

    fun ensureNormalAccessAllowed(operation: String) {
        if (!synchronized(stateLock) { mode == Mode.NORMAL }) {
            logger.log(BleAccessLogLevel.DEBUG, "Normal write rejected: operation=$operation")
            throw BleReservedForFirmwareException()
        }
    }

    fun beginNormalOperation(operation: String): NormalOperationToken {
        val accepted = synchronized(stateLock) {
            if (mode != Mode.NORMAL) {
                false
            } else {
                // A fresh deferred is made only on the 0-to-1 step; later overlapping operations
                // share it, so it completes when the last one finishes.
                if (normalOperationsInFlight == 0) {
                    normalOperationsIdle = CompletableDeferred()
                }
                normalOperationsInFlight += 1
                true
            }
        }
        if (!accepted) {
            logger.log(BleAccessLogLevel.DEBUG, "Normal write rejected: operation=$operation")
            throw BleReservedForFirmwareException()
        }

        return NormalOperationToken { finishNormalOperation() }
    }

    suspend fun <T> withExclusiveFirmwareAccess(
        cleanupNormalOperations: () -> ExclusiveAccessCleanup,
        block: suspend (FirmwareAccessLease) -> T
    ): T {
        // tryLock means a second firmware request fails at once instead of queueing.
        if (!firmwareAccessMutex.tryLock()) {
            throw FirmwareBleAccessBusyException()
        }

        val lease = FirmwareAccessLease()
        var modeSwitched = false
        try {
            logger.log(BleAccessLogLevel.DEBUG, "Firmware exclusive access requested")

            // Switching mode and capturing the idle deferred in one locked step leaves no gap
            // where a normal operation could start unseen by the wait.
            val drained = synchronized(stateLock) {
                if (mode != Mode.NORMAL) throw FirmwareBleAccessBusyException()
                mode = Mode.FIRMWARE_EXCLUSIVE
                modeSwitched = true
                normalOperationsIdle
            }

            val cleanup = cleanupNormalOperations()
            logger.log(
                BleAccessLogLevel.DEBUG,
                "Firmware exclusive access closing normal writes: queuedCleared=${cleanup.queuedWrites}, pendingStopped=${cleanup.pendingCommands}"
            )

            // withTimeoutOrNull yields null on timeout, so the comparison with true is false and
            // the drain counts as failed.
            val drainCompleted = withTimeoutOrNull(drainTimeoutMs) {
                drained.await()
                true
            } == true

            if (!drainCompleted) {
                val inFlight = synchronized(stateLock) { normalOperationsInFlight }
                logger.log(
                    BleAccessLogLevel.ERROR,
                    "Firmware exclusive access timed out waiting for normal GATT write: inFlight=$inFlight"
                )
                throw IOException("Timeout waiting for active BLE write")
            }

            logger.log(BleAccessLogLevel.INFO, "Firmware exclusive access acquired")
            return block(lease)
        } catch (error: CancellationException) {
            lease.releaseReason = "cancelled"
            throw error
        } catch (error: Exception) {
            // Keeps a reason the block set itself, such as markFailed, rather than replacing it
            // with the exception text.
            if (lease.releaseReason == DEFAULT_RELEASE_REASON) {
                lease.releaseReason = "failed: ${error.message}"
            }
            throw error
        } finally {
            // Restored only when this call made the switch, so a failure before it leaves the mode
            // untouched.
            if (modeSwitched) {
                synchronized(stateLock) { mode = Mode.NORMAL }
            }
            firmwareAccessMutex.unlock()
            logger.log(
                BleAccessLogLevel.INFO,
                "Firmware exclusive access released: result=${lease.releaseReason}"
            )
        }
    }

    private fun finishNormalOperation() {
        val completeDeferred = synchronized(stateLock) {
            // Nothing counted means nothing to finish, which keeps the count from going negative.
            if (normalOperationsInFlight == 0) return
            normalOperationsInFlight -= 1
            // Example: with two in flight, the first finish leaves 1 and returns null; the second
            // leaves 0 and returns the deferred.
            if (normalOperationsInFlight == 0) normalOperationsIdle else null
        }
        // Completed after leaving stateLock, so waiters are not resumed inside the synchronized
        // block.
        completeDeferred?.complete(Unit)
    }

    private companion object {
        const val DEFAULT_DRAIN_TIMEOUT_MS = 3_000L
        const val DEFAULT_RELEASE_REASON = "finished"

        fun completedDeferred(): CompletableDeferred<Unit> =
            CompletableDeferred<Unit>().apply { complete(Unit) }
    }
}
