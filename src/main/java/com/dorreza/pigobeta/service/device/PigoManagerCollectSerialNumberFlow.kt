/*
 * Forwards each serial number from the device manager to snFlow, suspending while collecting.
 */
package com.dorreza.pigobeta.service.device

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PigoManager.collectSerialNumberFlow() {
    val source = deviceManager?.snFlow ?: return
    source.collectLatest { sn ->
        snFlow.tryEmit(sn)
    }
}
