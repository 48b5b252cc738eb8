package com.dorreza.pigobeta.service.device.transport

import java.io.IOException

/**
 * Thrown when BLE is used while a firmware update has reserved it.
 */
class BleReservedForFirmwareException(
) : IOException(BLE_RESERVED_FOR_FIRMWARE_MESSAGE)
