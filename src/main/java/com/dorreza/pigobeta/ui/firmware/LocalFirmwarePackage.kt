/*
 * Pairs optional firmware info with a readiness flag and an optional local file.
 */
package com.dorreza.pigobeta.ui.firmware

import java.io.File

data class LocalFirmwarePackage(
    val info: FirmwareInfo?,
    val isReady: Boolean,
    val file: File? = null,
)
