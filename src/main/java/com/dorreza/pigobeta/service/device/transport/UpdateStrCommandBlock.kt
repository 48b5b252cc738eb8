/*
 * Callback that writes the ASCII command AT+UPDSTR, ending in CR LF, through the firmware
 * session's control command path.
 */
package com.dorreza.pigobeta.service.device.transport

internal class UpdateStrCommandBlock(
    private val session: BleGattWriter.FirmwareBleSession,
) : suspend () -> Unit {
    override suspend fun invoke() {
        session.writeControlCommand("AT+UPDSTR\r\n".toByteArray(Charsets.UTF_8))
    }
}
