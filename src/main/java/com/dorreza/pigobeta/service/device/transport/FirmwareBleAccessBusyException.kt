/*
 * IOException whose fixed message states that firmware BLE access is already active.
 */
package com.dorreza.pigobeta.service.device.transport

import java.io.IOException

class FirmwareBleAccessBusyException : IOException("Firmware BLE access is already active")
