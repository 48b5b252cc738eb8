/*
 * Maps port polarity between an integer code and the text sent to the device.
 */
package com.dorreza.pigobeta.service.device.transport

enum class PortPolaritySetting(
  override val code: Int,
  val wireValue: String,
) : CodedSetting {
  POSITIVE(0, "POSITIVE"),
  NEGATIVE(1, "NEGATIVE");

  companion object {
    /**
     * A null code matches no entry, so it returns null.
     */
    fun fromCode(code: Int?): PortPolaritySetting? = entries.firstOrNull { code != null && it.code == code }

    /**
     * Matching ignores case, so "negative" finds NEGATIVE, and null gives null.
     */
    fun fromWireValue(value: String?): PortPolaritySetting? =
      entries.firstOrNull { it.wireValue.equals(value, ignoreCase = true) }
  }
}
