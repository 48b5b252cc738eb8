/*
 * Gives callers one stateless entry point for turning device text into typed results. Each method
 * hands its string unchanged to one of several protocol parsers and returns that parser's result
 * as is. Replies to commands come back as CommandResult values, while unsolicited notifications
 * yield nullable values. Several mode and settings methods also pass a commandOrigin, and the
 * string-setting and int-setting methods a key, straight through to the parser. The object holds
 * no state, so its methods can be called in any order.
 */
package com.dorreza.pigobeta.service.device.transport

/**
 * Facade over the BLE/device protocol parsers.
 */
object BleCommandParser {

    /**
     * Delegates to AtCommandEncoder.encodeBase64, passing the value unchanged.
     */
    fun encodeBase64Setting(value: String): String = AtCommandEncoder.encodeBase64(value)

    fun parseWifiScanResponse(response: String): CommandResult<List<WifiScanResult>> =
        WifiDeviceResponseParser.parseWifiScan(response)

    /**
     * Shares DeviceUrcParser.parseStatus with parseStatusUrcNotification, so both names give the
     * same result for the same input.
     */
    fun parseUStatsNotification(notification: String): UStats? =
        DeviceUrcParser.parseStatus(notification)

    fun parseStatusUrcNotification(notification: String): UStats? =
        DeviceUrcParser.parseStatus(notification)

    fun parsePimuAttitudeUrc(notification: String): PimuAttitude? =
        DeviceUrcParser.parsePimuAttitude(notification)

    fun parseUpdateStatusUrc(notification: String): UpdateStatusUrc? =
        DeviceUrcParser.parseUpdateStatus(notification)

    /**
     * Returns the same UStats type as the status parsers but goes through the separate
     * persistent-alert parser.
     */
    fun parsePersistentAlertUrc(notification: String): UStats? =
        DeviceUrcParser.parsePersistentAlert(notification)

    fun parseNetcastTransmittersResponse(response: String): CommandResult<List<NetcastTransmitter>> =
        WifiDeviceResponseParser.parseNetcastTransmitters(response)

    fun parseWifiConnectResponse(response: String): CommandResult<WifiConnectResult> =
        WifiDeviceResponseParser.parseWifiConnect(response)

    fun parseWifiStatusResponse(response: String): CommandResult<WifiStatus> =
        WifiDeviceResponseParser.parseWifiStatus(response)

    fun parseWifiStatusUrc(notification: String): WifiStatus? =
        WifiDeviceResponseParser.parseWifiStatusUrc(notification)

    fun parseDeviceIpResponse(response: String): CommandResult<DeviceIp> =
        WifiDeviceResponseParser.parseDeviceIp(response)

    fun parseDeviceInfoResponse(response: String): CommandResult<DeviceInfo> =
        WifiDeviceResponseParser.parseDeviceInfo(response)

    fun parseSetStaticRateResponse(response: String, commandOrigin: String): CommandResult<StaticRate> =
        ModeResponseParser.parseStaticRate(response, commandOrigin)

    /**
     * Kinematic and RTCM rate replies are also typed as StaticRate; only the parser function they
     * call differs.
     */
    fun parseSetKinematicRateResponse(response: String, commandOrigin: String): CommandResult<StaticRate> =
        ModeResponseParser.parseKinematicRate(response, commandOrigin)

    fun parseSetRtcmRateResponse(response: String, commandOrigin: String): CommandResult<StaticRate> =
        ModeResponseParser.parseRtcmRate(response, commandOrigin)

    fun parseGetModeStateResponse(response: String, commandOrigin: String): CommandResult<ModeState> =
        ModeResponseParser.parseMode(response, commandOrigin)

    /**
     * Reuses the mode-state parser, so this reply is read as a ModeState, just like a get-mode
     * reply.
     */
    fun parseEnterWifiStaTestModeResponse(response: String, commandOrigin: String): CommandResult<ModeState> =
        ModeResponseParser.parseMode(response, commandOrigin)

    fun parseAllSettingsResponse(response: String, commandOrigin: String): CommandResult<AllSettings> =
        SettingsResponseParser.parseAll(response, commandOrigin)

    /**
     * Patch replies go through the same parseAll call as full settings replies.
     */
    fun parseAllSettingsPatchResponse(response: String, commandOrigin: String): CommandResult<AllSettings> =
        SettingsResponseParser.parseAll(response, commandOrigin)

    fun parseBase64StringSettingResponse(
        response: String,
        commandOrigin: String,
        key: String
    ): CommandResult<String> = SettingsResponseParser.parseString(response, commandOrigin, key)

    fun parseIntSettingResponse(response: String, commandOrigin: String, key: String): CommandResult<Int> =
        SettingsResponseParser.parseInt(response, commandOrigin, key)

    fun parseStartStaticResponse(response: String, commandOrigin: String): CommandResult<ModeResponse> =
        ModeResponseParser.parseStart(response, commandOrigin)

    fun isValidJson(jsonString: String): Boolean = ResponseEnvelopeParser.isValidJson(jsonString)

    fun extractDeviceErrorCode(text: String): String? = ResponseEnvelopeParser.extractDeviceErrorCode(text)

    /**
     * Reads the prefix through PigoCommands, whereas getCommandlessPrefix below uses the
     * notification parser's prefix rule.
     */
    fun getCommandPrefix(response: String): String? =
        PigoCommands.responsePrefix(response)

    fun getCommandlessPrefix(response: String): String? =
        DeviceUrcParser.prefix(response)
}
