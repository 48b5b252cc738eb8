/*
 * Maps the port A function between its numeric code and its text form on the wire. Unknown or null
 * input gives null, and fromWireValue ignores case, so "event_in" gives EVENT_IN.
 */
package com.dorreza.pigobeta.service.device.transport

enum class EvaPortFunctionSetting(override val code: Int, val wireValue: String) : CodedSetting {
    NONE(0, "NONE"),
    EVENT_IN(1, "EVENT_IN");

    companion object {
        fun fromCode(code: Int?): EvaPortFunctionSetting? {
            return entries.firstOrNull { code != null && it.code == code }
        }

        fun fromWireValue(value: String?): EvaPortFunctionSetting? {
            return entries.firstOrNull { it.wireValue.equals(value, ignoreCase = true) }
        }

    }
}
