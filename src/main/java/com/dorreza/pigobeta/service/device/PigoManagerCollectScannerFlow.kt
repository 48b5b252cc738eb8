package com.dorreza.pigobeta.service.device

import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the device manager's scanner state. Suspends while collecting; launch on caller's scope.
 */
internal suspend fun PigoManager.collectScannerFlow() {
    val source = deviceManager?.scannerFlow ?: return
    // Never suspends; states the target flow cannot buffer are dropped.
    source.collectLatest { state ->
        scannerFlow.tryEmit(state)
    }
}
