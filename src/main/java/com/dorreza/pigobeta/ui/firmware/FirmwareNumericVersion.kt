/*
 * Holds a major.minor.patch version and orders versions field by field, major first. So 1.10.0
 * ranks above 1.9.5, and equal versions compare as 0.
 */
package com.dorreza.pigobeta.ui.firmware

data class FirmwareNumericVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
) : Comparable<FirmwareNumericVersion> {
    override fun compareTo(other: FirmwareNumericVersion): Int {
        return when {
            major != other.major -> major.compareTo(other.major)
            minor != other.minor -> minor.compareTo(other.minor)
            else -> patch.compareTo(other.patch)
        }
    }
}
