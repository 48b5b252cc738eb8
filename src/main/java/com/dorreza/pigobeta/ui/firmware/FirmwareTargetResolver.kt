/*
 * Maps a hardware string to a known firmware target by exactly matching its first
 * whitespace-separated token; empty or unknown input throws IOException.
 */
package com.dorreza.pigobeta.ui.firmware

import java.io.IOException

object FirmwareTargetResolver {
    fun resolve(hardware: String): FirmwareTarget {
        val key = hardwareKey(hardware) ?: throw IOException("SYSGIN returned empty hardware")
        return targets.firstOrNull { it.hardwareKey == key }
            ?: throw IOException("Unsupported hardware: $key")
    }

    /**
     * Example: " PiWing rev2" yields "PiWing"; blank input yields null.
     */
    fun hardwareKey(hardware: String): String? =
        hardware.trim().split(Regex("\\s+")).firstOrNull()?.takeIf { it.isNotBlank() }

    private val targets = listOf(
        FirmwareTargets.PIGO_LP,
        FirmwareTargets.PIWING,
        FirmwareTargets.PREPIPA,
    )
}
