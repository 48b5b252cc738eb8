/*
 * Runs a suspending write up to a set number of times, pausing between failed attempts and passing
 * each failure to a logging callback. The last exception is rethrown once all attempts fail, while
 * cancellation passes through at once.
 */
package com.dorreza.pigobeta.service.device.firmware

import android.util.Log
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class OtaWriteRetryPolicy(
    private val retryCount: Int = DEFAULT_RETRY_COUNT,
    private val retryDelayMs: Long = DEFAULT_RETRY_DELAY_MS,
    private val delayAfterFailure: suspend (Long) -> Unit = { delay(it) },
    private val logFailure: (attempt: Int, retryCount: Int, byteCount: Int, error: Exception) -> Unit = { attempt, maxAttempts, byteCount, error ->
        Log.w(
            "FIRMWARE_UPDATE",
            "EModem write attempt $attempt/$maxAttempts failed: bytes=$byteCount, message=${error.message}",
        )
    },
) {
    // Returns on the first attempt that completes; with the defaults that means up to 12 attempts
    // and 11 pauses of 100 ms, so at most 1.1 s spent waiting.
    suspend fun execute(bytes: Int, writeAttempt: suspend () -> Unit) {
        var lastError: Exception? = null

        repeat(retryCount) { index ->
            val attemptNumber = index + 1
            try {
                writeAttempt()
                return
            } catch (error: CancellationException) {
                // Cancellation is propagated, never retried.
                throw error
            } catch (error: Exception) {
                lastError = error
                logFailure(attemptNumber, retryCount, bytes, error)
                // There is no pause after the final attempt, so its error is thrown without delay.
                if (attemptNumber < retryCount) {
                    delayAfterFailure(retryDelayMs)
                }
            }
        }

        // If retryCount is zero or negative, repeat runs nothing and lastError stays null, so this
        // IOException is thrown without writeAttempt ever being called.
        throw lastError ?: IOException("OTA write failed")
    }

    private companion object {
        const val DEFAULT_RETRY_COUNT = 12
        const val DEFAULT_RETRY_DELAY_MS = 100L
    }
}
