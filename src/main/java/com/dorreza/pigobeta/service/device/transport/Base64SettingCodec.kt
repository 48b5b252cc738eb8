/*
 * Returns the decoded text when the input is padded Base64 of valid UTF-8 with no control
 * characters other than tab, newline or carriage return; otherwise it returns the input unchanged.
 * decodeIfPossible first checks the shape with a regex. decodeBytes then maps each four-character
 * group to up to three bytes and returns null on bad characters or padding. Finally a strict UTF-8
 * decoder rejects malformed bytes.
 */
package com.dorreza.pigobeta.service.device.transport

import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction

object Base64SettingCodec {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

    fun decodeIfPossible(value: String): String {
        if (value.isEmpty()) return value
        // Only the trimmed copy is decoded; every fallback returns the original, untrimmed value.
        val normalized = value.trim()
        // The length must be a multiple of four, and '=' may only appear at the end; e.g. "abc" is
        // returned as is.
        if (normalized.length % 4 != 0 || !Regex("^[A-Za-z0-9+/]*={0,2}$").matches(normalized)) return value

        return runCatching {
            // This return leaves decodeIfPossible itself, not only the lambda.
            val bytes = decodeBytes(normalized) ?: return value
            val decoder = Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
            val text = decoder.decode(ByteBuffer.wrap(bytes)).toString()
            // Decoded text with other control characters is treated as not meant to be text.
            if (text.any { it.code < 0x20 && it !in listOf('\t', '\n', '\r') }) value else text
        }.getOrDefault(value)
    }

    private fun decodeBytes(value: String): ByteArray? {
        if (value.length % 4 != 0) return null
        val output = ArrayList<Byte>()
        var index = 0
        while (index < value.length) {
            val c0 = alphabetIndex(value[index++])
            val c1 = alphabetIndex(value[index++])
            val c2Char = value[index++]
            val c3Char = value[index++]
            val c2 = if (c2Char == '=') -1 else alphabetIndex(c2Char)
            val c3 = if (c3Char == '=') -1 else alphabetIndex(c3Char)
            if (c0 < 0 || c1 < 0 || (c2Char != '=' && c2 < 0) || (c3Char != '=' && c3 < 0)) return null
            // A '=' in third place requires '=' in fourth, so a group like "QQ=A" is rejected.
            if (c2 == -1 && c3 != -1) return null
            // Each group yields one byte plus one per non-padding character after the second; e.g.
            // "QQ==" gives (16 shl 2) or (16 shr 4) = 65.
            output.add(((c0 shl 2) or (c1 shr 4)).toByte())
            if (c2 >= 0) {
                output.add((((c1 and 0x0f) shl 4) or (c2 shr 2)).toByte())
                if (c3 >= 0) output.add((((c2 and 0x03) shl 6) or c3).toByte())
            }
        }
        return output.toByteArray()
    }

    private fun alphabetIndex(c: Char) = ALPHABET.indexOf(c)
}
