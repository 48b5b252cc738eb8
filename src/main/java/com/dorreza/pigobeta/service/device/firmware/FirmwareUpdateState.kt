/*
 * Models the stages of a firmware update as a closed set of states; some carry a progress value, a
 * step description with an outcome flag, or a failure message.
 */
package com.dorreza.pigobeta.service.device.firmware

sealed class FirmwareUpdateState {
    object Idle : FirmwareUpdateState()
    object Preparing : FirmwareUpdateState()
    data class Transferring(val progress: Float) : FirmwareUpdateState()
    object WaitingForDisconnect : FirmwareUpdateState()
    data class DeviceProgress(val step: String, val progress: Float, val ok: Boolean?) : FirmwareUpdateState()
    object Completed : FirmwareUpdateState()
    data class Failed(val message: String) : FirmwareUpdateState()
}
