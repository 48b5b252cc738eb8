package com.dorreza.pigobeta.service.device.firmware

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex

// ---------- Firmware Update Processor (E-MODEM) ----------
internal val CNB_LEN_CRC = 4
/**
 * The literal exceeds Int.MAX_VALUE; toInt keeps the 32-bit pattern as a negative Int.
 */
internal val POLYCRC32 = 0xedb88320.toInt()
internal val cnbSyncSeq = byteArrayOf(0xAA.toByte(), 0x44.toByte(), 0x12.toByte())
internal val E_CNB_HEADER_SIZE = 10
/**
 * 2 shl 12 = 8192 bytes.
 */
internal val CNB_MAX_LEN = 2 shl (11 + 1)
internal val CNB_MAX_NAME_LEN: Int = 64
/**
 * 8192 - 10 header - 4 CRC - 14 = 8164 bytes of data.
 */
internal val CNB_MAX_DATA_LEN: Int = CNB_MAX_LEN - E_CNB_HEADER_SIZE - CNB_LEN_CRC - 14
internal fun ByteBuffer.putUInt32(value: UInt) = this.putInt(value.toInt())
internal fun ByteBuffer.putUInt16(value: UShort) = this.putShort(value.toShort())
/**
 * Reinterprets the bits rather than converting the value: -1 read as Int becomes 0xFFFFFFFF.
 */
internal fun ByteBuffer.getUInt32(): UInt = this.getInt().toUInt()
internal fun ByteBuffer.getUInt16(): UShort = this.getShort().toUShort()
internal class Emodem(private val chunkSize: Int) {
    // Capacity 1: a second header send suspends until the first is received.
    val headerQueue = Channel<HeaderPacket>(capacity = 1)
    // Unlimited, so sending a response never suspends.
    val responseQueue = Channel<ByteArray>(capacity = Channel.UNLIMITED)
    internal val sendPacketMutex = Mutex()

    internal data class HeaderPacket(val muxId: UByte,
                                     val chunkId: UByte,
                                     val fileNameLength: UByte,
                                     val dataLength: UInt,
                                     val fileNumByteLen: UByte,
                                     val fileLen: UInt,
                                     val fileSplitsCount: UByte)


    // 1+1+1+4+1+4+1 = 13 bytes, written little-endian.
    internal fun HeaderPacket.bytes(): ByteArray {
        val size = 1 + 1 + 1 + 4 + 1 + 4 + 1
        return ByteBuffer.allocate(size)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(muxId.toByte())
            .put(chunkId.toByte())
            .put(fileNameLength.toByte())
            .putUInt32(dataLength)
            .put(fileNumByteLen.toByte())
            .putUInt32(fileLen)
            .put(fileSplitsCount.toByte())
            .array()
    }

    // Returns null unless the array is exactly 13 bytes. Fields are read big-endian in declaration
    // order.
    internal fun ByteArray.headerPacket(): HeaderPacket? {
        return if (size == 13) {
            val bb = ByteBuffer.wrap(this).order(ByteOrder.BIG_ENDIAN)
            HeaderPacket(
                muxId = bb.get().toUByte(),
                chunkId = bb.get().toUByte(),
                fileNameLength = bb.get().toUByte(),
                dataLength = bb.getUInt32(),
                fileNumByteLen = bb.get().toUByte(),
                fileLen = bb.getUInt32(),
                fileSplitsCount = bb.get().toUByte()
            )
        } else {
            null
        }
    }

    internal data class FileInfo(
        val muxId: UByte,
        val fileNum: UInt,
        val sourceId: UByte,
        val fileFlags: UShort,
        val ccsdsSpacePacketApid: UShort,
        val isEndOfFile: Boolean,
    )

    // Counts 1 mux, 4 file number, 1 source, 2 flags, 2 APID and 1 end-of-file byte = 11.
    internal fun FileInfo.bytes(): ByteArray {
        val size = 1 + 4 + 1 + 2 + 2 + 1
        return ByteBuffer.allocate(size)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(muxId.toByte())
            .putInt(fileNum.toInt())
            .put(sourceId.toByte())
            .put(fileFlags.toByte())
            .put(ccsdsSpacePacketApid.toByte())
            .put((if (isEndOfFile) 0x01 else 0x00).toByte())
            .array()
    }

    // Has no length check. Fewer than 11 bytes throws BufferUnderflowException, and any trailing
    // bytes are ignored.
    internal fun ByteArray.fileInfo(): FileInfo {
        val bb = ByteBuffer.wrap(this).order(ByteOrder.BIG_ENDIAN)
        return FileInfo(
            muxId = bb.get().toUByte(),
            fileNum = bb.getUInt32(),
            sourceId = bb.get().toUByte(),
            fileFlags = bb.getShort().toUShort(),
            ccsdsSpacePacketApid = bb.getShort().toUShort(),
            isEndOfFile = bb.get().toInt() == 0x01
        )
    }

    internal data class FileInfoAck(
        val muxId: UByte,
        val status: UByte,
    )

    // Needs at least 2 bytes, otherwise ByteBuffer throws.
    internal fun ByteArray.fileInfoAck(): FileInfoAck {
        val bb = ByteBuffer.wrap(this).order(ByteOrder.BIG_ENDIAN)
        return FileInfoAck(
            muxId = bb.get().toUByte(),
            status = bb.get().toUByte()
        )
    }

    internal fun FileInfoAck.bytes(): ByteArray {
        val size = 1 + 1
        return ByteBuffer.allocate(size)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(muxId.toByte())
            .put(status.toByte())
            .array()
    }

    internal data class DataPacket(val muxId: UByte,
                                   val dataLength: UInt)

    internal fun DataPacket.bytes(): ByteArray {
        val size = 1 + 4
        return ByteBuffer.allocate(size)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(muxId.toByte())
            .putUInt32(dataLength)
            .array()
    }

    // Returns null unless the array is exactly 5 bytes: 1 mux plus 4 length.
    internal fun ByteArray.dataPacket(): DataPacket? {
        return if (size == 5) {
            val bb = ByteBuffer.wrap(this).order(ByteOrder.BIG_ENDIAN)
            DataPacket(
                muxId = bb.get().toUByte(),
                dataLength = bb.getUInt32(),
            )
        } else {
            null
        }
    }

    internal data class Cnb(val name: String,
                          val size: UInt,
                          val isFirst: Boolean,
                          val isLast: Boolean,
                          val isAck: Boolean,
                          val isError: Boolean,
                          val data: ByteArray,
                          val frameNum: UInt,
                          val payloadOffset: UInt,
                          val payloadSize: UShort,
                          val payloadTotalSize: UInt)
}
