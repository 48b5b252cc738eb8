/*
 * Implements the sending side of a framed file-transfer protocol over a byte transport that is
 * reached only through callbacks. The Cnb* classes build message payloads, and sendCnbPacket wraps
 * each one in a 10-byte header and a trailing CRC-32 for outCallback. Frames fed to inCallback are
 * CRC-checked, queued in headerQueue, and read back into gPacketBuffer by waitForPacket or
 * pollForPacket. emodemSendFilesTask runs a session: an ERQINIT/ERINIT handshake, then sendFile
 * for each path (EFILE, data streamed by sendFrom from the offset an ERPOS names, then EEOF with a
 * running file CRC), and finally EFIN. Pacing state for bit rate, EPOS position and XOFF pauses
 * lives in instance fields, so one instance serves one session at a time.
 */
package com.dorreza.pigobeta.service.device.firmware

import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random
import kotlin.random.nextUInt
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull

// ---------- Firmware Update Processor (E-MODEM) ----------
internal val CNB_LEN_CRC = 4
/**
 * Reflected form of the CRC-32 polynomial, for crc32Calc, which shifts right and so processes the
 * least significant bit first.
 */
internal val POLYCRC32 = 0xedb88320.toInt()
/**
 * First three bytes of every frame: matchCNB rejects any buffer that does not start with them, and
 * generatePacketHeader writes the same values.
 */
internal val cnbSyncSeq = byteArrayOf(0xAA.toByte(), 0x44.toByte(), 0x12.toByte())
/**
 * Frame header length. Bytes 0-2 are the sync sequence, byte 3 the header size, bytes 4-5 the
 * message id, bytes 6-7 stay zero, and bytes 8-9 hold the payload length; both 16-bit fields are
 * little-endian.
 */
internal val E_CNB_HEADER_SIZE = 10
/**
 * 2 shl 12 = 8192 bytes: the largest frame submitPacket accepts, and the size of gPacketBuffer at
 * session start.
 */
internal val CNB_MAX_LEN = 2 shl (11 + 1)
internal val CNB_MAX_NAME_LEN: Int = 64
/**
 * 8192 - 10 - 4 - 14 = 8164: the room left for data in one EDATA frame after the frame header, the
 * CRC and the 14 fixed bytes of CnbData.
 */
internal val CNB_MAX_DATA_LEN: Int = CNB_MAX_LEN - E_CNB_HEADER_SIZE - CNB_LEN_CRC - 14
/**
 * These helpers read and write in whatever byte order the buffer already has; the Cnb classes set
 * little-endian before they call them.
 */
internal fun ByteBuffer.putUInt32(value: UInt) = this.putInt(value.toInt())
internal fun ByteBuffer.putUInt16(value: UShort) = this.putShort(value.toShort())
internal fun ByteBuffer.getUInt32(): UInt = this.getInt().toUInt()
internal fun ByteBuffer.getUInt16(): UShort = this.getShort().toUShort()
// Call forms used by the CNB message classes below.
@JvmName("putUInt32In")
internal fun putUInt32(bb: ByteBuffer, value: UInt): ByteBuffer = bb.putUInt32(value)
@JvmName("putUInt16In")
internal fun putUInt16(bb: ByteBuffer, value: UShort): ByteBuffer = bb.putUInt16(value)
@JvmName("getUInt32From")
internal fun getUInt32(bb: ByteBuffer): UInt = bb.getUInt32()
@JvmName("getUInt16From")
internal fun getUInt16(bb: ByteBuffer): UShort = bb.getUInt16()
/**
 * Call setOutCallback, setMtu and the listener setters before emodemSendFilesTask. While a session
 * runs, the transport must feed received bytes to inCallback, or every wait ends in ETO.
 */
internal class Emodem {
    val responseQueue = Channel<ByteArray>(capacity = Channel.UNLIMITED)
    internal val sendPacketMutex = Mutex()

    // bytes() turns this into 11 little-endian bytes: muxId, fileNum (4 bytes), sourceId,
    // fileFlags (2), ccsdsSpacePacketApid (2), then 1 or 0 for isEndOfFile.
    internal data class FileInfo(
        val muxId: UByte,
        val fileNum: UInt,
        val sourceId: UByte,
        val fileFlags: UShort,
        val ccsdsSpacePacketApid: UShort,
        val isEndOfFile: Boolean,
    )

    internal fun FileInfo.bytes(): ByteArray {
        val size = 1 + 4 + 1 + 2 + 2 + 1
        return ByteBuffer.allocate(size)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(muxId.toByte())
            .putInt(fileNum.toInt())
            .put(sourceId.toByte())
            .putUInt16(fileFlags)
            .putUInt16(ccsdsSpacePacketApid)
            .put((if (isEndOfFile) 0x01 else 0x00).toByte())
            .array()
    }

    // Reads the fields in the order bytes() writes them. The array must hold at least 11 bytes, or
    // ByteBuffer throws BufferUnderflowException. Any final byte other than 0x01 makes isEndOfFile
    // false.
    internal fun ByteArray.fileInfo(): FileInfo {
        val bb = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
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

    internal fun ByteArray.fileInfoAck(): FileInfoAck {
        /**
         * Both fields are single bytes, so this big-endian order reads the same as the
         * little-endian order used by bytes(). At least 2 bytes are needed.
         */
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

    // Five bytes: muxId, then dataLength as a little-endian 32-bit value.
    internal fun DataPacket.bytes(): ByteArray {
        val size = 1 + 4
        return ByteBuffer.allocate(size)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(muxId.toByte())
            .putUInt32(dataLength)
            .array()
    }

    internal fun ByteArray.dataPacket(): DataPacket? {
        // Only an array of exactly 5 bytes is parsed; any other size, longer ones included, yields
        // null.
        return if (size == 5) {
            val bb = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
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

    companion object {
        /**
         * 128,000 bits per second is 16,000 bytes per second, the pace used once no EPOS has been
         * seen for longer than the fallback timeout.
         */
        private const val EPOS_MISSING_TRANSFER_RATE_LIMIT_BITS_PER_SECOND = 128_000L
        // If no EPOS arrives within this time, the transfer falls back to a fixed rate limit.
        private const val EPOS_MISSING_FALLBACK_TIMEOUT_MS = 3_000L
        // If the receiver stops reporting position, pause data in bounded slices
        // so a lost packet cannot block the transfer forever.
        private const val EPOS_WINDOW_WAIT_TIMEOUT_MS = 1_000L
        // How far the sender may run ahead of the last EPOS position before waiting.
        private const val EPOS_MAX_SENDER_AHEAD_BYTES = 16L * 1024L
        /**
         * Caps a single pacing delay, so a large backlog is paid off across several packets and
         * receiver messages are still checked between them.
         */
        private const val MAX_TRANSFER_RATE_SLEEP_MS = 1_000L
        /**
         * waitForXon also uses this for each of its waits; every expiry there only logs and waits
         * again.
         */
        private const val EOF_RESPONSE_TIMEOUT_MS = 1_000L
    }
    // The result of matchCNB. NotEnoughData means the sync bytes match, but len is shorter than
    // the header or than the full frame.
    enum class MatchResult(val code: Int) {
        ValidCNB(0),
        Invalid(-1),
        NotEnoughData(-2)
    }

    // Message ids carried in bytes 4-5 of the frame header. ENONE, EERR and ETO are also used
    // locally: ENONE for nothing pending, EERR for an unknown or malformed frame, and ETO for a
    // wait that timed out or a queue that is empty. EERR and ETO are negative, so no 16-bit id can
    // map to them.
    enum class EFTPHeaders(val code: Int) {
        ERQINIT(0x1800),
        ERINIT(0x1801),
        EACK(0x1802),
        ENAK(0x1803),
        EABORT(0x1804),
        EFILE(0x1805),
        ESKIP(0x1806),
        EFIN(0x1807),
        ERPOS(0x1808),
        EDATA(0x1809),
        EEOF(0x180A),
        EFERR(0x180B),
        EXOFF(0x180C),
        EXON(0x180D),
        EPOS(0x180E),
        ENONE(0x0000),
        EERR(-1),
        ETO(-2);

        companion object {
            /**
             * Searches the entries in order; any id without an entry becomes EERR.
             */
            fun fromCode(code: Int): EFTPHeaders =
                values().find { it.code == code } ?: EERR
        }
    }
    // The stage of the current session, stored in gState by sendFile, sendEofAndWait and
    // emodemSendFilesTask.
    enum class EFTPState(val code: Int) {
        NONE(0x00),
        ESTABLISHING_CONNECTION_TX(0x01),
        ESTABLISHING_CONNECTION_RX(0x02),
        WAITING_FILE_ACK_TX(0x03),
        WAITING_FILE_HEADER_RX(0x04),
        TRANSFERRING_FILE_TX(0x05),
        TRANSFERRING_FILE_RX(0x06),
        WAITING_EOF_ACK_TX(0x07),
        WAITING_FIN(0x08)
    }

    // Each Cnb* class below follows one pattern. serialize writes the fields little-endian in
    // declaration order, and parse reads them back, returning null when the buffer is shorter than
    // the fixed part. parse ignores trailing bytes, which matters because gPacketBuffer is usually
    // longer than the payload copied into it. CnbRqInit takes 4 bytes.
    data class CnbRqInit(val hs_v: UInt) {
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(bb, hs_v).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbRqInit? {
                if (buf.size < 4) return null
                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbRqInit(getUInt32(bb))
            }
        }
    }
    // RInit
    data class CnbRInit(val hs_v: UInt, val cap: UInt) {
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(
                putUInt32(bb, hs_v),
                cap
            ).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbRInit? {
                if (buf.size < 8) return null
                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbRInit(
                    getUInt32(bb),
                    getUInt32(bb)
                )
            }
        }
    }
    // Ack
    data class CnbAck(val hs_v: UInt, val type: UShort) {
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt16(
                putUInt32(bb, hs_v),
                type
            ).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbAck? {
                if (buf.size < 6) return null
                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbAck(
                    getUInt32(bb),
                    getUInt16(bb)
                )
            }
        }
    }
    // NAK
    data class CnbNak(val hs_v: UInt, val reason: UInt) {
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(
                putUInt32(bb, hs_v),
                reason
            ).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbNak? {
                if (buf.size < 8) return null
                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbNak(
                    getUInt32(bb),
                    getUInt32(bb)
                )
            }
        }
    }
    // ABORT
    data class CnbAbort(val hs_v: UInt, val reason: UInt) {
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(
                putUInt32(bb, hs_v),
                reason
            ).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbAbort? {
                if (buf.size < 8) return null
                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbAbort(
                    getUInt32(bb),
                    getUInt32(bb)
                )
            }
        }
    }
    // File
    data class CnbFile(
        val hs_v: UInt,
        val fn_v: UInt,
        val size: UInt,
        val nameLen: UByte,
        val name: ByteArray
    ) {
        fun serialize(): ByteArray {
            // Returns an empty array for a nameLen over 64; sendFile treats that as a
            // serialization failure and returns -1.
            if (nameLen.toInt() > CNB_MAX_NAME_LEN)
                return ByteArray(0)

            // Layout: hs_v, fn_v and size (4 bytes each), nameLen (1 byte), then nameLen bytes of
            // name; a 12-byte name, for example, gives 25 bytes. name must hold at least nameLen
            // bytes, or put throws.
            val bb = ByteBuffer.allocate(13 + nameLen.toInt()).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(putUInt32(putUInt32(bb, hs_v), fn_v), size)
                .put(nameLen.toByte())
                .put(name, 0, nameLen.toInt())
                .array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbFile? {
                if (buf.size < 13) return null

                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                val hs_v = getUInt32(bb)
                val fn_v = getUInt32(bb)
                val size = getUInt32(bb)
                val nameLen = bb.get().toUByte()

                // Rejects a declared name longer than 64 bytes, or longer than the bytes that
                // actually follow the 13-byte fixed part.
                if (nameLen.toInt() > CNB_MAX_NAME_LEN || buf.size < 13 + nameLen.toInt()) {
                    return null
                }

                val name = buf.copyOfRange(13, 13 + nameLen.toInt())

                return CnbFile(hs_v, fn_v, size, nameLen, name)
            }
        }
    }
    // Skip
    data class CnbSkip(val hs_v: UInt, val reason: UInt) {
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(
                putUInt32(bb, hs_v),
                reason
            ).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbSkip? {
                if (buf.size < 8) return null
                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbSkip(
                    getUInt32(bb),
                    getUInt32(bb)
                )
            }
        }
    }
    // FErr
    data class CnbFErr(val hs_v: UInt, val reason: UInt) {
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(
                putUInt32(bb, hs_v),
                reason
            ).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbFErr? {
                if (buf.size < 8) return null
                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbFErr(
                    getUInt32(bb),
                    getUInt32(bb)
                )
            }
        }
    }
    // RPOS
    data class CnbRPos(val hs_v: UInt, val fn_v: UInt, val pos: UInt) {
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(
                putUInt32(
                    putUInt32(
                        bb,
                        hs_v
                    ),
                    fn_v
                ),
                pos
            ).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbRPos? {
                if (buf.size < 12) return null
                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbRPos(
                    getUInt32(bb),
                    getUInt32(bb),
                    getUInt32(bb)
                )
            }
        }
    }
    // Data
    data class CnbData(
        var hs_v: UInt,
        var fn_v: UInt,
        var pos: UInt,
        var dataLen: UShort,
        var data: ByteArray
    ) {
        fun serialize(): ByteArray {
            // Returns an empty array when dataLen exceeds 8164; sendFrom then sends nothing for
            // that chunk but still advances pos.
            if (dataLen.toInt() > CNB_MAX_DATA_LEN)
                return ByteArray(0)

            // Layout: hs_v, fn_v and pos (4 bytes each), dataLen (2 bytes), then dataLen bytes of
            // data; 356 data bytes, for example, give 370 bytes.
            val bb = ByteBuffer.allocate(14 + dataLen.toInt()).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt16(putUInt32(putUInt32(putUInt32(bb, hs_v), fn_v), pos), dataLen)
                .put(data, 0, dataLen.toInt())
                .array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbData? {
                if (buf.size < 14) return null

                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                val hs_v = getUInt32(bb)
                val fn_v = getUInt32(bb)
                val pos = getUInt32(bb)
                val dataLen = getUInt16(bb)

                // Applies the same bound as serialize, and also checks that dataLen bytes really
                // follow the 14-byte fixed part.
                if (dataLen.toInt() > CNB_MAX_DATA_LEN || buf.size < 14 + dataLen.toInt()) {
                    return null
                }

                val data = buf.copyOfRange(14, 14 + dataLen.toInt())

                return CnbData(hs_v, fn_v, pos, dataLen, data)
            }
        }
    }
    // EOF
    data class CnbEOF(val hs_v: UInt, val fn_v: UInt, val file_crc: UInt) {
        /**
         * Twelve bytes: the session context, the file context, then the file CRC that sendFrom has
         * accumulated.
         */
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(putUInt32(putUInt32(bb, hs_v), fn_v), file_crc).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbEOF? {
                if (buf.size < 12) return null
                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbEOF(getUInt32(bb), getUInt32(bb), getUInt32(bb))
            }
        }
    }
    // Fin
    data class CnbFin(val hs_v: UInt, val reason: UInt) {
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(
                putUInt32(bb, hs_v),
                reason
            ).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbFin? {
                if (buf.size < 8) return null

                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbFin(getUInt32(bb), getUInt32(bb))
            }
        }
    }

    data class CnbXOFF(val hs_v: UInt, val fn_v: UInt) {
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(putUInt32(bb, hs_v), fn_v).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbXOFF? {
                if (buf.size < 8) return null
                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbXOFF(getUInt32(bb), getUInt32(bb))
            }
        }
    }

    data class CnbXON(val hs_v: UInt, val fn_v: UInt) {
        fun serialize(): ByteArray {
            val bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            return putUInt32(putUInt32(bb, hs_v), fn_v).array()
        }

        companion object {
            fun parse(buf: ByteArray): CnbXON? {
                if (buf.size < 8) return null
                val bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
                return CnbXON(getUInt32(bb), getUInt32(bb))
            }
        }
    }

    // A validated frame as submitPacket queues it: data is a copy holding exactly length bytes,
    // from the header through the CRC.
    data class HeaderPacket(val data: ByteArray, val length: Int)

    // Random for each session. It is sent as hs_v in every message and compared against each
    // incoming EPOS.
    var gSessionContext: UInt = 0u
    // Random for each file and set at the start of sendFile. It is sent as fn_v and checked on
    // each EPOS.
    var gFileContext: UInt = 0u
    // File offset up to which gFileCRC has absorbed bytes, so data resent after an ERPOS rewind is
    // not hashed twice.
    var gCrcComputedUpTo: UInt = 0u
    // Set once the last byte of the file has been sent; until then, sendFile refuses an ERPOS that
    // points at the end of the file.
    var gCrcDone = false
    // Running CRC of the file contents, carried from chunk to chunk by passing it back to
    // crc32Calc as initCrc.
    var gFileCRC: Int = 0
    // File size from File.length().toInt(). It is the total given to the progress listener, and
    // sendFrom compares pos with it to decide when to send EOF.
    var gCurrentFileSize: Int = 0
    // The transport sink; while it is null, write, and so every send, does nothing.
    private var outCallback: (suspend (packet: ByteArray) -> Unit)? = null

    // File offset from the receiver's last accepted EPOS, or the start offset after
    // resetTransferFeedback. It bounds how far sendFrom may run ahead.
    @Volatile
    private var gLastEposPosition: Long = 0L

    // Time of the last accepted EPOS or reset. Once it is more than 3000 ms old, EPOS windowing is
    // skipped and the 128,000 bps fallback rate applies.
    @Volatile
    private var gLastEposTimeMs: Long = 0L

    // True from an XOFF until the matching XON or an ending message; flowControlledSend polls it
    // before each data frame.
    @Volatile
    var gPausedByXoff: Boolean = false
    private var progressListener: ((status: String, sentBytes: Long, totalBytes: Long) -> Unit)? =
        null
    private var payloadAcceptedListener: (() -> Unit)? = null
    // The configured pacing rate; 0 turns pacing off unless the EPOS fallback is active.
    private var transferRateLimitBitsPerSecond = 0L
    // These three fields hold the byte count and start time of the current pacing window, plus the
    // rate it was opened for; a change in the active rate opens a new window.
    private var transferRateWindowStartBytes = 0L
    private var transferRateWindowStartTimeMs = 0L
    private var transferRateWindowBitsPerSecond = 0L

    private fun updateProgress(status: String, sentBytes: Long, totalBytes: Long) {
        progressListener?.invoke(status, sentBytes, totalBytes)
    }

    // Hands a finished frame to the transport callback, and does nothing if none is set.
    suspend fun write(data: ByteArray) {
        outCallback?.invoke(data)
    }

    // Polls every 5 ms until gPausedByXoff clears, then sends. waitForXon sets and clears the
    // flag; the XON branch of sendFile and the start of a session also clear it.
    suspend fun flowControlledSend(
        header: UShort,
        data: ByteArray,
    ) {
        while (gPausedByXoff) {
            delay(5)
        }
        sendCnbPacket(header, data)
    }

    fun setOutCallback(cb: (suspend (packet: ByteArray) -> Unit)?) {
        outCallback = cb
    }

    fun packetWaitInit() {}

    // The recorded protocol stage; the send path writes it before each waiting phase.
    var gState = EFTPState.NONE
    var gPacketHeader = EFTPHeaders.ENONE
    // Destination for received payloads. waitForPacket and pollForPacket copy into this array,
    // truncating to its size, and the Cnb parse calls read it back. sendFile replaces it with the
    // serialized EFILE message.
    var gPacketBuffer = ByteArray(0)
    // Maximum frame size for EDATA. sendFrom subtracts 28 bytes of overhead, so 384 leaves 356
    // data bytes per frame.
    var gPacketMtu = 384
    // Holds up to 5 validated frames; when it is full, submitPacket's trySend fails and the frame
    // is dropped. waitForPacket, pollForPacket and HeaderPacketReceiver all take from it, so each
    // frame reaches only one of them.
    internal val headerQueue = Channel<HeaderPacket>(5)

    // Returns the frame's message id and copies its payload, without header or CRC, to the start
    // of outBuffer. Bytes of outBuffer beyond the copied length keep their old contents.
    private fun copyPacketPayload(msg: HeaderPacket, outBuffer: ByteArray): EFTPHeaders {
        val header = readEftpHeader(msg.data) ?: return EFTPHeaders.EERR
        // Frame length minus the 4-byte CRC gives header plus payload: a 26-byte frame, for
        // example, gives 22, so 12 payload bytes are copied if outBuffer has room for them.
        val payloadLen = msg.length - CNB_LEN_CRC
        if (payloadLen < E_CNB_HEADER_SIZE) return EFTPHeaders.EERR
        val copyLen = minOf(payloadLen - E_CNB_HEADER_SIZE, outBuffer.size)
        msg.data.copyInto(outBuffer, 0, E_CNB_HEADER_SIZE, E_CNB_HEADER_SIZE + copyLen)
        Log.d("EMODEM", "RX ${eftpHeaderToString(header)}")
        return header
    }

    // Suspends for up to timeoutMs waiting for the next queued frame. Returns ETO on timeout, EERR
    // for an empty buffer or a frame shorter than its header, and otherwise the frame's id.
    suspend fun waitForPacket(outBuffer: ByteArray, timeoutMs: Long): EFTPHeaders {
        if (outBuffer.isEmpty()) return EFTPHeaders.EERR
        val msg = withTimeoutOrNull(timeoutMs) { headerQueue.receive() } ?: return EFTPHeaders.ETO
        return copyPacketPayload(msg, outBuffer)
    }

    // Non-blocking version of waitForPacket: returns ETO at once when no frame is queued.
    private fun pollForPacket(outBuffer: ByteArray): EFTPHeaders {
        if (outBuffer.isEmpty()) return EFTPHeaders.EERR
        val msg = headerQueue.tryReceive().getOrNull() ?: return EFTPHeaders.ETO
        return copyPacketPayload(msg, outBuffer)
    }

    // Accepts a frame only if it fits in 8192 bytes and matchCNB confirms its sync, length and
    // CRC. Returns false when the frame is rejected or the queue is full.
    fun submitPacket(header: ByteArray, length: Int): Boolean {
        if (length > CNB_MAX_LEN || header.isEmpty()) return false

        // matchCNB needs an array to receive the frame length; the value is not used here.
        val dummy = IntArray(1)
        if (matchCNB(header, length, dummy) != MatchResult.ValidCNB) return false

        // Copies exactly length bytes, so later writes to the caller's array cannot change the
        // queued frame.
        val packet = header.copyOfRange(0, length)
        return headerQueue.trySend(HeaderPacket(packet, packet.size)).isSuccess
    }

    // Reads the message id from bytes 4-5, little-endian; the bytes 0x09, 0x18, for example, give
    // 0x1809, which is EDATA.
    private fun readEftpHeader(buf: ByteArray): EFTPHeaders? {
        if (buf.size < E_CNB_HEADER_SIZE) return null
        val code = (buf[4].toInt() and 0xFF) or ((buf[5].toInt() and 0xFF) shl 8)
        return EFTPHeaders.fromCode(code)
    }

    // Bitwise CRC-32 over the first len bytes of buf, using the reflected polynomial with no
    // initial or final inversion. Starting from initCrc lets a caller continue an earlier result
    // over the next chunk: the CRC of A followed by B equals crc32Calc over B with initCrc set to
    // the CRC of A.
    fun crc32Calc(buf: ByteArray, len: Int, initCrc: Int = 0): Int {
        var crc = initCrc
        for (i in 0 until len) {
            crc = crc xor (buf[i].toInt() and 0xFF)
            repeat(8) {
                crc = if ((crc and 1) != 0) (crc ushr 1) xor POLYCRC32 else crc ushr 1
            }
        }
        return crc
    }

    // Checks the sync bytes, header size, payload length and CRC of the frame at the start of buf,
    // using the first len bytes. On success, it writes the full frame length to msgLenReturn[0]
    // when that array is given.
    fun matchCNB(buf: ByteArray, len: Int, msgLenReturn: IntArray?): MatchResult {
        if (len < 4 || buf[0] != cnbSyncSeq[0]) return MatchResult.Invalid

        // Full CNB sync sequence check
        if (!buf.take(3).toByteArray().contentEquals(cnbSyncSeq)) {
            return MatchResult.Invalid
        }

        // The header size comes from the frame itself (10 for frames built here), not from
        // E_CNB_HEADER_SIZE.
        val hSize = buf[3].toInt() and 0xFF
        if (len < hSize) return MatchResult.NotEnoughData

        // The payload length comes from bytes 8-9, little-endian; a length over 6000 is rejected
        // as Invalid rather than waited for.
        val pLen = (buf[8].toInt() and 0xFF) or ((buf[9].toInt() and 0xFF) shl 8)
        if (pLen > 6000) return MatchResult.Invalid

        // A 10-byte header with a 12-byte payload, for example, needs 10 + 12 + 4 = 26 bytes
        // before the CRC can be checked.
        val msgLen = hSize + pLen + CNB_LEN_CRC
        if (len < msgLen) return MatchResult.NotEnoughData

        // CRC follows the payload, little-endian
        val dataIdx = hSize + pLen
        val rCrc = ((buf[dataIdx + 3].toInt() and 0xFF) shl 24) or
                ((buf[dataIdx + 2].toInt() and 0xFF) shl 16) or
                ((buf[dataIdx + 1].toInt() and 0xFF) shl 8) or
                (buf[dataIdx].toInt() and 0xFF)

        // The CRC covers the header and payload, everything before the 4 CRC bytes, the same range
        // sendCnbPacket computes over.
        val cCrc = crc32Calc(buf, hSize + pLen, 0)

        return if (rCrc == cCrc) {
            msgLenReturn?.set(0, msgLen)
            MatchResult.ValidCNB
        } else {
            MatchResult.Invalid
        }
    }

    // Zeroes the whole array, then writes the first 10 bytes; bytes 6-7 stay zero because of the
    // fill. Does nothing if the array is shorter than 10 bytes.
    fun generatePacketHeader(header: ByteArray, messageId: UShort, messageLen: UShort) {
        if (header.size < E_CNB_HEADER_SIZE) return
        header.fill(0)

        header[0] = 0xAA.toByte()
        header[1] = 0x44.toByte()
        header[2] = 0x12.toByte()
        header[3] = E_CNB_HEADER_SIZE.toByte()
        header[4] = (messageId.toInt() and 0xFFFF and 0xFF).toByte()
        header[5] = ((messageId.toInt() and 0xFFFF) shr 8 and 0xFF).toByte()
        header[8] = (messageLen.toInt() and 0xFFFF and 0xFF).toByte()
        header[9] = ((messageLen.toInt() and 0xFFFF) shr 8 and 0xFF).toByte()
    }

    // Labels for logging; XOFF and XON are printed without the E prefix.
    fun eftpHeaderToString(header: EFTPHeaders): String {
        return when (header) {
            EFTPHeaders.ERQINIT -> "ERQINIT"
            EFTPHeaders.ERINIT -> "ERINIT"
            EFTPHeaders.EACK -> "EACK"
            EFTPHeaders.ENAK -> "ENAK"
            EFTPHeaders.EABORT -> "EABORT"
            EFTPHeaders.EFILE -> "EFILE"
            EFTPHeaders.ESKIP -> "ESKIP"
            EFTPHeaders.EFIN -> "EFIN"
            EFTPHeaders.ERPOS -> "ERPOS"
            EFTPHeaders.EDATA -> "EDATA"
            EFTPHeaders.EEOF -> "EEOF"
            EFTPHeaders.EFERR -> "EFERR"
            EFTPHeaders.ENONE -> "ENONE"
            EFTPHeaders.EERR -> "EERR"
            EFTPHeaders.EXOFF -> "XOFF"
            EFTPHeaders.EXON -> "XON"
            EFTPHeaders.EPOS -> "EPOS"
            EFTPHeaders.ETO -> "ETO"
        }
    }

    // Not validated. sendFrom reads it once at the start of each call, so a change applies from
    // the next call. It must exceed 28 for a data frame to carry any bytes.
    fun setMtu(mtu: Int) {
        gPacketMtu = mtu
    }

    fun setOnProgressListener(listener: (status: String, sentBytes: Long, totalBytes: Long) -> Unit) {
        progressListener = listener
    }

    fun setOnPayloadAcceptedListener(listener: (() -> Unit)?) {
        payloadAcceptedListener = listener
    }

    // A negative value is stored as 0, which turns pacing off outside the EPOS fallback.
    fun setTransferRateLimitBitsPerSecond(bitsPerSecond: Long) {
        transferRateLimitBitsPerSecond = maxOf(bitsPerSecond, 0L)
    }

    // Entry point for received bytes: copies the first len bytes and submits them. A rejected or
    // dropped frame is discarded without notice.
    fun inCallback(data: ByteArray, len: Int) {
        submitPacket(data.copyOfRange(0, len), len)
    }

    // Builds header, payload and CRC, then writes the frame. An 8-byte payload, for example, gives
    // a 22-byte frame: the header at 0-9, the payload at 10-17, and the CRC of bytes 0-17 stored
    // little-endian at 18-21.
    suspend fun sendCnbPacket(messageId: UShort, data: ByteArray) {
        val headerSize = E_CNB_HEADER_SIZE
        val crcSize = CNB_LEN_CRC
        val packetSize = headerSize + data.size + crcSize
        val packet = ByteArray(packetSize)

        generatePacketHeader(packet, messageId, data.size.toUShort())
        data.copyInto(packet, headerSize)
        val crc = crc32Calc(packet, headerSize + data.size, 0)

        // CRC32 appended little-endian
        packet[packetSize - 4] = (crc and 0xFF).toByte()
        packet[packetSize - 3] = ((crc shr 8) and 0xFF).toByte()
        packet[packetSize - 2] = ((crc shr 16) and 0xFF).toByte()
        packet[packetSize - 1] = ((crc shr 24) and 0xFF).toByte()
        write(packet)
    }

    // Runs action up to `times` times, stopping as soon as it returns false
    inline fun repeatLimited(times: Int, action: () -> Boolean) {
        // repeat is inline, so this return leaves repeatLimited itself. Because repeatLimited is
        // inline too, a plain return inside a caller's lambda exits that caller, as it does in
        // sendEofAndWait.
        repeat(times) { if (!action()) return }
    }

    // Sends EEOF up to 30 times, waiting 1000 ms after each send, and returns the first EACK,
    // ERPOS, ENAK, EFERR, EABORT or ERINIT. An EPOS updates the position but still uses up an
    // attempt. After 30 attempts, it returns the last header seen.
    private suspend fun sendEofAndWait(): EFTPHeaders {
        gState = EFTPState.WAITING_EOF_ACK_TX

        repeatLimited(30) {
            // Rebuilt on each attempt from the current contexts and the final gFileCRC.
            val eof = CnbEOF(gSessionContext, gFileContext, gFileCRC.toUInt())
            val eofData = eof.serialize()
            sendCnbPacket(EFTPHeaders.EEOF.code.toUShort(), eofData)

            Log.w("Emodem EOF", String.format("Computed CRC32: %08X", gFileCRC))

            gPacketHeader = waitForPacket(gPacketBuffer, EOF_RESPONSE_TIMEOUT_MS)
            Log.i("EMODEM", "EOF response: ${eftpHeaderToString(gPacketHeader)}")

            if (gPacketHeader == EFTPHeaders.EPOS) {
                updateEposFromPacket()
            }

            if (gPacketHeader in setOf(
                    EFTPHeaders.EACK,
                    EFTPHeaders.ERPOS,
                    EFTPHeaders.ENAK,
                    EFTPHeaders.EFERR,
                    EFTPHeaders.EABORT,
                    EFTPHeaders.ERINIT
                )
            ) {
                // Returns from sendEofAndWait itself, which is allowed because repeatLimited is
                // inline.
                return gPacketHeader
            }

            true
        }

        return gPacketHeader
    }

    // Sets the pause flag, then waits with no overall deadline until an XON clears it or an
    // EABORT, ERPOS or EFERR ends the pause. An EPOS updates the position; every other message,
    // and each 1000 ms timeout, is logged and skipped.
    private suspend fun waitForXon(): EFTPHeaders {
        gPausedByXoff = true
        Log.w("EMODEM", "Got XOFF - pausing transmission")
        while (true) {
            when (val header = waitForPacket(gPacketBuffer, EOF_RESPONSE_TIMEOUT_MS)) {
                EFTPHeaders.EXON -> {
                    gPausedByXoff = false
                    Log.i("EMODEM", "Got XON - resuming transmission")
                    return header
                }

                EFTPHeaders.EPOS -> updateEposFromPacket()
                EFTPHeaders.EABORT, EFTPHeaders.ERPOS, EFTPHeaders.EFERR -> {
                    gPausedByXoff = false
                    return header
                }

                EFTPHeaders.ETO -> Log.w("EMODEM", "Waiting for XON...")
                else -> Log.w(
                    "EMODEM",
                    "Ignoring ${eftpHeaderToString(header)} while paused by XOFF"
                )
            }
        }
    }

    // Starts feedback for a new sendFrom run. It treats the start offset as already confirmed and
    // stamps the time, so the EPOS fallback stays off for the first 3000 ms. It also clears the
    // pacing window, so the next rate check opens a fresh one.
    private fun resetTransferFeedback(position: Long) {
        val now = System.currentTimeMillis()
        gLastEposPosition = position
        gLastEposTimeMs = now
        transferRateWindowStartBytes = 0L
        transferRateWindowStartTimeMs = now
        transferRateWindowBitsPerSecond = 0L
    }

    // Parses the EPOS payload in gPacketBuffer using the ERPOS layout (hs_v, fn_v, pos), and
    // accepts it only if it matches the current session and file. Returns whether the position was
    // taken.
    private fun updateEposFromPacket(): Boolean {
        val epos = CnbRPos.parse(gPacketBuffer)
        if (epos == null) {
            Log.w("EMODEM", "Failed to parse EPOS")
            return false
        }
        if (epos.hs_v != gSessionContext || epos.fn_v != gFileContext) {
            Log.w("EMODEM", "Ignoring EPOS for another context")
            return false
        }
        gLastEposPosition = epos.pos.toLong()
        gLastEposTimeMs = System.currentTimeMillis()
        Log.i("EMODEM", "RX EPOS position=$gLastEposPosition")
        return true
    }

    // True once the last accepted EPOS or reset is more than 3000 ms old.
    private fun isEposMissingFallbackActive(): Boolean {
        return System.currentTimeMillis() - gLastEposTimeMs > EPOS_MISSING_FALLBACK_TIMEOUT_MS
    }

    private fun activeTransferRateLimitBitsPerSecond(): Long {
        return if (isEposMissingFallbackActive()) {
            EPOS_MISSING_TRANSFER_RATE_LIMIT_BITS_PER_SECOND
        } else {
            transferRateLimitBitsPerSecond
        }
    }

    // Paces data by the bytes sent since the window opened. At 128,000 bps, for example, 16,000
    // bytes allow 16000 * 8 * 1000 / 128000 = 1000 ms; if 400 ms have passed, it sleeps 600 ms. It
    // never sleeps more than 1000 ms per call.
    private suspend fun waitForTransferRateLimit(sentFromStart: Long) {
        val limitBps = activeTransferRateLimitBitsPerSecond()
        if (limitBps <= 0L || sentFromStart <= 0L) return

        val now = System.currentTimeMillis()
        // A new window opens, with no sleep, on the first call, when the active rate changes (such
        // as on entering or leaving the EPOS fallback), or when the byte count goes backward.
        if (
            transferRateWindowBitsPerSecond != limitBps ||
            transferRateWindowStartTimeMs == 0L ||
            sentFromStart < transferRateWindowStartBytes
        ) {
            transferRateWindowBitsPerSecond = limitBps
            transferRateWindowStartBytes = sentFromStart
            transferRateWindowStartTimeMs = now
            return
        }

        val windowBytes = sentFromStart - transferRateWindowStartBytes
        val allowedElapsedMs = windowBytes * 8L * 1_000L / limitBps
        val actualElapsedMs = now - transferRateWindowStartTimeMs
        val sleepMs = allowedElapsedMs - actualElapsedMs
        if (sleepMs > 0L) {
            delay(minOf(sleepMs, MAX_TRANSFER_RATE_SLEEP_MS))
        }
    }

    // Lets sendFrom go on while it is at most 16,384 bytes past the last EPOS; sent 20,000 with
    // EPOS at 2,000, for example, is 18,000 ahead, so it waits. It waits at most 1000 ms in total
    // for an EPOS that closes the gap. XOFF, XON, EABORT, ERPOS and EFERR are returned for the
    // caller to handle, and on timeout ENONE lets one more packet go.
    private suspend fun waitForEposWindowIfNeeded(sentPosition: Long): EFTPHeaders {
        // With no recent EPOS there is no position to wait for, so the fallback rate does the
        // pacing instead.
        if (isEposMissingFallbackActive()) return EFTPHeaders.ENONE
        if (sentPosition - gLastEposPosition <= EPOS_MAX_SENDER_AHEAD_BYTES) {
            return EFTPHeaders.ENONE
        }

        Log.i("EMODEM", "Waiting for EPOS window: sent=$sentPosition epos=$gLastEposPosition")
        val deadline = System.currentTimeMillis() + EPOS_WINDOW_WAIT_TIMEOUT_MS
        while (System.currentTimeMillis() < deadline) {
            val timeoutLeft = (deadline - System.currentTimeMillis()).coerceAtLeast(1L)
            when (val header = waitForPacket(gPacketBuffer, timeoutLeft)) {
                EFTPHeaders.EPOS -> {
                    updateEposFromPacket()
                    if (sentPosition - gLastEposPosition <= EPOS_MAX_SENDER_AHEAD_BYTES) {
                        return EFTPHeaders.ENONE
                    }
                }

                EFTPHeaders.EXOFF, EFTPHeaders.EXON,
                EFTPHeaders.EABORT, EFTPHeaders.ERPOS, EFTPHeaders.EFERR -> return header

                EFTPHeaders.ETO -> {
                    Log.w("EMODEM", "EPOS wait timeout, sending one packet cautiously")
                    return EFTPHeaders.ENONE
                }

                else -> {
                    // Other messages are taken off the queue and only logged.
                    Log.w(
                        "EMODEM",
                        "Ignoring ${eftpHeaderToString(header)} while waiting for EPOS"
                    )
                }
            }
        }
        Log.w("EMODEM", "EPOS wait deadline reached, sending one packet cautiously")
        return EFTPHeaders.ENONE
    }

    // Streams the file as EDATA frames from input's current position until the whole file is sent,
    // then returns the EOF reply from sendEofAndWait. It returns early with ERPOS, EFERR or
    // EABORT, and returns ENONE if reading ends before pos reaches gCurrentFileSize.
    suspend fun sendFrom(fileName: String, input: RandomAccessFile): EFTPHeaders {
        val data = CnbData(gSessionContext, gFileContext, 0u, 0u, byteArrayOf())

        var header = ByteArray(CNB_MAX_LEN)
        var pos = input.filePointer
        val transferStartPos = pos
        resetTransferFeedback(pos)
        data.pos = pos.toUInt()
        // Overhead per frame is the 10-byte header, the 4-byte CRC and the 14 fixed CnbData bytes,
        // 28 in total; with the default MTU of 384, each frame carries up to 356 bytes.
        val headerOverhead = E_CNB_HEADER_SIZE + CNB_LEN_CRC + 14
        val perPacket = gPacketMtu - headerOverhead

        Log.i(
            "EMODEM",
            "MTU=" + gPacketMtu + " maxDataLen=" + perPacket + " fileSize=" + gCurrentFileSize
        )

        while (true) {
            val packetStartPos = pos
            val buf = ByteArray(perPacket)
            // read returns -1 at end of file, which ends the loop.
            val got = input.read(buf)
            if (got <= 0) break

            val readBytes = buf.copyOfRange(0, got)

            data.data = readBytes
            data.dataLen = got.toUShort()
            data.pos = packetStartPos.toUInt()
            data.hs_v = gSessionContext
            data.fn_v = gFileContext

            val packetEndPos = packetStartPos + got
            // Hashes only the bytes beyond gCrcComputedUpTo, so rewound data is not counted twice.
            // With the CRC at 1000 and a 356-byte chunk at 800, for example: the offset is 200, so
            // bytes 200-355 of the chunk (156 bytes) are added and the mark moves to 1156.
            if (!gCrcDone && packetEndPos.toUInt() > gCrcComputedUpTo) {
                val offset = gCrcComputedUpTo - packetStartPos.toUInt()
                val start = if (offset > 0u) offset else 0u
                val len = got.toUInt() - start

                if (len != 0u) {
                    gFileCRC = crc32Calc(data.data.copyOfRange(start.toInt(), got), len.toInt(), gFileCRC)
                    gCrcComputedUpTo = packetEndPos.toUInt()
                }
            }

            header = data.serialize()
            // An empty result means dataLen was over 8164, and nothing is sent for this chunk.
            if (header.isNotEmpty()) flowControlledSend(EFTPHeaders.EDATA.code.toUShort(), header)

            pos += got
            updateProgress("Transferring...", pos, gCurrentFileSize.toLong())

            // Pacing counts only the bytes sent in this call, not the offset in the file.
            waitForTransferRateLimit(pos - transferStartPos)
            // After pacing, stops if the sender is too far ahead of the receiver; the answer
            // replaces gPacketHeader and is handled by the checks below.
            gPacketHeader = waitForEposWindowIfNeeded(pos)
            if (gPacketHeader == EFTPHeaders.EXOFF) gPacketHeader = waitForXon()
            if (gPacketHeader == EFTPHeaders.ERPOS) return EFTPHeaders.ERPOS
            if (gPacketHeader == EFTPHeaders.EFERR) return EFTPHeaders.EFERR
            if (gPacketHeader == EFTPHeaders.EABORT) return EFTPHeaders.EABORT
            // Reaching exactly the recorded size marks the CRC as final; only then is EOF sent.
            if (gCurrentFileSize.toLong() == pos) {
                // Whole file sent: the CRC is final, so send EOF
                gCrcDone = true
                return sendEofAndWait()
            }

            // Non-blocking check for receiver messages between frames; an accepted EPOS is reset
            // to ENONE so that it triggers nothing else.
            gPacketHeader = pollForPacket(gPacketBuffer)
            if (gPacketHeader == EFTPHeaders.EPOS) {
                updateEposFromPacket()
                gPacketHeader = EFTPHeaders.ENONE
            }
            if (gPacketHeader == EFTPHeaders.EXOFF) gPacketHeader = waitForXon()
            if (gPacketHeader == EFTPHeaders.ERPOS) return EFTPHeaders.ERPOS
            if (gPacketHeader == EFTPHeaders.EFERR) return EFTPHeaders.EFERR
            if (gPacketHeader == EFTPHeaders.EABORT) return EFTPHeaders.EABORT
        }

        return EFTPHeaders.ENONE
    }

    // 0 - OK; 1 - EFERR/EABORT during transfer; -1 - file unreadable or bad message;
    // -2 - skipped by receiver; -3 - EFERR; -999 - generic fail
    suspend fun sendFile(filePath: String): Int {
        // A fresh file context for each call, so EPOS reports for an earlier file no longer match.
        gFileContext = Random.nextUInt()

        val file = File(filePath)
        if (!file.exists() || !file.canRead()) {
            Log.e("EMODEM", "Can't open file: $filePath")
            return -1
        }

        gCurrentFileSize = file.length().toInt()

        val justFileName = file.name
        val justFileNameF = File(justFileName).name

        // EFILE carries only the last path component, with its character count as nameLen.
        val fileInfo = CnbFile(
            gSessionContext,
            gFileContext,
            gCurrentFileSize.toUInt(),
            justFileNameF.length.toUByte(),
            justFileNameF.toByteArray()
        )

        var acked = false
        var retries = 0
        gState = EFTPState.WAITING_FILE_ACK_TX

        updateProgress("Initiating file transfer...", 0, 0)
        // Sends EFILE up to 15 times, waiting 1000 ms each time. Only an ERPOS counts as
        // acceptance; an ESKIP or EFERR ends the call, and anything else, a timeout included,
        // retries.
        while (retries < 15) {
            // The serialized EFILE also becomes gPacketBuffer, so the reply payload is copied into
            // this array of 13 plus the name length. An ERPOS needs 12 bytes, which always fits.
            gPacketBuffer = fileInfo.serialize()
            if (gPacketBuffer.isEmpty()) {
                Log.e("EMODEM", "Failed to serialize file info")
                return -1
            }
            sendCnbPacket(EFTPHeaders.EFILE.code.toUShort(), gPacketBuffer)

            gPacketHeader = waitForPacket(gPacketBuffer, 1000)
            if (gPacketHeader == EFTPHeaders.ESKIP) {
                updateProgress("File skipped", 0, 0)
                Log.w("EMODEM", "File skipped by receiver")
                return -2
            } else if (gPacketHeader == EFTPHeaders.EFERR) {
                updateProgress("Receiver had encountered an error", 0, 0)
                Log.e("EMODEM", "Receiver encountered an error")
                return -3
            }else if (gPacketHeader == EFTPHeaders.ERPOS) {
                // The ERPOS payload stays in gPacketBuffer and gPacketHeader stays ERPOS, so the
                // loop below parses it and starts sending from the requested offset.
                Log.i("EMODEM", "Receiver requested start offset")
                acked = true
            } else {
                Log.e("EMODEM", "Unhandled header: " + gPacketHeader.toString())
                acked = false
            }

            if (acked) {
                break
            } else {
                retries++
                continue;
            }
        }

        if (!acked) {
            updateProgress("Receiver did not acknowledge file", 0, 0)
            Log.w("EMODEM", "Receiver did not acknowledge file.")
            return -999
        }

        gState = EFTPState.TRANSFERRING_FILE_TX
        updateProgress("Transferring...", 0, 0)

        val input = RandomAccessFile(file, "r")
        // The last ERPOS offset and how many times in a row it was requested; the same offset
        // three times in a row ends the transfer with -999.
        var rposHint: UInt? = null
        var rposHintRepeats = 0

        // Each pass first handles flow messages, then serves an ERPOS by seeking or by sending
        // EOF, and finally uses gPacketHeader to decide whether to stop with an error, loop again
        // or finish.
        while (true) {
            if (gPacketHeader == EFTPHeaders.EXOFF) {
                gPacketHeader = waitForXon()
            } else if (gPacketHeader == EFTPHeaders.EXON) {
                gPausedByXoff = false
                Log.i("EMODEM", "Got XON - resuming transmission")
            } else if (gPacketHeader == EFTPHeaders.EPOS) {
                updateEposFromPacket()
            }

            if (gPacketHeader == EFTPHeaders.ERPOS) {
                val rpos = CnbRPos.parse(gPacketBuffer)
                if (rpos == null) {
                    Log.e("EMODEM", "Failed to parse RPOS message")
                    input.close()
                    return -1
                }

                val requestedPos = rpos.pos.toLong()
                Log.w(
                    "EMODEM",
                    "Receiver requested ERPOS offset=$requestedPos fileSize=${file.length()}"
                )

                // Offsets past the end are refused; an offset equal to the size means only EOF is
                // wanted.
                if (requestedPos > file.length()) {
                    Log.e("EMODEM", "Receiver requested invalid offset: $requestedPos")
                    input.close()
                    return -999
                }

                // Offset 4096 requested three times, for example, gives counts 1, 2 and 3, and 3 >
                // 2 aborts.
                if (rposHint == rpos.pos) {
                    rposHintRepeats++
                } else {
                    rposHint = rpos.pos
                    rposHintRepeats = 1
                }

                if (rposHintRepeats > 2) {
                    Log.e(
                        "EMODEM",
                        "Receiver repeated ERPOS offset $requestedPos too many times"
                    )
                    input.close()
                    return -999
                }

                // EOF can be resent only once gFileCRC covers the whole file, which sendFrom marks
                // when it reaches the end.
                if (requestedPos == file.length()) {
                    if (!gCrcDone) {
                        Log.e("EMODEM", "Receiver requested EOF before file CRC was computed")
                        input.close()
                        return -999
                    }
                    gPacketHeader = sendEofAndWait()
                } else {
                    // sendFrom continues from here; the bytes before the offset are not resent.
                    input.seek(requestedPos)
                    gPacketHeader = sendFrom(file.name, input)
                }
            }

            if (
                gPacketHeader == EFTPHeaders.EFERR ||
                gPacketHeader == EFTPHeaders.EABORT
            ) {
                input.close()
                return 1
            }

            // Transient or flow-related results loop again; any other header, such as EACK, ERINIT
            // or EERR, leaves the loop.
            if (
                gPacketHeader == EFTPHeaders.ETO ||
                gPacketHeader == EFTPHeaders.EXOFF ||
                gPacketHeader == EFTPHeaders.EXON ||
                gPacketHeader == EFTPHeaders.EPOS ||
                gPacketHeader == EFTPHeaders.ERPOS ||
                gPacketHeader == EFTPHeaders.ENAK ||
                gPacketHeader == EFTPHeaders.ENONE
            ) {
                continue;
            }

            break
        }

        input.close()
        // An EACK or ERINIT after EOF counts as success; any other final header is a generic
        // failure.
        if (gPacketHeader == EFTPHeaders.EACK || gPacketHeader == EFTPHeaders.ERINIT) return 0
        return -999
    }

    // List of file paths to transfer
    data class EmodemFileList(
        val files: List<String> = ArrayList()
    )

    // Runs one whole session: handshake, every file in order, then FIN. Returns false if the
    // handshake fails, a FIN message cannot be built, or any file fails, stopping at the first
    // file that fails. Otherwise it returns true, even if the receiver never answers FIN.
    suspend fun emodemSendFilesTask(context: EmodemFileList): Boolean {
        /**
         * A new random session context. Clearing the XOFF flag stops a pause left over from an
         * earlier session from blocking flowControlledSend.
         */
        gSessionContext = Random.nextUInt()
        gPausedByXoff = false
        Log.i("EMODEM", "Starting session...")
        gState = EFTPState.ESTABLISHING_CONNECTION_TX
        updateProgress("Connecting...", 0, 0)

        // Pew-pew sync start :3
        var acked = false
        var retries = 0
        val rqInit = CnbRqInit(gSessionContext)
        /**
         * A full-size reply buffer for the handshake; sendFile later replaces it.
         */
        gPacketBuffer = ByteArray(CNB_MAX_LEN)
        var inPacketBuf = ByteArray(64)
        /**
         * Up to 60 ERQINIT attempts of 1000 ms each; only an ERINIT reply makes the connection.
         */
        while (retries < 60) {
            inPacketBuf = rqInit.serialize()
            if (inPacketBuf.isEmpty()) {
                Log.e("EMODEM", "Failed to serialize RQINIT header.")
                return false
            }

            sendCnbPacket(EFTPHeaders.ERQINIT.code.toUShort(), inPacketBuf)

            gPacketHeader = waitForPacket(gPacketBuffer, 1000)
            acked = gPacketHeader == EFTPHeaders.ERINIT
            if (acked) {
                break
            }
            retries++
        }

        if (!acked) {
            Log.w("EMODEM", "Failed to establish connection with sender.")
            updateProgress("Failed to connect :c", 0, 0)
            return false
        }

        Log.i("EMODEM", "Contact established.")
        updateProgress("Connected!", 0, 0)

        // SEEENDING DAAA FIIIILEEE
        Log.i("EMODEM", "Starting file transfer...")
        var sendOk = 0
        /**
         * With an empty list, the session goes straight to FIN and still succeeds.
         */
        for (filePath in context.files) {
            Log.i("EMODEM", "Sending: $filePath")
            updateProgress("Sending: $filePath", 0, 0)
            sendOk = sendFile(filePath)

            if (sendOk != 0) {
                Log.e("EMODEM", "Failed to send file: $filePath")
                updateProgress("Failed to send: $filePath", 0, 0)
                return false
            }
        }

        /**
         * Called once every file has been acknowledged and before FIN, so the listener learns of
         * success even if closing fails.
         */
        payloadAcceptedListener?.invoke()

        Log.i("EMODEM", "Sending FIN to close session...")
        updateProgress("Closing session...", 0, 0)

        val finHeader = CnbFin(gSessionContext, 0u)
        inPacketBuf = finHeader.serialize()

        if (inPacketBuf.isEmpty()) {
            Log.e("EMODEM", "Failed to serialize FIN header.")
            return false
        }

        // Ask receiver politely to buzz off
        gState = EFTPState.WAITING_FIN

        /**
         * Sends EFIN up to 5 times with a 1000 ms wait each, stopping when the receiver answers
         * EFIN. An exception here still returns true, because every file has already been
         * accepted.
         */
        try {
            repeatLimited(5) {
                sendCnbPacket(EFTPHeaders.EFIN.code.toUShort(), inPacketBuf)
                gPacketHeader = waitForPacket(gPacketBuffer, 1000)

                if (gPacketHeader == EFTPHeaders.EFIN) {
                    // This labelled return ends only this attempt's lambda; the false tells
                    // repeatLimited to stop.
                    return@repeatLimited false
                }

                true
            }
        } catch (e: Exception) {
            Log.w("EMODEM", "FIN failed after payload was accepted; treating transfer as complete", e)
            return true
        }

        /**
         * The final status shows whether the receiver answered EFIN.
         */
        updateProgress(
            if (gPacketHeader == EFTPHeaders.EFIN) "Session closed." else "Session terminated.",
            0,
            0
        )
        Log.i("EMODEM", "Session closed. Cleaning up...")
        return true
    }
}
