/*
 * Exercises the Emodem frame codec directly. The first test checks the CRC against a fixed check
 * value, the layout of a sent frame, that a corrupted or truncated frame is refused while the
 * whole one is accepted, and that waitForPacket returns the accepted packet once and then ETO. The
 * second checks that FileInfo and DataPacket read back what they write.
 */
package com.dorreza.pigobeta.service.device.firmware

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmodemFrameTest {
    @Test
    fun framesCarryHeaderPayloadAndCrcAndOnlyWholeOnesAreTaken() = runBlocking {
        val emodem = Emodem()
        assertEquals(0x2dfd2d88, emodem.crc32Calc("123456789".toByteArray(), 9))
        var frame = ByteArray(0)
        emodem.setOutCallback { frame = it }
        val payload = Emodem.CnbRPos(7u, 9u, 1234u).serialize()
        emodem.sendCnbPacket(Emodem.EFTPHeaders.ERPOS.code.toUShort(), payload)

        assertArrayEquals(byteArrayOf(0xAA.toByte(), 0x44, 0x12, 10, 0x08, 0x18, 0, 0, 12, 0), frame.copyOf(10))
        // The frame size is a 10-byte header, the 12-byte serialized CnbRPos payload and a 4-byte
        // CRC, 26 bytes in all.
        assertEquals(10 + 12 + 4, frame.size)
        val corrupted = frame.copyOf().also { it[12] = (it[12] + 1).toByte() }
        assertFalse(emodem.submitPacket(corrupted, corrupted.size))
        // The first 20 bytes of the valid frame stop partway through the payload, so the frame is
        // refused as incomplete.
        assertFalse(emodem.submitPacket(frame.copyOf(20), 20))
        assertTrue(emodem.submitPacket(frame, frame.size))

        val buffer = ByteArray(64)
        assertEquals(Emodem.EFTPHeaders.ERPOS, emodem.waitForPacket(buffer, 100))
        assertEquals(Emodem.CnbRPos(7u, 9u, 1234u), Emodem.CnbRPos.parse(buffer))
        // The one accepted packet has already been taken, so the 50 ms wait ends in ETO.
        assertEquals(Emodem.EFTPHeaders.ETO, emodem.waitForPacket(buffer, 50))
    }

    @Test
    fun fileInfoAndDataPacketReadBackWhatTheyWrite() = with(Emodem()) {
        val info = Emodem.FileInfo(1u, 0x01020304u, 2u, 0x0A0Bu, 0x0C0Du, true)
        assertEquals(info, info.bytes().fileInfo())
        val packet = Emodem.DataPacket(3u, 0x01020304u)
        assertEquals(packet, packet.bytes().dataPacket())
    }
}
