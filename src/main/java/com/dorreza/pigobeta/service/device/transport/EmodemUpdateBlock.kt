/*
 * Runs an EModem firmware update inside a firmware BLE session. Any updater, collector job and OTA
 * transport left on the manager are closed or cancelled first. Fresh ones are then stored there,
 * and a collector is launched on the manager's scope before the update starts, so its states reach
 * the manager's flow. Once update returns, the session is marked from the last state.
 */
package com.dorreza.pigobeta.service.device.transport

import android.bluetooth.BluetoothGatt

import com.dorreza.pigobeta.service.device.firmware.BleFirmwareUpdater
import com.dorreza.pigobeta.service.device.firmware.FirmwareUpdateState
import com.dorreza.pigobeta.service.device.firmware.OtaGattTransport

import java.io.File

import kotlinx.coroutines.launch

internal class EmodemUpdateBlock(
    private val manager: BleDeviceManager,
    private val gattToUse: BluetoothGatt,
    private val file: File,
    private val slowMode: Boolean,
) : suspend (BleGattWriter.FirmwareBleSession) -> Unit {
    override suspend fun invoke(it: BleGattWriter.FirmwareBleSession) {
        manager.firmwareUpdater?.close()
        manager.firmwareUpdaterJob?.cancel()
        manager.otaGattTransport?.close()

        val transport = OtaGattTransport()
        val updater = BleFirmwareUpdater(transport)
        manager.otaGattTransport = transport
        manager.firmwareUpdater = updater
        manager.firmwareUpdaterJob = manager.coroutineScope.launch(block = FirmwareCollectorBlock(updater, manager))

        updater.update(gattToUse, file, slowMode, UpdateStrCommandBlock(it))
        // A null or non-final last state leaves the session unmarked.
        val finalState = updater.stateFlow.replayCache.lastOrNull()
        if (finalState == FirmwareUpdateState.Completed) {
            it.markCompleted()
        } else if (finalState is FirmwareUpdateState.Failed) {
            it.markFailed(finalState.message)
        }
    }
}
