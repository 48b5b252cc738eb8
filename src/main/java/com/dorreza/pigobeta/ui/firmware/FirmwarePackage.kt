/*
 * Maps a firmware target and channel to a remote metadata URL and to a local directory. Parses
 * version strings into FirmwareNumericVersion and metadata JSON into FirmwareInfo. For both the
 * URL and the directory, beta and recovery sit in the "dev" and "recovery" subdirectories of the
 * stable location.
 */
package com.dorreza.pigobeta.ui.firmware

import java.io.File
import org.json.JSONException
import org.json.JSONObject

private const val BETA_DIR_NAME = "dev"
private const val RECOVERY_DIR_NAME = "recovery"

fun FirmwareTarget.updatesUrlFor(channel: FirmwareChannel): String =
    if (channel == FirmwareChannel.STABLE) {
        updatesUrl
    } else {
        // Inserts the channel directory before the file name, so "a/b/updates.json" on BETA
        // becomes "a/b/dev/updates.json".
        val fileName = updatesUrl.substringAfterLast("/")
        val directory = updatesUrl.substringBeforeLast("/")
        val channelDirectory = when (channel) {
            FirmwareChannel.STABLE -> return updatesUrl
            FirmwareChannel.BETA -> BETA_DIR_NAME
            FirmwareChannel.RECOVERY -> RECOVERY_DIR_NAME
        }
        "$directory/$channelDirectory/$fileName"
    }

fun firmwareTargetDir(rootDir: File, target: FirmwareTarget, channel: FirmwareChannel): File {
    val targetDir = File(rootDir, target.id)
    return when (channel) {
        FirmwareChannel.STABLE -> targetDir
        FirmwareChannel.BETA -> File(targetDir, BETA_DIR_NAME)
        FirmwareChannel.RECOVERY -> File(targetDir, RECOVERY_DIR_NAME)
    }
}

/**
 * Accepts surrounding whitespace and a letter suffix, so " 2.4.1b " gives 2.4.1, while "2.4" and
 * "v2.4.1" do not match.
 */
private val NUMERIC_VERSION_REGEX = Regex("""^\s*(\d+)\.(\d+)\.(\d+)[A-Za-z]*\s*$""")

fun parseFirmwareNumericVersion(value: String?): FirmwareNumericVersion? {
    // Returns null for null input or a string that does not match.
    val match = value?.let { NUMERIC_VERSION_REGEX.matchEntire(it) } ?: return null
    return FirmwareNumericVersion(
        major = match.groupValues[1].toInt(),
        minor = match.groupValues[2].toInt(),
        patch = match.groupValues[3].toInt(),
    )
}

/**
 * Throws if a key is missing or has the wrong type. rawJson is kept as given so storage can write
 * it back unchanged as the metadata file.
 */
@Throws(JSONException::class)
fun parseFirmwareInfo(rawJson: String): FirmwareInfo {
    val json = JSONObject(rawJson)
    return FirmwareInfo(
        version = json.getInt("version"),
        name = json.getString("name"),
        description = json.getString("description"),
        packageUrl = json.getString("package_url"),
        rawJson = rawJson,
    )
}
