/*
 * Pairs each RTCM format option's numeric code with its wire text. fromCode matches the code
 * exactly, and fromWireValue ignores case, so "msm4" gives MSM4. Both search the entries in turn
 * and return null for null or unknown input.
 */
package com.dorreza.pigobeta.service.device.transport

enum class RtcmFormatSetting(
    override val code: Int,
    val wireValue: String,
) : CodedSetting {
    RTCM_3_0(0, "RTCM 3.0"),
    MSM4(1, "MSM4"),
    MSM5(2, "MSM5"),
    ;

    companion object {
        fun fromCode(code: Int?): RtcmFormatSetting? {
            return entries.firstOrNull { it.code == code }
        }

        fun fromWireValue(value: String?): RtcmFormatSetting? {
            return entries.firstOrNull { it.wireValue.equals(value, ignoreCase = true) }
        }
    }
}
