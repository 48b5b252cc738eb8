/*
 * Turns device error codes into user-facing text. The code's text is parsed as a decimal number
 * and looked up in an exact-code table, then in a list of code ranges. Unknown codes and text that
 * cannot be parsed give null.
 */
package com.dorreza.pigobeta.service.device.transport

object KnownDeviceErrorTextResolver : DeviceErrorTextResolver {

    private val exactMessages: Map<Long, String> = buildMap {
        putAll(
            listOf(
                0x0D03010DL,
                0x0F03010DL,
                0x1406010DL,
                0x160A010DL,
                0x1809010DL,
                0x3908010DL,
                0x3B08010DL,
            ).associateWith { "Нет синхронизации времени" }
        )
        putAll(
            listOf(
                0x35020102L,
                0x36020102L,
            ).associateWith { "Неверный параметр" }
        )
        // This code falls inside the range below, but resolve checks exact codes first, so it gets
        // this more specific text.
        put(0x1104000AL, "Неверный параметр, 10Гц кинематика не поддерживается на PiGO Lite Plus")
    }

    private val rangeMessages: List<ErrorRange> = listOf(
        ErrorRange(
            range = 0x11040000L..0x1104FFFFL,
            message = "Диапазон, неверный параметр",
        )
    )

    override fun resolve(errorCode: String?): String? {
        // Null input returns null. Angle brackets are removed only when both are present, so "
        // <285474826> " becomes "285474826".
        val normalized = errorCode
            ?.trim()
            ?.removeSurrounding("<", ">")
            ?: return null
        // Parsing is decimal, so 0x1104000A must arrive as 285474826. Text such as "0x1104000A",
        // or blank input, gives null.
        val numericCode = normalized.toLongOrNull() ?: return null

        exactMessages[numericCode]?.let { return it }

        return rangeMessages.firstOrNull { numericCode in it.range }?.message
    }

    private data class ErrorRange(
        val range: LongRange,
        val message: String,
    )
}
