/*
 * Starts a Nordic DFU update from a BleDeviceManager. It validates the package, emits Preparing,
 * drops the GATT link, then stores and starts a NordicFirmwareUpdater tied to a
 * NordicStateListener for this manager.
 */
package com.dorreza.pigobeta.service.device.transport

import com.dorreza.pigobeta.service.device.firmware.FirmwareUpdateState
import com.dorreza.pigobeta.service.device.firmware.NordicDfuPackageValidator
import com.dorreza.pigobeta.service.device.firmware.NordicFirmwareUpdater

import java.io.File

internal suspend fun BleDeviceManager.startNordicFirmwareUpdate(
    firmwareFile: File,
    deviceAddress: String?,
    deviceName: String?
) {
    try {
        NordicDfuPackageValidator.validate(firmwareFile)
        firmwareUpdateFlow.tryEmit(
            FirmwareUpdateState.Preparing
        )

        disconnectGattForNordicDfu()

        // Stored before starting so a failing start still gets closed below.
        val updater = NordicFirmwareUpdater(
            application,
            NordicStateListener(this)
        )
        nordicFirmwareUpdater = updater
        updater.start(deviceAddress!!, deviceName, firmwareFile)

    } catch (e: Throwable) {
        // Every Throwable is caught here, including a failed validation or the !! on a null
        // deviceAddress. Any stored updater is closed and cleared before Failed is emitted.
        nordicFirmwareUpdater?.close()
        nordicFirmwareUpdater = null
        firmwareUpdateFlow.tryEmit(
            FirmwareUpdateState.Failed(
                e.message ?: "Nordic DFU failed to start"
            )
        )
    }
}
