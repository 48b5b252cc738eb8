/*
 * Suspends the caller until the shared disconnected deferred completes. The scope argument is
 * ignored, so this can serve as a launched coroutine body.
 */
package com.dorreza.pigobeta.service.device.transport

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class DisconnectAwaitBlock(
    private val disconnected: CompletableDeferred<Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        disconnected.await()
    }
}
