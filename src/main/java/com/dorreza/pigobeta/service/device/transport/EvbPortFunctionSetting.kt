/*
 * Maps the port B function between code and wire text, adding TRIGGER_OUT with code 2. Unknown or
 * null input gives null, and fromWireValue ignores case.
 */
package com.dorreza.pigobeta.service.device.transport

enum class EvbPortFunctionSetting(override val code: Int, val wireValue: String) : CodedSetting {
    NONE(0, "NONE"),
    EVENT_IN(1, "EVENT_IN"),
    TRIGGER_OUT(2, "TRIGGER_OUT");

    companion object {
        fun fromCode(code: Int?): EvbPortFunctionSetting? {
            return entries.firstOrNull { code != null && it.code == code }
        }

        fun fromWireValue(value: String?): EvbPortFunctionSetting? {
            return entries.firstOrNull { it.wireValue.equals(value, ignoreCase = true) }
        }
    }
}
