/*
 * A resolved update plan: the firmware target, the requested and actual channels, and the transfer
 * method.
 */
package com.dorreza.pigobeta.ui.firmware

import com.dorreza.pigobeta.service.device.firmware.FirmwareTransferMethod

data class FirmwareUpdateRoute(
    val target: FirmwareTarget,
    val preferredChannel: FirmwareChannel,
    val effectiveChannel: FirmwareChannel,
    val transferMethod: FirmwareTransferMethod,
)
