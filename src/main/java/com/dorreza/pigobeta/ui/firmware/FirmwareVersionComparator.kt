/*
 * Decides whether a remote firmware build is strictly newer than the version the device reports,
 * by comparing the parsed numeric versions.
 */
package com.dorreza.pigobeta.ui.firmware

object FirmwareVersionComparator {
    fun isUpdateAvailable(
        deviceVersion: String?,
        remoteFirmware: FirmwareInfo,
    ): Boolean {
        val currentRaw = deviceVersion?.trim()?.takeIf { it.isNotBlank() } ?: return false
        val remoteRaw = remoteFirmware.name.trim()
        // A missing, blank, case-insensitively equal or unparseable version on either side yields
        // false, never an update.
        if (currentRaw.equals(remoteRaw, ignoreCase = true)) return false

        val remoteParsed = parseFirmwareNumericVersion(remoteRaw) ?: return false
        val currentParsed = parseFirmwareNumericVersion(currentRaw) ?: return false
        return remoteParsed > currentParsed
    }
}
