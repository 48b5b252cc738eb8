package com.dorreza.pigobeta.ui.firmware

data class FirmwareInfo(
    val version: Int,
    val name: String,
    val description: String,
    val packageUrl: String,
    val rawJson: String,
) {
    // Last path segment of the package URL without query, or a fallback name
    val packageFileName: String
        get() = packageUrl
            .substringBefore("?")
            .substringAfterLast("/")
            .ifBlank { "firmware_$version.bin" }
}
