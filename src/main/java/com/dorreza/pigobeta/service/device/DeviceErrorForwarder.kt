/*
 * Copies each device error from the device manager's flow into PigoManager's own flow, and returns
 * at once when deviceManager or its flow is null.
 */
package com.dorreza.pigobeta.service.device

import kotlinx.coroutines.flow.collectLatest

class DeviceErrorForwarder(private val pigoManager: PigoManager) {
    suspend fun forward() {
        pigoManager.deviceManager?.lastDeviceErrorFlow?.collectLatest { error ->
            pigoManager.lastDeviceErrorFlow.tryEmit(error)
        }
    }
}
