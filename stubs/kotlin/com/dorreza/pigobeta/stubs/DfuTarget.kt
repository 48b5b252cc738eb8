// Stand-in for the BLE GNSS receiver (not the real device): the Nordic Secure DFU target of its
// bootloader, behind service FE59. It answers the control point (select, create, packet receipt
// notification value, calculate checksum, execute) from what it really holds, keeps the init
// packet and the image that came through the packet characteristic and asks ReceiverPeripheral
// to drop the link after the image's last execute, as a resetting device does.
package com.dorreza.pigobeta.stubs

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32

class DfuTarget(
    private val reply: (ByteArray) -> Unit,
    private val reset: () -> Unit,
) {
    private val command = ByteArrayOutputStream()
    private val data = ByteArrayOutputStream()
    /** The object that packets go to: the init packet (command) or the image (data). */
    private var current = command
    private var executedData = 0
    private var lastObject = false
    private var packetsPerReceipt = 0
    private var packets = 0

    fun initPacket(): ByteArray = command.toByteArray()

    /** The image bytes that were executed, in order. */
    fun image(): ByteArray = data.toByteArray().copyOf(executedData)

    /** One write to the control point. */
    fun onControlPoint(request: ByteArray) {
        val op = request[0].toInt()
        val args = ByteBuffer.wrap(request, 1, request.size - 1).order(ByteOrder.LITTLE_ENDIAN)
        when (op) {
            SELECT -> {
                current = if (args.get().toInt() == COMMAND) command else data
                respond(op, if (current === command) MAX_COMMAND else MAX_DATA, current.size(), crc(current))
            }
            CREATE -> {
                current = if (args.get().toInt() == COMMAND) command else data
                val size = args.int
                // A new object replaces whatever was sent since the last execute.
                val kept = if (current === command) ByteArray(0) else data.toByteArray().copyOf(executedData)
                current.reset()
                current.write(kept)
                // The library sends full-size data objects until the image's last one.
                lastObject = current === data && size < MAX_DATA
                packets = 0
                respond(op)
            }
            RECEIPT_VALUE -> {
                packetsPerReceipt = args.short.toInt() and 0xFFFF
                respond(op)
            }
            CHECKSUM -> respond(op, current.size(), crc(current))
            EXECUTE -> {
                respond(op)
                if (current === data) {
                    executedData = data.size()
                    if (lastObject) reset()
                }
            }
            else -> reply(byteArrayOf(RESPONSE.toByte(), op.toByte(), OP_CODE_NOT_SUPPORTED))
        }
    }

    /** One write to the packet characteristic: the next bytes of the current object. */
    fun onPacket(bytes: ByteArray) {
        current.write(bytes)
        if (current === data && packetsPerReceipt > 0 && ++packets % packetsPerReceipt == 0) {
            respond(CHECKSUM, current.size(), crc(current))
        }
    }

    private fun respond(op: Int, vararg words: Int) {
        val out = ByteBuffer.allocate(3 + 4 * words.size).order(ByteOrder.LITTLE_ENDIAN)
            .put(RESPONSE.toByte()).put(op.toByte()).put(SUCCESS)
        words.forEach { out.putInt(it) }
        reply(out.array())
    }

    private fun crc(bytes: ByteArrayOutputStream) = CRC32().apply { update(bytes.toByteArray()) }.value.toInt()

    private companion object {
        const val CREATE = 0x01
        const val RECEIPT_VALUE = 0x02
        const val CHECKSUM = 0x03
        const val EXECUTE = 0x04
        const val SELECT = 0x06
        const val RESPONSE = 0x60
        const val SUCCESS: Byte = 0x01
        const val OP_CODE_NOT_SUPPORTED: Byte = 0x02
        const val COMMAND = 0x01
        const val MAX_COMMAND = 512
        const val MAX_DATA = 4096
    }
}
