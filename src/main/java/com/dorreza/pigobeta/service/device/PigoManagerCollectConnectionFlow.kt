/*
 * Watches the device manager's connection states and calls internalDisconnect whenever one is
 * DISCONNECTED; returns at once if no manager exists.
 */
package com.dorreza.pigobeta.service.device

import com.dorreza.pigobeta.service.device.transport.AbstractDeviceManager

import kotlinx.coroutines.flow.collectLatest

internal suspend fun PigoManager.collectConnectionFlow() {
    val source = deviceManager?.connectionFlow ?: return
    source.collectLatest { connection ->
        if (connection.state == AbstractDeviceManager.ConnectionState.DISCONNECTED) {
            internalDisconnect()
        }
    }
}
