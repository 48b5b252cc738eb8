/*
 * Non-suspending listener that publishes each Nordic update state to the manager's flow. Once the
 * state is Completed or Failed, it clears the manager's nordicFirmwareUpdater reference.
 */
package com.dorreza.pigobeta.service.device.transport

import com.dorreza.pigobeta.service.device.firmware.FirmwareUpdateState

internal class NordicStateListener(
    private val manager: BleDeviceManager,
) : (FirmwareUpdateState) -> Unit {
    override fun invoke(it: FirmwareUpdateState) {
        manager.firmwareUpdateFlow.tryEmit(it)
        if (it is FirmwareUpdateState.Completed || it is FirmwareUpdateState.Failed) {
            manager.nordicFirmwareUpdater = null
        }
    }
}
