/*
 * Defines each device command as a CommandSpec built once when the PigoCommands object
 * initializes: a six-character request prefix, the expected response shape, a timeout and a parser
 * from BleCommandParser. PigoCommandClient reads a spec's name and responsePrefix to encode
 * requests, hands the spec to its executor, then calls the spec's parser with the normalized
 * response text and prefix. The all list gathers every spec in declaration order, and
 * responsePrefix scans it to find which command an incoming response belongs to. Most settings
 * getters and setters share one patch parser yielding AllSettings, while mode-start commands share
 * another yielding ModeResponse.
 */
package com.dorreza.pigobeta.service.device.transport

/**
 * Used by defineCommand whenever no timeoutMillis is passed, which here is every spec except
 * WIFI_CONNECT.
 */
const val DEFAULT_COMMAND_TIMEOUT_MS = 7_000L

const val MULTIPART_RESPONSE_TIMEOUT_MS = 200L

/**
 * Passed only by WIFI_CONNECT, giving it 25 seconds instead of the default seven.
 */
const val WIFI_CONNECT_TIMEOUT_MS = 25_000L

/**
 * Registry of the device's BLE commands.
 *
 * Keeps the BLE prefixes, response shapes and parser mapping in one place.
 */
object PigoCommands {
    // Wi-Fi / network -----------------------------------------------------

    val WIFI_STA_TEST: CommandSpec<ModeState> = defineCommand(
        prefix = "WFITST",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseEnterWifiStaTestModeResponse
    )

    /**
     * The trailing lambda fills defineCommand's last parameter, parser, and ignores its second
     * argument, the response prefix. This is the only spec with a JSON_ARRAY shape.
     */
    val WIFI_SCAN: CommandSpec<List<WifiScanResult>> = defineCommand(
        prefix = "WFISCN",
        responseShape = ResponseShape.JSON_ARRAY
    ) { normalized, _ -> BleCommandParser.parseWifiScanResponse(normalized) }

    /**
     * Named arguments let timeoutMillis be set while parser stays last; its
     * EXACT_OK_OR_JSON_OBJECT shape is shared with the mode-start commands, but its parser is its
     * own.
     */
    val WIFI_CONNECT: CommandSpec<WifiConnectResult> = defineCommand(
        prefix = "WFICON",
        responseShape = ResponseShape.EXACT_OK_OR_JSON_OBJECT,
        timeoutMillis = WIFI_CONNECT_TIMEOUT_MS,
        parser = { normalized, _ -> BleCommandParser.parseWifiConnectResponse(normalized) }
    )

    val WIFI_STATUS: CommandSpec<WifiStatus> = defineCommand(
        prefix = "WFICST",
        responseShape = ResponseShape.JSON_OBJECT
    ) { normalized, _ -> BleCommandParser.parseWifiStatusResponse(normalized) }

    /**
     * Typed as a list yet declared with a JSON_OBJECT shape, unlike WIFI_SCAN; the list is
     * whatever parseNetcastTransmittersResponse builds from that object.
     */
    val NETCAST_LIST: CommandSpec<List<NetcastTransmitter>> = defineCommand(
        prefix = "NTPLST",
        responseShape = ResponseShape.JSON_OBJECT
    ) { normalized, _ -> BleCommandParser.parseNetcastTransmittersResponse(normalized) }

    /**
     * The only spec with the IP_OR_JSON_OBJECT shape; like the lambdas above, its parser receives
     * only the normalized text, not the prefix.
     */
    val DEVICE_IP: CommandSpec<DeviceIp> = defineCommand(
        prefix = "NETGIP",
        responseShape = ResponseShape.IP_OR_JSON_OBJECT
    ) { normalized, _ -> BleCommandParser.parseDeviceIpResponse(normalized) }

    // Device info ---------------------------------------------------------

    val DEVICE_INFO: CommandSpec<DeviceInfo> = defineCommand(
        prefix = "SYSGIN",
        responseShape = ResponseShape.JSON_OBJECT
    ) { normalized, _ -> BleCommandParser.parseDeviceInfoResponse(normalized) }

    // Settings ------------------------------------------------------------

    val ALL_SETTINGS: CommandSpec<AllSettings> = defineCommand(
        prefix = "ALLSET",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsResponse
    )

    /**
     * From here through SET_EVB_PORT_PULSE_PERIOD every spec uses parseAllSettingsPatchResponse,
     * so getters and setters alike resolve to an AllSettings value built from the response, unlike
     * ALL_SETTINGS, which uses parseAllSettingsResponse. The getter and setter of a pair have
     * distinct prefixes, so each is a separate entry in all.
     */
    val GET_SILENT_MODE: CommandSpec<AllSettings> = defineCommand(
        prefix = "SLTMOD",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_SILENT_MODE: CommandSpec<AllSettings> = defineCommand(
        prefix = "SLTMDS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val GET_VOLUME: CommandSpec<AllSettings> = defineCommand(
        prefix = "VOLGET",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_VOLUME: CommandSpec<AllSettings> = defineCommand(
        prefix = "VOLSET",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val GET_PIMU_MODE: CommandSpec<AllSettings> = defineCommand(
        prefix = "IMUMOD",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_PIMU_MODE: CommandSpec<AllSettings> = defineCommand(
        prefix = "IMUMDS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val GET_RTCM_FORMAT: CommandSpec<AllSettings> = defineCommand(
        prefix = "RTCMVR",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    /**
     * PigoCommandClient sends RtcmFormatSetting.wireValue as this spec's argument.
     */
    val SET_RTCM_FORMAT: CommandSpec<AllSettings> = defineCommand(
        prefix = "RTCMVS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val GET_STATIC_LLH: CommandSpec<AllSettings> = defineCommand(
        prefix = "STCLLH",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    /**
     * The client sends latitude, longitude and height as three equals arguments under this one
     * prefix, while SET_STATIC_LAT, SET_STATIC_LON and SET_STATIC_HGT each carry one value.
     */
    val SET_STATIC_LLH: CommandSpec<AllSettings> = defineCommand(
        prefix = "STCLHS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    /**
     * Has no matching getter spec; the client sends its Boolean in the attached-argument form.
     */
    val SET_K803_COMPAT: CommandSpec<AllSettings> = defineCommand(
        prefix = "COMPAS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    /**
     * The argument is an Int mask, sent as decimal text by the client's equalsArg.
     */
    val SET_GNSS_CONSTELLATIONS: CommandSpec<AllSettings> = defineCommand(
        prefix = "GNSCON",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_WIFI_CHANNEL: CommandSpec<AllSettings> = defineCommand(
        prefix = "WFICHN",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_WIFI_POWER: CommandSpec<AllSettings> = defineCommand(
        prefix = "WFIPWR",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    /**
     * The client Base64-encodes the SSID before sending it under this prefix; SET_WIFI_STA_PSK
     * below does the same for the key.
     */
    val SET_WIFI_STA_SSID: CommandSpec<AllSettings> = defineCommand(
        prefix = "WFISSS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_WIFI_STA_PSK: CommandSpec<AllSettings> = defineCommand(
        prefix = "WFISSK",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_BOOT_MODE: CommandSpec<AllSettings> = defineCommand(
        prefix = "BTMSTM",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    /**
     * Takes a raw String from the client, passed through toString unchanged.
     */
    val SET_STATIC_FIX: CommandSpec<AllSettings> = defineCommand(
        prefix = "STCFXS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_STATIC_LAT: CommandSpec<AllSettings> = defineCommand(
        prefix = "STCLAS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_STATIC_LON: CommandSpec<AllSettings> = defineCommand(
        prefix = "STCLNS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_STATIC_HGT: CommandSpec<AllSettings> = defineCommand(
        prefix = "STCHGS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_STATIC_ANT_H: CommandSpec<AllSettings> = defineCommand(
        prefix = "STCANS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_SERIAL_PORT_FUNCTION: CommandSpec<AllSettings> = defineCommand(
        prefix = "SPFSTF",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_SERIAL_PORT_INTERFACE: CommandSpec<AllSettings> = defineCommand(
        prefix = "SPFSTI",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_SERIAL_PORT_BAUD: CommandSpec<AllSettings> = defineCommand(
        prefix = "SPFSBD",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_NMEA_OUT_RATE: CommandSpec<AllSettings> = defineCommand(
        prefix = "NMERAS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_EVA_PORT_FUNCTION: CommandSpec<AllSettings> = defineCommand(
        prefix = "EVASTF",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    /**
     * Its argument is PortPolaritySetting.wireValue, "POSITIVE" or "NEGATIVE";
     * SET_EVB_PORT_POLARITY takes the same values.
     */
    val SET_EVA_PORT_POLARITY: CommandSpec<AllSettings> = defineCommand(
        prefix = "EVASTP",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    /**
     * The Long from setEvaPortDebounceUs goes out as decimal text.
     */
    val SET_EVA_PORT_DEBOUNCE: CommandSpec<AllSettings> = defineCommand(
        prefix = "EVASTD",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_EVB_PORT_FUNCTION: CommandSpec<AllSettings> = defineCommand(
        prefix = "EVBSTF",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_EVB_PORT_POLARITY: CommandSpec<AllSettings> = defineCommand(
        prefix = "EVBSTP",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    val SET_EVB_PORT_DEBOUNCE: CommandSpec<AllSettings> = defineCommand(
        prefix = "EVBSTD",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    /**
     * The last spec using the patch parser; the client sends a Long period.
     */
    val SET_EVB_PORT_PULSE_PERIOD: CommandSpec<AllSettings> = defineCommand(
        prefix = "EVBSPP",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseAllSettingsPatchResponse
    )

    /**
     * These three lambdas pass the prefix on together with a field key, so the parser reads one
     * named field: ntrip_host and ntrip_mountpoint as Base64 strings, ntrip_port as an Int. No
     * setter specs for these fields exist in this object.
     */
    val GET_NTRIP_HOST: CommandSpec<String> = defineCommand(
        prefix = "NTRHST",
        responseShape = ResponseShape.JSON_OBJECT
    ) { normalized, prefix -> BleCommandParser.parseBase64StringSettingResponse(normalized, prefix, "ntrip_host") }

    val GET_NTRIP_PORT: CommandSpec<Int> = defineCommand(
        prefix = "NTRPRT",
        responseShape = ResponseShape.JSON_OBJECT
    ) { normalized, prefix -> BleCommandParser.parseIntSettingResponse(normalized, prefix, "ntrip_port") }

    val GET_NTRIP_MOUNTPOINT: CommandSpec<String> = defineCommand(
        prefix = "NTRMPT",
        responseShape = ResponseShape.JSON_OBJECT
    ) { normalized, prefix -> BleCommandParser.parseBase64StringSettingResponse(normalized, prefix, "ntrip_mountpoint") }

    /**
     * All six rate specs are typed StaticRate, including the kinematic and RTCM rates, and each
     * getter shares its setter's parser, so a read and a write yield the same shape.
     */
    val SET_STATIC_RATE: CommandSpec<StaticRate> = defineCommand(
        prefix = "STCRAS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseSetStaticRateResponse
    )
    val GET_STATIC_RATE: CommandSpec<StaticRate> = defineCommand(
        prefix = "STCRAT",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseSetStaticRateResponse
    )
    val SET_KINEMATIC_RATE: CommandSpec<StaticRate> = defineCommand(
        prefix = "KINRAS",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseSetKinematicRateResponse
    )
    val GET_KINEMATIC_RATE: CommandSpec<StaticRate> = defineCommand(
        prefix = "KINRAT",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseSetKinematicRateResponse
    )
    val SET_RTCM_RATE: CommandSpec<StaticRate> = defineCommand(
        prefix = "RTCMMT",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseSetRtcmRateResponse
    )
    val GET_RTCM_RATE: CommandSpec<StaticRate> = defineCommand(
        prefix = "RTCMMR",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseSetRtcmRateResponse
    )

    // Modes ---------------------------------------------------------------

    val GET_MODE: CommandSpec<ModeState> = defineCommand(
        prefix = "MODGET",
        responseShape = ResponseShape.JSON_OBJECT,
        parser = BleCommandParser::parseGetModeStateResponse
    )

    /**
     * From here to SET_DEFAULT_MODE every spec uses parseStartStaticResponse with the
     * EXACT_OK_OR_JSON_OBJECT shape, so any mode switch yields a ModeResponse whichever of the two
     * allowed forms the device answers with.
     */
    val START_STATIC: CommandSpec<ModeResponse> = defineCommand(
        prefix = "STATRC",
        responseShape = ResponseShape.EXACT_OK_OR_JSON_OBJECT,
        parser = BleCommandParser::parseStartStaticResponse
    )

    val START_PIMU_TEST: CommandSpec<ModeResponse> = defineCommand(
        prefix = "IMUTST",
        responseShape = ResponseShape.EXACT_OK_OR_JSON_OBJECT,
        parser = BleCommandParser::parseStartStaticResponse
    )

    val START_KINEMATIC: CommandSpec<ModeResponse> = defineCommand(
        prefix = "KINRCS",
        responseShape = ResponseShape.EXACT_OK_OR_JSON_OBJECT,
        parser = BleCommandParser::parseStartStaticResponse
    )

    val START_SERVER: CommandSpec<ModeResponse> = defineCommand(
        prefix = "FILSRT",
        responseShape = ResponseShape.EXACT_OK_OR_JSON_OBJECT,
        parser = BleCommandParser::parseStartStaticResponse
    )

    val START_NTRIP: CommandSpec<ModeResponse> = defineCommand(
        prefix = "NTRPAP",
        responseShape = ResponseShape.EXACT_OK_OR_JSON_OBJECT,
        parser = BleCommandParser::parseStartStaticResponse
    )

    val START_NTRIP_STA: CommandSpec<ModeResponse> = defineCommand(
        prefix = "NTRPST",
        responseShape = ResponseShape.EXACT_OK_OR_JSON_OBJECT,
        parser = BleCommandParser::parseStartStaticResponse
    )

    val START_NTRIP_STA_REMOTE: CommandSpec<ModeResponse> = defineCommand(
        prefix = "NTRPSR",
        responseShape = ResponseShape.EXACT_OK_OR_JSON_OBJECT,
        parser = BleCommandParser::parseStartStaticResponse
    )

    /**
     * Both startRadioReceive overloads in the client use this spec; one attaches an id argument,
     * the other sends the bare command.
     */
    val START_RADIO_RECEIVE: CommandSpec<ModeResponse> = defineCommand(
        prefix = "NTPSTL",
        responseShape = ResponseShape.EXACT_OK_OR_JSON_OBJECT,
        parser = BleCommandParser::parseStartStaticResponse
    )

    val START_RADIO_TRANSMIT: CommandSpec<ModeResponse> = defineCommand(
        prefix = "NTPAPL",
        responseShape = ResponseShape.EXACT_OK_OR_JSON_OBJECT,
        parser = BleCommandParser::parseStartStaticResponse
    )

    val SET_DEFAULT_MODE: CommandSpec<ModeResponse> = defineCommand(
        prefix = "ENTDEF",
        responseShape = ResponseShape.EXACT_OK_OR_JSON_OBJECT,
        parser = BleCommandParser::parseStartStaticResponse
    )

    /**
     * Every spec defined above, in declaration order. It must stay below them, because object
     * properties initialize top to bottom and a list placed earlier would capture null references.
     * A spec left out can't be recognized by responsePrefix, which returns the first entry whose
     * responsePrefix plus a space starts the response once leading whitespace is trimmed: "  X 12"
     * matches a command with responsePrefix "X", "X12" matches nothing, and a blank response gives
     * null.
     */
    val all: List<CommandSpec<*>> = listOf(
        WIFI_STA_TEST,
        WIFI_SCAN,
        WIFI_CONNECT,
        WIFI_STATUS,
        NETCAST_LIST,
        DEVICE_IP,
        DEVICE_INFO,
        ALL_SETTINGS,
        GET_SILENT_MODE,
        SET_SILENT_MODE,
        GET_VOLUME,
        SET_VOLUME,
        GET_PIMU_MODE,
        SET_PIMU_MODE,
        GET_RTCM_FORMAT,
        SET_RTCM_FORMAT,
        GET_STATIC_LLH,
        SET_STATIC_LLH,
        SET_K803_COMPAT,
        SET_GNSS_CONSTELLATIONS,
        SET_WIFI_CHANNEL,
        SET_WIFI_POWER,
        SET_WIFI_STA_SSID,
        SET_WIFI_STA_PSK,
        SET_BOOT_MODE,
        SET_STATIC_FIX,
        SET_STATIC_LAT,
        SET_STATIC_LON,
        SET_STATIC_HGT,
        SET_STATIC_ANT_H,
        SET_SERIAL_PORT_FUNCTION,
        SET_SERIAL_PORT_INTERFACE,
        SET_SERIAL_PORT_BAUD,
        SET_NMEA_OUT_RATE,
        SET_EVA_PORT_FUNCTION,
        SET_EVA_PORT_POLARITY,
        SET_EVA_PORT_DEBOUNCE,
        SET_EVB_PORT_FUNCTION,
        SET_EVB_PORT_POLARITY,
        SET_EVB_PORT_DEBOUNCE,
        SET_EVB_PORT_PULSE_PERIOD,
        GET_NTRIP_HOST,
        GET_NTRIP_PORT,
        GET_NTRIP_MOUNTPOINT,
        SET_STATIC_RATE,
        GET_STATIC_RATE,
        SET_KINEMATIC_RATE,
        GET_KINEMATIC_RATE,
        SET_RTCM_RATE,
        GET_RTCM_RATE,
        GET_MODE,
        START_STATIC,
        START_PIMU_TEST,
        START_KINEMATIC,
        START_SERVER,
        START_NTRIP,
        START_NTRIP_STA,
        START_NTRIP_STA_REMOTE,
        START_RADIO_RECEIVE,
        START_RADIO_TRANSMIT,
        SET_DEFAULT_MODE
    )

    // First known response prefix that, followed by a space, starts the trimmed response.
    fun responsePrefix(response: String): String? =
        response.trimStart().let { normalized ->
            all.firstNotNullOfOrNull { command ->
                command.responsePrefix.takeIf { prefix -> normalized.startsWith("$prefix ") }
            }
        }

    /**
     * Builds each spec. T is inferred from the declared property type, and parser may return a
     * CommandResult of any subtype of T, so both BleCommandParser method references and
     * (normalized, prefix) lambdas fit. Because parser is the last parameter, specs can pass it as
     * a trailing lambda.
     */
    private fun <T> defineCommand(
        prefix: String,
        responseShape: ResponseShape,
        timeoutMillis: Long = DEFAULT_COMMAND_TIMEOUT_MS,
        parser: (String, String) -> CommandResult<out T>
    ): CommandSpec<T> {
        // Arguments are positional, so they must follow CommandSpec's constructor order.
        return CommandSpec(prefix, responseShape, timeoutMillis, parser)
    }
}
