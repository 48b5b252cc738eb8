/*
 * Pairs the serial-port interface options, RS232 and RS485, with numeric codes and wire text.
 * fromCode matches exactly, and fromWireValue ignores case, so "rs485" gives RS485. Null or
 * unknown input yields null.
 */
package com.dorreza.pigobeta.service.device.transport

enum class SerialPortInterfaceSetting(
    override val code: Int,
    val wireValue: String,
) : CodedSetting {
    RS232(0, "RS232"),
    RS485(1, "RS485"),
    ;

    companion object {
        fun fromCode(code: Int?): SerialPortInterfaceSetting? {
            return entries.firstOrNull { it.code == code }
        }

        fun fromWireValue(value: String?): SerialPortInterfaceSetting? {
            return entries.firstOrNull { it.wireValue.equals(value, ignoreCase = true) }
        }
    }
}
