/*
 * Sends text commands through the writeCommand callback one at a time and routes incoming response
 * fragments to the waiting command by its response prefix. execute holds a mutex, registers a
 * deferred and spec under the prefix, writes the bytes and waits up to the spec timeout.
 * onResponse appends fragments to a per-prefix buffer and completes the deferred once
 * CommandResponseCompleteness reports the text complete. Five prefix-keyed concurrent maps hold
 * this shared state, and execute's finally block clears its entries. cancelPending fails every
 * waiter when the link is reserved for firmware or reset.
 */
package com.dorreza.pigobeta.service.device.transport

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.text.Charsets
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class BleCommandDispatcher(
    private val coroutineScope: CoroutineScope,
    private val writeCommand: suspend (ByteArray) -> Unit,
    private val multipartTimeoutMs: Long = MULTIPART_RESPONSE_TIMEOUT_MS,
) : RawCommandExecutor {
    private val commandMutex = Mutex()
    private val pendingResponses = ConcurrentHashMap<String, CompletableDeferred<String>>()
    private val responseBuffers = ConcurrentHashMap<String, StringBuilder>()
    private val responseUpdatedAt = ConcurrentHashMap<String, Long>()
    private val multipartTimeoutJobs = ConcurrentHashMap<String, Job>()
    private val pendingSpecs = ConcurrentHashMap<String, CommandSpec<*>>()

    override suspend fun execute(request: String, spec: CommandSpec<*>): CommandResult<String> {
        // The mutex serializes commands, so at most one prefix is registered at a time; onResponse
        // relies on this to route fragments that carry no prefix.
        return commandMutex.withLock {
            val deferred = CompletableDeferred<String>()
            val prefix = spec.responsePrefix
            pendingResponses[prefix] = deferred
            pendingSpecs[prefix] = spec

            try {
                writeCommand(request.toByteArray(Charsets.UTF_8))
                // A timeout yields an Error rather than throwing, and the finally block still
                // unregisters the prefix, so later fragments for it are refused by onResponse.
                val response = withTimeoutOrNull(spec.timeoutMs) { deferred.await() }
                if (response == null) {
                    CommandResult.Error("Timeout waiting for response to command")
                } else {
                    CommandResult.Success(response)
                }
            } catch (_: BleReservedForFirmwareException) {
                CommandResult.Error(BLE_RESERVED_FOR_FIRMWARE_MESSAGE)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CommandResult.Error("Error executing command $request: ${e.message}")
            } finally {
                clearResponse(prefix)
            }
        }
    }

    fun onResponse(data: String, commandPrefix: String?): Boolean {
        if (commandPrefix == null) {
            // Unprefixed fragments starting with '+' are never claimed; returning false leaves
            // them to the caller.
            if (data.trimStart().startsWith('+')) return false
            // Prefers a pending prefix that already has buffered data, otherwise the only pending
            // prefix; with no pending prefix, or several and none buffered, the fragment is
            // dropped with false.
            val activePrefix = responseBuffers.keys.firstOrNull {
                pendingResponses.containsKey(it)
            } ?: pendingResponses.keys.singleOrNull() ?: return false
            appendResponse(activePrefix, data)
            return true
        }
        if (!pendingResponses.containsKey(commandPrefix)) return false
        appendResponse(commandPrefix, data)
        return true
    }

    fun cancelPendingForFirmware(): Int = cancelPending(BleReservedForFirmwareException())

    fun reset() {
        cancelPending(IOException("BLE connection was reset"))
    }

    private fun appendResponse(prefix: String, data: String) {
        val buffer = responseBuffers.getOrPut(prefix) { StringBuilder() }
        buffer.append(data)
        responseUpdatedAt[prefix] = System.currentTimeMillis()
        val fullResponse = buffer.toString()
        // Without a spec there is nothing to judge completeness against, so the text stays
        // buffered.
        val expectation = pendingSpecs[prefix] ?: return
        if (CommandResponseCompleteness.isComplete(fullResponse, expectation)) {
            completeResponse(prefix, fullResponse)
        } else {
            scheduleMultipartTimeout(prefix)
        }
    }

    private fun completeResponse(prefix: String, response: String) {
        val deferred = pendingResponses.remove(prefix)
        pendingSpecs.remove(prefix)
        clearResponseState(prefix)
        // The deferred is completed after the maps are cleaned, so the resumed execute sees no
        // leftover state for this prefix.
        deferred?.complete(response)
    }

    private fun scheduleMultipartTimeout(prefix: String) {
        // Each fragment restarts the timer, so it fires multipartTimeoutMs after the latest
        // fragment.
        multipartTimeoutJobs.remove(prefix)?.cancel()
        multipartTimeoutJobs[prefix] = coroutineScope.launch {
            delay(multipartTimeoutMs)
            val lastUpdate = responseUpdatedAt[prefix] ?: return@launch
            // Skips if a newer fragment arrived meanwhile: with 500 ms, a fragment stamped at 1000
            // and a check at 1400 gives 400 < 500, so nothing happens.
            if (System.currentTimeMillis() - lastUpdate < multipartTimeoutMs) return@launch
            val buffered = responseBuffers[prefix] ?: return@launch
            if (!pendingResponses.containsKey(prefix)) return@launch
            val expectation = pendingSpecs[prefix] ?: return@launch
            val response = buffered.toString()
            // An incomplete buffer is left alone; execute's own timeout then ends the wait.
            if (CommandResponseCompleteness.isComplete(response, expectation)) {
                completeResponse(prefix, response)
            }
        }
    }

    private fun cancelPending(error: Exception): Int {
        // The count includes deferreds that were already completed, though only unfinished ones
        // are failed.
        val count = pendingResponses.values.toList().also { deferreds ->
            deferreds.forEach { deferred ->
                if (!deferred.isCompleted) {
                    deferred.completeExceptionally(error)
                }
            }
        }.size
        pendingResponses.clear()
        pendingSpecs.clear()
        responseBuffers.clear()
        responseUpdatedAt.clear()
        multipartTimeoutJobs.values.forEach { it.cancel() }
        multipartTimeoutJobs.clear()
        return count
    }

    private fun clearResponse(prefix: String) {
        pendingResponses.remove(prefix)
        pendingSpecs.remove(prefix)
        clearResponseState(prefix)
    }

    private fun clearResponseState(prefix: String) {
        responseBuffers.remove(prefix)
        responseUpdatedAt.remove(prefix)
        multipartTimeoutJobs.remove(prefix)?.cancel()
    }
}
