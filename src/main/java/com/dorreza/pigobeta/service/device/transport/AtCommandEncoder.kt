/*
 * Builds AT command strings of the form "AT+name", optionally followed by values that are each
 * wrapped in STX and ETX control characters and joined by commas. The values go either after "="
 * or directly after the name. It also turns any string into padded Base64 of its UTF-8 bytes.
 */
package com.dorreza.pigobeta.service.device.transport

object AtCommandEncoder {
    private const val stx = '\u0002'
    private const val etx = '\u0003'
    private const val BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

    fun noArgs(commandName: String): String = "AT+$commandName"

    fun equalsArgs(commandName: String, vararg values: String): String =
        "AT+$commandName=${framedValues(values)}"

    fun attachedArgs(commandName: String, vararg values: String): String =
        "AT+$commandName${framedValues(values)}"

    fun encodeBase64(value: String): String {
        val bytes = value.toByteArray(Charsets.UTF_8)
        // Every started group of three bytes becomes four characters, e.g. 4 bytes give (6 / 3) *
        // 4 = 8.
        val result = StringBuilder((bytes.size + 2) / 3 * 4)
        var index = 0
        while (index < bytes.size) {
            val first = bytes[index++].toInt() and 0xff
            // The -1 value marks a byte past the end of the input, so the group is padded with
            // '='; e.g. "ab" ends in one '='.
            val second = if (index < bytes.size) bytes[index++].toInt() and 0xff else -1
            val third = if (index < bytes.size) bytes[index++].toInt() and 0xff else -1
            result.append(BASE64_ALPHABET[first shr 2])
            result.append(BASE64_ALPHABET[((first and 0x03) shl 4) or if (second >= 0) second shr 4 else 0])
            result.append(
                if (second >= 0) {
                    BASE64_ALPHABET[((second and 0x0f) shl 2) or if (third >= 0) third shr 6 else 0]
                } else {
                    '='
                },
            )
            result.append(if (third >= 0) BASE64_ALPHABET[third and 0x3f] else '=')
        }
        return result.toString()
    }

    /**
     * Each value is framed on its own, so ("a", "b") gives STX a ETX , STX b ETX. No values gives
     * an empty string, so equalsArgs returns "AT+name=".
     */
    private fun framedValues(values: Array<out String>): String =
        values.joinToString(",") { value -> "$stx$value$etx" }
}
