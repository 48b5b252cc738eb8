/*
 * Turns the device's replies to settings queries into typed values. Each public parse method
 * passes the raw response and its expected prefix to ResponseEnvelopeParser.parseOkJson and gives
 * it a lambda that turns the JSON payload into the result. toAllSettings reads every field with
 * helpers that return null, so a key the device leaves out becomes null rather than failing the
 * whole parse. Coded fields are reduced to the setting's numeric code by mappedIntOrNull, and the
 * payload's keys can be checked against knownKeys to report settings this parser does not read.
 */
package com.dorreza.pigobeta.service.device.transport

import org.json.JSONObject

internal object SettingsResponseParser {
    /**
     * Any key missing from this set is reported in unknownSettings even if toAllSettings reads it,
     * so add new keys here too. Both "volume" and "volume:" are listed because volume is read
     * under either spelling. Some entries, such as the ntrip_host group, are listed here but not
     * read into AllSettings, so they are neither parsed nor reported.
     */
    private val knownKeys: Set<String> = setOf(
        "k803_compat",
        "silent",
        "volume",
        "volume:",
        "ppp_mode",
        "ntrip_mode",
        "ntrip_host",
        "ntrip_port",
        "ntrip_password",
        "ntrip_mountpoint",
        "wifi_sta_ssid",
        "wifi_sta_psk",
        "rtcm_version",
        "rtcm_rate",
        "static_lat",
        "static_lon",
        "static_hgt",
        "static_ant_h",
        "mast_length_m",
        "static_fix",
        "static_rate",
        "kinematic_rate",
        "nmea_out_rate",
        "imu_mode",
        "enable_constellations",
        "wifi_channel",
        "wifi_power",
        "boot_mode",
        "serial_port_function",
        "serial_port_interface",
        "serial_port_baud",
        "eva_port_function",
        "eva_port_polarity",
        "eva_port_debounce_us",
        "evb_port_function",
        "evb_port_polarity",
        "evb_port_debounce_us",
        "evb_port_pulse_period_ms",
        "storage_version",
    )

    /**
     * Fields absent from the payload stay null in AllSettings instead of causing an error result.
     */
    fun parseAll(response: String, prefix: String): CommandResult<AllSettings> =
        ResponseEnvelopeParser.parseOkJson(response, prefix) { payload ->
            // Only the full settings dump is checked for keys this parser does not know.
            JSONObject(payload).toAllSettings(detectUnknownSettings = prefix == "+ALLSET")
        }

    /**
     * orEmpty turns a missing or null key into "", so callers never see null here.
     */
    fun parseString(response: String, prefix: String, key: String): CommandResult<String> =
        ResponseEnvelopeParser.parseOkJson(response, prefix) { payload ->
            JSONObject(payload).base64OrPlainStringOrNull(key).orEmpty()
        }

    /**
     * Unlike parseString there is no default: org.json's getInt throws JSONException when the key
     * is missing or its value cannot be read as an int.
     */
    fun parseInt(response: String, prefix: String, key: String): CommandResult<Int> =
        ResponseEnvelopeParser.parseOkJson(response, prefix) { payload ->
            JSONObject(payload).getInt(key)
        }

    /**
     * Volume is looked up under both "volume" and "volume:". When detectUnknownSettings is false,
     * unknownSettings is always an empty list.
     */
    fun JSONObject.toAllSettings(detectUnknownSettings: Boolean): AllSettings =
        AllSettings(
            k803Compat = booleanOrNull("k803_compat"),
            silent = booleanOrNull("silent"),
            volume = intOrNull("volume", "volume:"),
            pppMode = intOrNull("ppp_mode"),
            ntripMode = intOrNull("ntrip_mode"),
            wifiStaSsid = base64OrPlainStringOrNull("wifi_sta_ssid"),
            wifiStaPsk = base64OrPlainStringOrNull("wifi_sta_psk"),
            rtcmVersion = mappedIntOrNull(
                "rtcm_version",
                RtcmFormatSetting.Companion::fromCode,
                RtcmFormatSetting.Companion::fromWireValue,
            ),
            rtcmRate = intOrNull("rtcm_rate"),
            staticLat = doubleOrNull("static_lat"),
            staticLon = doubleOrNull("static_lon"),
            staticHgt = doubleOrNull("static_hgt"),
            staticAntH = doubleOrNull("static_ant_h"),
            mastLengthM = doubleOrNull("mast_length_m"),
            staticFix = stringOrNull("static_fix"),
            staticRate = intOrNull("static_rate"),
            kinematicRate = intOrNull("kinematic_rate"),
            nmeaOutRate = intOrNull("nmea_out_rate"),
            imuMode = intOrNull("imu_mode"),
            enableConstellations = intOrNull("enable_constellations"),
            wifiChannel = intOrNull("wifi_channel"),
            wifiPower = intOrNull("wifi_power"),
            bootMode = mappedIntOrNull(
                "boot_mode",
                BootModeSetting.Companion::fromCode,
                BootModeSetting.Companion::fromWireValue,
            ),
            serialPortFunction = mappedIntOrNull(
                "serial_port_function",
                SerialPortFunctionSetting.Companion::fromCode,
                SerialPortFunctionSetting.Companion::fromWireValue,
            ),
            serialPortInterface = mappedIntOrNull(
                "serial_port_interface",
                SerialPortInterfaceSetting.Companion::fromCode,
                SerialPortInterfaceSetting.Companion::fromWireValue,
            ),
            serialPortBaud = intOrNull("serial_port_baud"),
            evaPortFunction = mappedIntOrNull(
                "eva_port_function",
                EvaPortFunctionSetting.Companion::fromCode,
                EvaPortFunctionSetting.Companion::fromWireValue,
            ),
            evaPortPolarity = mappedIntOrNull(
                "eva_port_polarity",
                PortPolaritySetting.Companion::fromCode,
                PortPolaritySetting.Companion::fromWireValue,
            ),
            evaPortDebounceUs = longOrNull("eva_port_debounce_us"),
            evbPortFunction = mappedIntOrNull(
                "evb_port_function",
                EvbPortFunctionSetting.Companion::fromCode,
                EvbPortFunctionSetting.Companion::fromWireValue,
            ),
            evbPortPolarity = mappedIntOrNull(
                "evb_port_polarity",
                PortPolaritySetting.Companion::fromCode,
                PortPolaritySetting.Companion::fromWireValue,
            ),
            evbPortDebounceUs = longOrNull("evb_port_debounce_us"),
            evbPortPulsePeriodMs = longOrNull("evb_port_pulse_period_ms"),
            storageVersion = intOrNull("storage_version"),
            unknownSettings = if (detectUnknownSettings) unknownKeys() else emptyList(),
        )

    /**
     * Sorting makes the list independent of JSONObject's key order, so keys {"volume", "zeta",
     * "alpha"} always give ["alpha", "zeta"].
     */
    private fun JSONObject.unknownKeys(): List<String> =
        keys().asSequence()
            .filterNot { key -> key in knownKeys }
            .sorted()
            .toList()

    // Accepts a numeric code, a numeric string or a wire name and normalises it to the setting's code.
    private fun <T> JSONObject.mappedIntOrNull(
        key: String,
        fromCode: (Int) -> T?,
        fromWireValue: (String) -> T?,
    ): Int? where T : Enum<T>, T : CodedSetting {
        // A missing key and an explicit JSON null are treated the same way.
        if (!has(key) || isNull(key)) return null
        // The raw value may be a Number, a String or another JSON type, so the branches below test
        // its type.
        val value = get(key)
        // The result is always the matched enum's code, never the raw input. Numbers are
        // truncated, so 2.7 is looked up as 2. A string "2" is tried as code 2 first and falls
        // back to fromWireValue("2") if no code matches. A non-numeric string goes straight to
        // fromWireValue. Booleans, objects and unmatched values give null.
        return when (value) {
            is Number -> fromCode(value.toInt())?.code
            is String -> value.toIntOrNull()?.let { code -> fromCode(code)?.code }
                ?: fromWireValue(value)?.code
            else -> null
        }
    }
}
