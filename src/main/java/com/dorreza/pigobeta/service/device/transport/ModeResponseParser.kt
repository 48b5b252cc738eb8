/*
 * Turns raw device replies to mode and rate queries into typed CommandResult values.
 * ResponseEnvelopeParser checks the reply's envelope against the prefix, and each lambda here
 * reads one JSON field from the payload. The three rate parsers all return StaticRate and differ
 * only in the key they read.
 */
package com.dorreza.pigobeta.service.device.transport

import org.json.JSONObject

object ModeResponseParser {
    /**
     * org.json's getInt throws when the key is missing or its value is not numeric.
     */
    fun parseStaticRate(response: String, prefix: String): CommandResult<StaticRate> =
        ResponseEnvelopeParser.parseOkJson(response, prefix) { json ->
            StaticRate(JSONObject(json).getInt("static_rate"))
        }

    fun parseKinematicRate(response: String, prefix: String): CommandResult<StaticRate> =
        ResponseEnvelopeParser.parseOkJson(response, prefix) { json ->
            StaticRate(JSONObject(json).getInt("kinematic_rate"))
        }

    fun parseRtcmRate(response: String, prefix: String): CommandResult<StaticRate> =
        ResponseEnvelopeParser.parseOkJson(response, prefix) { json ->
            StaticRate(JSONObject(json).getInt("rtcm_rate"))
        }

    fun parseMode(response: String, prefix: String): CommandResult<ModeState> =
        ResponseEnvelopeParser.parseOkJson(response, prefix) { json ->
            ModeState(JSONObject(json).getString("mode"))
        }

    fun parseStart(response: String, prefix: String): CommandResult<ModeResponse> =
        ResponseEnvelopeParser.parseOk(response, prefix) {
            // The block reads no payload and builds a fixed success value.
            ModeResponse(ok = true, error = null)
        }
}
