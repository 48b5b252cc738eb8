package com.dorreza.pigobeta.ui.main_device

import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Locale

@AndroidEntryPoint
class MainDeviceFragment : Fragment() {

    private companion object {
        val BOOLEAN_OPTIONS = listOf(
            SettingOption(1, "ON"),
            SettingOption(0, "OFF")
        )

        /**
         * These lists live in the companion, so they are shared by every fragment instance.
         * Reading one before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var WIFI_CHANNEL_OPTIONS: List<SettingOption>
        lateinit var WIFI_POWER_OPTIONS: List<SettingOption>

        val PIMU_OPTIONS = listOf(
            SettingOption(0, "OFF"),
            SettingOption(1, "RMS")
        )

        val STATIC_FIX_OPTIONS = listOf(
            SettingOption(0, "Auto"),
            SettingOption(1, "Fixed position")
        )

        lateinit var BOOT_MODE_OPTIONS: List<SettingOption>
        lateinit var SERIAL_FUNCTION_OPTIONS: List<SettingOption>
        lateinit var SERIAL_INTERFACE_OPTIONS: List<SettingOption>
        lateinit var SERIAL_BAUD_OPTIONS: List<SettingOption>
        lateinit var NMEA_RATE_OPTIONS: List<SettingOption>
        lateinit var EVA_FUNCTION_OPTIONS: List<SettingOption>
        lateinit var EVB_FUNCTION_OPTIONS: List<SettingOption>
        lateinit var PORT_POLARITY_OPTIONS: List<SettingOption>
    }

    // Turns a "yyyyMMddHHmmss" timestamp into "yyyy-MM-dd'T'HH:mm:ss"; unparsable input is returned trimmed.
    private fun formatUrcTime(value: String): String {
        val trimmed = value.trim()
        if (trimmed.isEmpty()) return trimmed

        val outputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // parse throws ParseException on bad input, so runCatching turns that into null and the
        // trimmed text is returned.
        val parsed = runCatching {
            SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(trimmed)
        }.getOrNull()

        return if (parsed != null) {
            outputFormat.format(parsed)
        } else {
            trimmed
        }
    }

    private fun formatBitsPerSecond(value: Long): String {
        return String.format(Locale.US, "%d bps", value)
    }

    fun formatBytes(bytes: Long): String {
        // Negative counts are shown as zero rather than formatted.
        if (bytes < 0L) return "0 B"

        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unitIndex = 0
        // Division stops at TB, so larger sizes stay in TB with a large number.
        while (value >= 1024.0 && unitIndex < units.lastIndex) {
            value /= 1024.0
            unitIndex++
        }

        // Fewer decimals as the value grows. For example, 1536 gives "1.50 KB" and 150000 gives
        // "146 KB".
        val decimals = when {
            unitIndex == 0 -> 0
            value >= 100.0 -> 0
            value >= 10.0 -> 1
            else -> 2
        }

        return String.format("%." + decimals + "f %s", value, units[unitIndex])
    }

    private data class SettingOption(
        val value: Int,
        val label: String
    )

    private data class ConstellationOption(
        val bit: Int,
        val label: String
    )

    private data class FixedCoords(
        val lat: Double,
        val lon: Double,
        val hgt: Double
    )

    private enum class MainDevicePage {
        MAIN,
        WIFI
    }

    private enum class DeviceModeUi {
        DEFAULT,
        STATIC,
        KINEMATIC,
        FILE_SERVER,
        NTRIP,
        NTRIP_STA,
        NTRIP_STA_REMOTE,
        RADIO_TRANSMIT,
        RADIO_RECEIVE,
        WIFI_STA_TEST,
        PIMU_TEST,
        BOOT,
        UNKNOWN,
        PERSISTENT_ERROR,
        UNKNOWN_ACTIVE;

        companion object {
            // Maps a raw mode string reported by the device to its UI mode; the first matching rule wins.
            fun from(rawMode: String): DeviceModeUi {
                // Rule order matters: "ntrip_sta_lr" also has the tokens "ntrip" and "sta", so the
                // radio rules must come before the NTRIP_STA and NTRIP rules. "ntrip_sta_remote"
                // must likewise come before NTRIP_STA.
                val mode = rawMode.trim().lowercase(Locale.US)
                // Splitting on any non-alphanumeric run turns "unknown-active" and
                // "unknown_active" into the same tokens. A blank input gives one empty token,
                // matches no rule, and falls back to UNKNOWN_ACTIVE.
                val modeTokens = mode.split(Regex("[^a-z0-9]+"))
                return when {
                    mode == "unknown_active" || ("unknown" in modeTokens && "active" in modeTokens) -> UNKNOWN_ACTIVE
                    mode == "boot" || "boot" in modeTokens -> BOOT
                    mode == "persistent_error" || ("persistent" in modeTokens && "error" in modeTokens) -> PERSISTENT_ERROR
                    // This is an exact match only. Other strings containing "unknown" without
                    // "active" fall through to the substring rules or the fallback.
                    mode == "unknown" -> UNKNOWN
                    // These are substring checks, not token checks, so any mode text containing
                    // these words maps here first.
                    mode.contains("default") -> DEFAULT
                    mode.contains("static") -> STATIC
                    mode.contains("kinematic") -> KINEMATIC
                    mode == "wifi_sta_test" -> WIFI_STA_TEST
                    mode == "imu_test" || ("imu" in modeTokens && "test" in modeTokens) -> PIMU_TEST
                    mode == "ntrip_sta_lr" || mode.contains("sta_lr") || ("sta" in modeTokens && "lr" in modeTokens) -> RADIO_RECEIVE
                    mode == "ntrip_ap_lr" || mode.contains("ap_lr") || ("ap" in modeTokens && "lr" in modeTokens) -> RADIO_TRANSMIT
                    mode == "ntrip_sta_remote" || ("ntrip" in modeTokens && "sta" in modeTokens && "remote" in modeTokens) -> NTRIP_STA_REMOTE
                    mode == "ntrip_sta" || ("ntrip" in modeTokens && "sta" in modeTokens) -> NTRIP_STA
                    mode == "ntrip_ap" || ("ntrip" in modeTokens && "ap" in modeTokens) -> NTRIP
                    mode.contains("ntrip") -> NTRIP
                    mode.contains("transmit") || "tx" in modeTokens -> RADIO_TRANSMIT
                    mode.contains("receive") || "rx" in modeTokens -> RADIO_RECEIVE
                    mode.contains("file") || mode.contains("server") -> FILE_SERVER
                    else -> UNKNOWN_ACTIVE
                }
            }
        }
    }

    private data class ModeButtonConfig(
        val mode: DeviceModeUi,
        val button: MaterialButton,
        val defaultText: String,
        val onStart: () -> Unit
    )
}
