/*
 * Logs the two final firmware states, Completed at info level and Failed with its message at error
 * level. It then offers every state, final or not, to the manager's firmwareUpdateFlow.
 */
package com.dorreza.pigobeta.service.device.transport

import android.util.Log

import com.dorreza.pigobeta.service.device.firmware.FirmwareUpdateState

internal class FirmwareStateForwarder(
    private val manager: BleDeviceManager,
) : suspend (FirmwareUpdateState) -> Unit {
    override suspend fun invoke(it: FirmwareUpdateState) {
        if (it == FirmwareUpdateState.Completed) {
            Log.i("FIRMWARE_UPDATE", "EModem firmware update forwarded as completed")
        } else if (it is FirmwareUpdateState.Failed) {
            Log.e("FIRMWARE_UPDATE", "EModem firmware update forwarded as failed: ${it.message}")
        }
        // tryEmit never suspends, and its false result is ignored.
        manager.firmwareUpdateFlow.tryEmit(it)
    }
}
