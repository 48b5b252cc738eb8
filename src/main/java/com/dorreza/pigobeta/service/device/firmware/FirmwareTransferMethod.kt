/*
 * Names the two firmware transfer methods as enum constants.
 */
package com.dorreza.pigobeta.service.device.firmware

enum class FirmwareTransferMethod {
    EMODEM,
    NORDIC_DFU,
}
