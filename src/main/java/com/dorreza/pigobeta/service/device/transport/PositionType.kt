/*
 * Maps the numeric position-type codes to named constants. Lookup goes through a map built once
 * from each entry's data value: fromInt returns null for an unlisted code, while fromIntOrDefault
 * substitutes a fallback, NONE unless given. For example, 0x45 yields PPP and 0x02 yields null or
 * NONE.
 */
package com.dorreza.pigobeta.service.device.transport

enum class PositionType(val data: Int) {
    NONE(0x00),
    FIXEDPOS(0x01),
    DOPPLER_VELOCITY(0x08),
    SINGLE(0x10),
    PSRDIFF(0x11),
    SBAS(0x12),
    NARROW_FLOAT(0x22),
    FIX_DERIVATION(0x23),
    WIDE_INT(0x31),
    NARROW_INT(0x32),
    SUPER_WIDE_LANE(0x33),
    OMNISTAR_HP(0x40),
    OMNISTAR_XP(0x41),
    PPP_CONVERGING(0x44),
    PPP(0x45),
    OPERATIONAL(0x46),
    WARNING(0x47),
    OUT_OF_BOUNDS(0x48);

    companion object {
        private val map = entries.associateBy(PositionType::data)

        fun fromInt(value: Int): PositionType? = map[value]

        fun fromIntOrDefault(value: Int, default: PositionType = NONE): PositionType =
            map[value] ?: default
    }
}
