/*
 * Decides whether a connected device has newer firmware and manages the firmware files it needs.
 * checkDeviceUpdate resolves a route from the device's hardware and software, then reads a
 * per-target, per-channel cache holding the last remote JSON and its success timestamp, and
 * fetches over HTTP only when that cache is missing or at least a day old. Each successful
 * fetchRemoteFirmware rewrites that cache, and package downloads go through FirmwareStorage with
 * downloadUrlToFile as the downloader. The selected channel is persisted in shared preferences,
 * published through a StateFlow, and used as the default by every public method that takes a
 * channel.
 */
package com.dorreza.pigobeta.ui.firmware

import android.app.Application
import android.content.Context
import android.util.Log
import com.dorreza.pigobeta.service.device.transport.DeviceInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

@Singleton
class FirmwareUpdateRepository @Inject constructor(
    application: Application
) {
    /**
     * Installed packages live under their own directory, apart from cacheRoot, which holds only
     * update-check metadata.
     */
    private val firmwareStorage = FirmwareStorage(File(application.filesDir, FIRMWARE_DIR_NAME))
    private val cacheRoot = File(application.filesDir, FIRMWARE_UPDATE_CACHE_DIR_NAME)
    private val preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * Read once at construction; a missing preference key yields STABLE.
     */
    private val _firmwareChannelFlow = MutableStateFlow(
        if (preferences.getBoolean(KEY_BETA_FIRMWARE_ENABLED, false)) {
            FirmwareChannel.BETA
        } else {
            FirmwareChannel.STABLE
        },
    )

    val firmwareChannelFlow: StateFlow<FirmwareChannel> = _firmwareChannelFlow.asStateFlow()

    fun currentChannel(): FirmwareChannel = _firmwareChannelFlow.value

    /**
     * apply() writes the preference asynchronously, while the flow is updated at once, so
     * collectors see the new channel without waiting for the disk write.
     */
    fun setBetaFirmwareEnabled(enabled: Boolean) {
        val channel = if (enabled) FirmwareChannel.BETA else FirmwareChannel.STABLE
        preferences.edit()
            .putBoolean(KEY_BETA_FIRMWARE_ENABLED, enabled)
            .apply()
        _firmwareChannelFlow.value = channel
        Log.d(TAG, "Firmware channel changed: channel=$channel")
    }

    fun checkDeviceUpdate(
        deviceInfo: DeviceInfo,
        preferredChannel: FirmwareChannel = currentChannel(),
    ): FirmwareUpdateCheckResult {
        // Any exception thrown by the resolver is treated the same as unsupported hardware,
        // returning a result with no target or route.
        val route = runCatching {
            FirmwareUpdateRouteResolver.resolve(
                hardware = deviceInfo.hardware,
                software = deviceInfo.software,
                preferredChannel = preferredChannel,
            )
        }.getOrNull()

        if (route == null) {
            Log.d(TAG, "Firmware check skipped: unsupported hardware=${deviceInfo.hardware}")
            return FirmwareUpdateCheckResult(updateAvailable = false)
        }

        val target = route.target
        // Cache and fetch are keyed by the effective channel, not the preferred one, so data from
        // different channels never mixes.
        val effectiveChannel = route.effectiveChannel
        Log.d(
            TAG,
            "Firmware check started: hardware=${deviceInfo.hardware}, software=${deviceInfo.software}, preferredChannel=${route.preferredChannel}, effectiveChannel=$effectiveChannel, transferMethod=${route.transferMethod}",
        )

        val cachedRemote = readAutoCheckRemoteFirmware(
            target = target,
            channel = effectiveChannel,
        )
        val lastSuccessCheckAt = readAutoCheckTimestamp(
            target = target,
            channel = effectiveChannel,
        )
        // Example: last success at T, a check at T+23h reuses the cache, while one at T+24h
        // fetches. A missing or unreadable check file gives 0, so an existing cache is refetched.
        val shouldFetch = cachedRemote == null ||
            System.currentTimeMillis() - lastSuccessCheckAt >= AUTO_CHECK_INTERVAL_MS
        Log.d(
            TAG,
            "Firmware check target=${target.id}, channel=$effectiveChannel, cacheExists=${cachedRemote != null}, lastSuccessCheckAt=$lastSuccessCheckAt, shouldFetch=$shouldFetch",
        )

        // A failed fetch falls back to the cached remote info.
        val remoteFirmware = if (shouldFetch) {
            runCatching { fetchRemoteFirmware(target, effectiveChannel) }
                .onFailure { error ->
                    Log.d(
                        TAG,
                        "Firmware check fetch failed for target=${target.id}, channel=$effectiveChannel: ${error.message}",
                    )
                }
                .getOrNull() ?: cachedRemote
        } else {
            cachedRemote
        }

        // A null remote, meaning no cache and a failed fetch, reports no update; the == true
        // collapses that null to false.
        val updateAvailable = remoteFirmware?.let { firmwareInfo ->
            FirmwareVersionComparator.isUpdateAvailable(
                deviceVersion = deviceInfo.software,
                remoteFirmware = firmwareInfo,
            )
        } == true
        Log.d(
            TAG,
            "Firmware check compare: target=${target.id}, channel=$effectiveChannel, device=${deviceInfo.software}, remoteVersion=${remoteFirmware?.version}, remoteName=${remoteFirmware?.name}, updateAvailable=$updateAvailable",
        )

        return FirmwareUpdateCheckResult(
            target = target,
            remoteFirmware = remoteFirmware,
            route = route,
            updateAvailable = updateAvailable,
        )
    }

    /**
     * Throws on connection, HTTP status or parse errors. The cache is written only after parsing
     * succeeds, so a bad response never replaces the previous cache.
     */
    fun fetchRemoteFirmware(
        target: FirmwareTarget,
        channel: FirmwareChannel = currentChannel(),
    ): FirmwareInfo {
        val updatesUrl = target.updatesUrlFor(channel)
        Log.d(TAG, "Firmware remote fetch started: target=${target.id}, channel=$channel, url=$updatesUrl")
        val jsonString = readUrlText(updatesUrl)
        val firmwareInfo = parseFirmwareInfo(jsonString)
        val now = System.currentTimeMillis()
        // Stores the raw JSON rather than the parsed object, so readAutoCheckRemoteFirmware
        // re-parses it with the same parser.
        saveAutoCheckCache(target, channel, firmwareInfo, now)
        Log.d(
            TAG,
            "Firmware remote fetch success: target=${target.id}, channel=$channel, version=${firmwareInfo.version}, name=${firmwareInfo.name}",
        )
        return firmwareInfo
    }

    fun cleanupLegacyRoot() {
        firmwareStorage.cleanupLegacyRoot()
    }

    fun readLocalPackage(
        target: FirmwareTarget,
        channel: FirmwareChannel = currentChannel(),
    ): LocalFirmwarePackage? = firmwareStorage.readLocalPackage(target, channel)

    fun saveFirmwarePackage(
        target: FirmwareTarget,
        firmwareInfo: FirmwareInfo,
        channel: FirmwareChannel = currentChannel(),
    ) {
        // FirmwareStorage is handed downloadUrlToFile, which throws IOException on a non-2xx
        // status or an empty file.
        firmwareStorage.saveFirmwarePackage(
            target = target,
            firmwareInfo = firmwareInfo,
            channel = channel,
            downloader = ::downloadUrlToFile,
        )
    }

    private fun saveAutoCheckCache(
        target: FirmwareTarget,
        channel: FirmwareChannel,
        firmwareInfo: FirmwareInfo,
        lastSuccessCheckAt: Long,
    ) {
        // The remote file is written before the check file, so if the second write throws, the new
        // JSON sits beside the older timestamp.
        cacheTargetDir(target, channel).mkdirs()
        remoteFile(target, channel).writeText(firmwareInfo.rawJson)
        checkFile(target, channel).writeText(
            JSONObject()
                .put(KEY_LAST_SUCCESS_CHECK_AT, lastSuccessCheckAt)
                .toString(),
        )
    }

    private fun readAutoCheckRemoteFirmware(
        target: FirmwareTarget,
        channel: FirmwareChannel,
    ): FirmwareInfo? {
        val file = remoteFile(target, channel)
        if (!file.exists()) return null
        // Corrupt cached JSON counts as no cache, which forces a fetch on the next check.
        return runCatching { parseFirmwareInfo(file.readText()) }.getOrNull()
    }

    private fun readAutoCheckTimestamp(
        target: FirmwareTarget,
        channel: FirmwareChannel,
    ): Long {
        val file = checkFile(target, channel)
        if (!file.exists()) return 0L
        return runCatching {
            // A malformed or unreadable file falls back to 0, which makes the interval count as
            // already elapsed.
            JSONObject(file.readText()).optLong(KEY_LAST_SUCCESS_CHECK_AT, 0L)
        }.getOrDefault(0L)
    }

    private fun readUrlText(url: String): String {
        val connection = openConnection(url)
        // The finally block disconnects even if reading throws.
        return try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun downloadUrlToFile(url: String, targetFile: File) {
        val connection = openConnection(url)
        try {
            connection.inputStream.use { input ->
                FileOutputStream(targetFile).use { output ->
                    input.copyTo(output)
                }
            }
        } finally {
            connection.disconnect()
        }

        // A 2xx response with no body still creates the file, so a zero length is treated as a
        // failed download.
        if (!targetFile.exists() || targetFile.length() == 0L) {
            throw IOException("Downloaded firmware package is empty")
        }
    }

    private fun openConnection(url: String): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        connection.requestMethod = "GET"
        connection.connect()
        // On failure the connection is closed here, because callers only get their finally block
        // once a connection is returned. Example: a 404 throws IOException("HTTP 404").
        if (connection.responseCode !in HTTP_SUCCESS_RANGE) {
            val responseCode = connection.responseCode
            connection.disconnect()
            throw IOException("HTTP $responseCode")
        }
        return connection
    }

    private fun cacheTargetDir(target: FirmwareTarget, channel: FirmwareChannel): File =
        firmwareTargetDir(cacheRoot, target, channel)

    private fun remoteFile(target: FirmwareTarget, channel: FirmwareChannel): File =
        File(cacheTargetDir(target, channel), REMOTE_FILE_NAME)

    private fun checkFile(target: FirmwareTarget, channel: FirmwareChannel): File =
        File(cacheTargetDir(target, channel), CHECK_FILE_NAME)

    companion object {
        private const val PREFERENCES_NAME = "firmware_update_preferences"
        private const val KEY_BETA_FIRMWARE_ENABLED = "beta_firmware_enabled"
        private const val KEY_LAST_SUCCESS_CHECK_AT = "last_success_check_at"
        private const val TAG = "FIRMWARE_CHECK"
        private const val FIRMWARE_DIR_NAME = "firmware"
        private const val FIRMWARE_UPDATE_CACHE_DIR_NAME = "firmware_update_cache"
        private const val REMOTE_FILE_NAME = "remote.json"
        private const val CHECK_FILE_NAME = "check.json"
        private const val NETWORK_TIMEOUT_MS = 15_000
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day between network checks.
        private const val AUTO_CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L
        // Inclusive range, so every status from 200 through 299 counts as success.
        private val HTTP_SUCCESS_RANGE = 200..299
    }
}
