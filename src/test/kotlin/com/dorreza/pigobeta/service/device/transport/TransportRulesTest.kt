/*
 * Checks the receiver transport layer without a device. It covers AT command framing and Base64
 * setting text, the rule that decides when a reply's text is whole, and parsing of replies and
 * unsolicited lines into typed results. The first four tests call encoder and parser objects
 * directly. The last drives BleCommandDispatcher through a write callback that feeds reply
 * fragments back from inside the write, before execute returns, so it can check that the pieces of
 * one reply are joined and that an unanswered command times out.
 */
package com.dorreza.pigobeta.service.device.transport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransportRulesTest {
    @Test
    fun commandsAreFramedInTheThreeAtForms() {
        assertEquals("AT+ALLSET", AtCommandEncoder.noArgs("ALLSET"))
        assertEquals("AT+STCLHS=\u000255.5\u0003,\u000237.1\u0003", AtCommandEncoder.equalsArgs("STCLHS", "55.5", "37.1"))
        // The comma inside the SSID 'a,b' stays within its STX/ETX pair, so it is the framing, not
        // the comma, that separates arguments.
        assertEquals("AT+WFICON\u0002a,b\u0003,\u0002pw\u0003", AtCommandEncoder.attachedArgs("WFICON", "a,b", "pw"))
        assertEquals("YWI=", AtCommandEncoder.encodeBase64("ab"))
        // Non-ASCII text is encoded from its UTF-8 bytes. 'é' takes two bytes, so 'Café' is five
        // bytes, which gives eight Base64 characters ending in one '=' of padding.
        assertEquals("Q2Fmw6k=", AtCommandEncoder.encodeBase64("Café"))
        assertEquals("Café", Base64SettingCodec.decodeIfPossible("Q2Fmw6k="))
        // Text that is not valid Base64 (here it contains a space) comes back unchanged, so
        // settings stored as plain text still read correctly.
        assertEquals("plain net", Base64SettingCodec.decodeIfPossible("plain net"))
    }

    @Test
    fun aReplyIsCompleteOnlyWhenItsShapeIsWhole() {
        val settings = PigoCommands.ALL_SETTINGS
        // Completeness follows the shape in the command spec. An ALLSET reply stays open until its
        // JSON object closes, while an ERROR:<code> reply ends the exchange at once.
        assertFalse(CommandResponseCompleteness.isComplete("+ALLSET OK {\"volume\":6", settings))
        assertTrue(CommandResponseCompleteness.isComplete("+ALLSET OK {\"volume\":6}", settings))
        assertTrue(CommandResponseCompleteness.isComplete("+ALLSET ERROR:<5>", settings))
        // A whole reply that carries a different command prefix is not counted as complete for an
        // ALLSET request.
        assertFalse(CommandResponseCompleteness.isComplete("+MODGET OK {}", settings))
        // START_STATIC expects a bare OK, WIFI_SCAN expects a JSON array whose closing bracket
        // must arrive, and DEVICE_IP expects a plain value after the prefix.
        assertTrue(CommandResponseCompleteness.isComplete("+STATRC OK", PigoCommands.START_STATIC))
        assertFalse(CommandResponseCompleteness.isComplete("+WFISCN OK [{\"SSID\":\"a\"", PigoCommands.WIFI_SCAN))
        assertTrue(CommandResponseCompleteness.isComplete("+NETGIP 10.0.0.2", PigoCommands.DEVICE_IP))
    }

    @Test
    fun repliesParseIntoTypedResultsAndDeviceErrorsKeepTheirCode() {
        // The ALLSET parser maps raw values to setting codes: boot_mode 'NTRIP_AP', rtcm_version
        // '2' (expected as MSM5's code) and the numeric serial_port_function 1 (expected as
        // NMEA_OUT's code). wifi_sta_ssid arrives in Base64 and is decoded, and any key the parser
        // does not know is collected in unknownSettings.
        val all = BleCommandParser.parseAllSettingsResponse(
            "+ALLSET OK {\"boot_mode\":\"NTRIP_AP\",\"rtcm_version\":\"2\",\"serial_port_function\":1," +
                "\"wifi_sta_ssid\":\"${AtCommandEncoder.encodeBase64("home")}\",\"static_fix\":\"fix\",\"new_key\":1}", "+ALLSET"
        ) as CommandResult.Success
        assertEquals(BootModeSetting.NTRIP_AP.code, all.data.bootMode)
        assertEquals(RtcmFormatSetting.MSM5.code, all.data.rtcmVersion)
        assertEquals(SerialPortFunctionSetting.NMEA_OUT.code, all.data.serialPortFunction)
        assertEquals("home", all.data.wifiStaSsid)
        assertEquals(listOf("new_key"), all.data.unknownSettings)

        // An ERROR:<...> reply becomes CommandResult.Error, with errorCode holding the digits
        // between the angle brackets as a string.
        val error = BleCommandParser.parseAllSettingsPatchResponse("+VOLSET ERROR:<285474826>", "+VOLSET") as CommandResult.Error
        assertEquals("285474826", error.errorCode)
        assertEquals("default", (BleCommandParser.parseGetModeStateResponse("+MODGET OK {\"mode\":\"default\"}", "+MODGET") as CommandResult.Success).data.mode)
        // A device-info reply that carries only hw is expected to be an Error, so this parser
        // needs more than the hardware name.
        assertTrue(BleCommandParser.parseDeviceInfoResponse("+SYSGIN OK {\"hw\":\"PiGO_LP\"}") is CommandResult.Error)
        assertEquals(listOf(WifiScanResult("a b", -60)),
            (BleCommandParser.parseWifiScanResponse("+WFISCN OK [{\"SSID\":\"a b\",\"RSSI\":-60}]") as CommandResult.Success).data)
        assertEquals(DeviceIp("10.0.0.2"), (BleCommandParser.parseDeviceIpResponse("+NETGIP 10.0.0.2") as CommandResult.Success).data)
        // The kinematic-rate reply parses into the same StaticRate type that the static rate uses.
        assertEquals(StaticRate(10), (BleCommandParser.parseSetKinematicRateResponse("+KINRAS OK {\"kinematic_rate\":10}", "+KINRAS") as CommandResult.Success).data)
    }

    @Test
    fun unsolicitedLinesParseByTheirPrefix() {
        // getCommandlessPrefix returns a prefix only for notification lines, where a colon follows
        // the name; a command reply such as '+IMUTST OK' yields null there and is read by
        // getCommandPrefix instead.
        assertEquals("+SRSTTS", BleCommandParser.getCommandlessPrefix("+SRSTTS:{}"))
        assertNull(BleCommandParser.getCommandlessPrefix("+IMUTST OK"))
        assertEquals("+IMUTST", BleCommandParser.getCommandPrefix("+IMUTST OK"))
        // fs is 0 yet hasFileSize is true, so it is the presence of the key, not a non-zero value,
        // that sets the flag. rssi is absent, so hasRssi is false.
        val stats = BleCommandParser.parseStatusUrcNotification("+SRSTTS:{\"sats\":\"12\",\"sol\":4,\"time\":\"20261216120000\",\"fs\":0,\"fn\":\"a.bin\"}")!!
        assertEquals("12", stats.sats)
        assertTrue(stats.hasFileSize)
        assertFalse(stats.hasRssi)
        assertEquals("a.bin", stats.fileName)
        assertEquals(7L, BleCommandParser.parsePersistentAlertUrc("+PALERT:{\"err\":7}")!!.persistentError)
        assertEquals(PimuAttitude(0.1, 0.2, 0.3),
            BleCommandParser.parsePimuAttitudeUrc("+IMUTST:{\"roll_rad\":0.1,\"pitch_rad\":0.2,\"yaw_rad\":0.3}"))
        // An attitude notification that lacks yaw_rad gives null instead of a partial
        // PimuAttitude.
        assertNull(BleCommandParser.parsePimuAttitudeUrc("+IMUTST:{\"roll_rad\":0.1,\"pitch_rad\":0.2}"))
        assertEquals(true, BleCommandParser.parseWifiStatusUrc("+WFISTS:{\"ssid\":\"a\",\"connected\":true,\"ip\":\"1.2.3.4\",\"rssi\":-50}")!!.connected)
        assertEquals("77", BleCommandParser.extractDeviceErrorCode("+STATRC ERROR:<77>"))
    }

    /**
     * Inside the write, a MODGET line and an unprefixed notification are refused (false). The
     * ALLSET reply arrives in two pieces, and its prefix-less tail '6}' is accepted as a
     * continuation.
     */
    @Test
    fun theDispatcherJoinsReplyPiecesAndGivesUpAfterTheTimeout() = runBlocking {
        val scope = CoroutineScope(Dispatchers.IO)
        lateinit var dispatcher: BleCommandDispatcher
        val written = mutableListOf<String>()
        dispatcher = BleCommandDispatcher(scope, { bytes ->
            val request = String(bytes)
            written += request
            if (request == "AT+ALLSET") {
                assertFalse(dispatcher.onResponse("+MODGET OK {\"mode\":\"x\"}", "+MODGET"))
                assertTrue(dispatcher.onResponse("+ALLSET OK {\"volume\":", "+ALLSET"))
                assertFalse(dispatcher.onResponse("+USTATS:{}", null))
                assertTrue(dispatcher.onResponse("6}", null))
            }
        })
        val reply = dispatcher.execute("AT+ALLSET", PigoCommands.ALL_SETTINGS)
        // The two ALLSET fragments are joined into one string, and the MODGET line and the
        // notification are left out.
        assertEquals(CommandResult.Success("+ALLSET OK {\"volume\":6}"), reply)

        // The 300 ms spec gets no answer. Its parser returns a different error, so the assertion
        // below would fail if that parser ever ran.
        val quick = CommandSpec<String>("MODGET", ResponseShape.JSON_OBJECT, 300) { _, _ -> CommandResult.Error("unused") }
        assertEquals(CommandResult.Error("Timeout waiting for response to command"), dispatcher.execute("AT+MODGET", quick))
        // Both commands were written, even though the second one never got a reply.
        assertEquals(listOf("AT+ALLSET", "AT+MODGET"), written)
    }
}
