/*
 * Holds a firmware update check result; only updateAvailable is required, and the other fields
 * default to null.
 */
package com.dorreza.pigobeta.ui.firmware

data class FirmwareUpdateCheckResult(
    val target: FirmwareTarget? = null,
    val remoteFirmware: FirmwareInfo? = null,
    val route: FirmwareUpdateRoute? = null,
    val updateAvailable: Boolean,
)
