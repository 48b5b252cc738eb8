/*
 * Suspends until Emodem's header queue yields a validated frame; each frame reaches only one
 * reader.
 */
package com.dorreza.pigobeta.service.device.firmware

internal class HeaderPacketReceiver(private val emodem: Emodem) {
    suspend fun receive(): Emodem.HeaderPacket {
        return emodem.headerQueue.receive()
    }
}
