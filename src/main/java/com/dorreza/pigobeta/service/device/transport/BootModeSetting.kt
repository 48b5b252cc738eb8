/*
 * Maps the device's boot modes between a numeric code and a wire string. Both lookups scan all
 * entries and return null when nothing matches.
 */
package com.dorreza.pigobeta.service.device.transport

/**
 * Boot mode setting of the device.
 */
enum class BootModeSetting(
    override val code: Int,
    /** Value used on the wire. */
    val wireValue: String
) : CodedSetting {
    DEFAULT(0, "DEFAULT"),
    STATIC_REC(1, "STATIC_REC"),
    KINEMATIC_REC(2, "KINEMATIC_REC"),
    NTRIP_AP(3, "NTRIP_AP"),
    NTRIP_AP_LR(4, "NTRIP_AP_LR"),
    NTRIP_STA(5, "NTRIP_STA"),
    NTRIP_STA_REMOTE(6, "NTRIP_STA_REMOTE"),
    NTRIP_STA_LR(7, "NTRIP_STA_LR"),
    NAV_ROVER(8, "NAV_ROVER");

    companion object {
        /**
         * A null code matches no entry, so it returns null.
         */
        fun fromCode(code: Int?): BootModeSetting? =
            entries.firstOrNull { it.code == code }

        /**
         * Case is ignored, so "nav_rover" gives NAV_ROVER. A null value matches nothing.
         */
        fun fromWireValue(value: String?): BootModeSetting? =
            entries.firstOrNull { it.wireValue.equals(value, ignoreCase = true) }
    }
}
