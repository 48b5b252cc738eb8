/*
 * Bundles a firmware target's id, hardware key and updates URL.
 */
package com.dorreza.pigobeta.ui.firmware

data class FirmwareTarget(
    val id: String,
    val hardwareKey: String,
    val updatesUrl: String,
)
