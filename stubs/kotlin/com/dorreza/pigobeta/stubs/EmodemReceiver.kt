// Stand-in for the BLE GNSS receiver (not the real device): the EModem receiver behind its OTA
// service. It answers the app's frames (ERQINIT, EFILE, EDATA, EEOF, EFIN), keeps the bytes it
// was sent and asks ReceiverPeripheral to drop the link afterwards, as a rebooting device does.
package com.dorreza.pigobeta.stubs

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class EmodemReceiver(
    private val reply: (ByteArray) -> Unit,
    private val reboot: () -> Unit,
) {
    var fileName: String? = null
        private set
    var fileSize = 0
        private set
    private val received = ByteArrayOutputStream()
    var finished = false
        private set

    /** The bytes of the file the app sent, in order. */
    fun receivedBytes(): ByteArray = received.toByteArray()

    /** One whole frame from the OTA write characteristic. */
    fun onFrame(frame: ByteArray) {
        if (frame.size < HEADER + CRC || frame[0] != 0xAA.toByte() || frame[1] != 0x44.toByte() || frame[2] != 0x12.toByte()) return
        val id = u16(frame, 4)
        val length = u16(frame, 8)
        if (frame.size != HEADER + length + CRC || crc(frame, HEADER + length) != u32(frame, HEADER + length)) return
        val payload = ByteBuffer.wrap(frame, HEADER, length).order(ByteOrder.LITTLE_ENDIAN)
        when (id) {
            ERQINIT -> send(ERINIT, payload.int, CAPABILITIES)
            EFILE -> {
                val session = payload.int
                val file = payload.int
                fileSize = payload.int
                val name = ByteArray(payload.get().toInt() and 0xFF).also { payload.get(it) }
                fileName = String(name)
                received.reset()
                send(ERPOS, session, file, 0)
            }
            EDATA -> {
                val session = payload.int
                val file = payload.int
                val pos = payload.int
                val data = ByteArray(payload.short.toInt() and 0xFFFF).also { payload.get(it) }
                if (pos == received.size()) received.write(data)
                send(EPOS, session, file, received.size())
            }
            EEOF -> {
                val session = payload.int
                payload.int
                val fileCrc = payload.int
                val bytes = receivedBytes()
                if (bytes.size == fileSize && crc(bytes, bytes.size) == fileCrc) {
                    sendAck(session, EEOF)
                } else {
                    send(EFERR, session, 0)
                }
            }
            EFIN -> {
                send(EFIN, payload.int, 0)
                finished = true
                reboot()
            }
        }
    }

    private fun sendAck(session: Int, type: Int) {
        frame(EACK, ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putInt(session).putShort(type.toShort()).array())
    }

    private fun send(id: Int, vararg words: Int) {
        val payload = ByteBuffer.allocate(4 * words.size).order(ByteOrder.LITTLE_ENDIAN)
        words.forEach { payload.putInt(it) }
        frame(id, payload.array())
    }

    private fun frame(id: Int, payload: ByteArray) {
        val out = ByteBuffer.allocate(HEADER + payload.size + CRC).order(ByteOrder.LITTLE_ENDIAN)
            .put(0xAA.toByte()).put(0x44).put(0x12).put(HEADER.toByte())
            .putShort(id.toShort()).putShort(0).putShort(payload.size.toShort()).put(payload)
        out.putInt(crc(out.array(), HEADER + payload.size))
        reply(out.array())
    }

    private fun u16(b: ByteArray, at: Int) = (b[at].toInt() and 0xFF) or ((b[at + 1].toInt() and 0xFF) shl 8)
    private fun u32(b: ByteArray, at: Int) = u16(b, at) or (u16(b, at + 2) shl 16)

    /** Reflected CRC-32 (0xEDB88320), start 0, no final xor: the frame and file checksum. */
    private fun crc(b: ByteArray, length: Int): Int {
        var crc = 0
        for (i in 0 until length) {
            crc = crc xor (b[i].toInt() and 0xFF)
            repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xEDB88320.toInt() else crc ushr 1 }
        }
        return crc
    }

    private companion object {
        const val HEADER = 10
        const val CRC = 4
        const val CAPABILITIES = 0
        const val ERQINIT = 0x1800
        const val ERINIT = 0x1801
        const val EACK = 0x1802
        const val EFILE = 0x1805
        const val EFIN = 0x1807
        const val ERPOS = 0x1808
        const val EDATA = 0x1809
        const val EEOF = 0x180A
        const val EFERR = 0x180B
        const val EPOS = 0x180E
    }
}
