/*
 * Pairs each serial-port function option's numeric code with its wire text. fromCode needs an
 * exact code match, and fromWireValue compares without case, so "nmea_out" gives NMEA_OUT. Null or
 * unlisted input returns null from both.
 */
package com.dorreza.pigobeta.service.device.transport

enum class SerialPortFunctionSetting(
    override val code: Int,
    val wireValue: String,
) : CodedSetting {
    NONE(0, "NONE"),
    NMEA_OUT(1, "NMEA_OUT"),
    M36_SONAR(2, "M36_SONAR"),
    ;

    companion object {
        fun fromCode(code: Int?): SerialPortFunctionSetting? {
            return entries.firstOrNull { it.code == code }
        }

        fun fromWireValue(value: String?): SerialPortFunctionSetting? {
            return entries.firstOrNull { it.wireValue.equals(value, ignoreCase = true) }
        }
    }
}
