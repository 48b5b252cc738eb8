package com.dorreza.pigobeta.service.device

import kotlinx.coroutines.flow.collectLatest

/**
 * Forwards the device manager's device list to [deviceFlow].
 * Suspends while collecting; launch on the caller's scope.
 */
internal suspend fun PigoManager.collectDeviceFlow() {
    // Returns at once and forwards nothing if no manager is set.
    val source = deviceManager?.deviceFlow ?: return
    source.collectLatest { devices ->
        deviceFlow.tryEmit(devices)
    }
}
