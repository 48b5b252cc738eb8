/*
 * Polls the device manager for up to about ten seconds, then stores a PigoDevice in the connected
 * or disconnected state and emits it on vdDeviceFlow; on timeout it also reports an error.
 */
package com.dorreza.pigobeta.service.device

import com.dorreza.pigobeta.service.device.models.PigoDevice
import com.dorreza.pigobeta.service.device.transport.AbstractDeviceManager

import kotlinx.coroutines.delay

/**
 * Awaits connection and updates [piGoDevice] state / emits on [vdDeviceFlow].
 */
internal suspend fun PigoManager.awaitConnection() {
    var count = 0
    // Up to 100 checks 100 ms apart; a null manager skips the wait and lands in the disconnected
    // branch.
    while (deviceManager != null && deviceManager?.isConnected() == false && count < 100) {
        delay(100)
        count++
    }

    if (deviceManager != null && deviceManager?.isConnected() == true) {
        piGoDevice = PigoDevice(
            serialNumber ?: "",
            AbstractDeviceManager.ConnectionState.CONNECTED,
            deviceType,
            "",
            false
        )
        piGoDevice?.let { vdDeviceFlow.tryEmit(it) }
    } else {
        piGoDevice = PigoDevice(
            serialNumber ?: "",
            AbstractDeviceManager.ConnectionState.DISCONNECTED,
            deviceType,
            "",
            false
        )
        piGoDevice?.let { vdDeviceFlow.tryEmit(it) } ?: return
        errorFlow.tryEmit("Connection timeout")
    }
}
