/*
 * Turns the device's text replies into typed results for Wi-Fi scans, netcast transmitters, Wi-Fi
 * connect and status, the device IP and device info. Most replies look like "<prefix> <status>
 * <payload>". Each parser trims the reply, splits it, checks the expected prefix and the OK
 * status, and then reads the JSON payload. Exceptions thrown while parsing become
 * CommandResult.Error, so callers get a result rather than a throw. Non-OK statuses and device
 * error text go to ResponseEnvelopeParser. The status reply, the connect reply and the status
 * notification all share parseWifiStatusJson.
 */
package com.dorreza.pigobeta.service.device.transport

import org.json.JSONArray
import org.json.JSONObject

internal object WifiDeviceResponseParser {

    fun parseWifiScan(response: String): CommandResult<List<WifiScanResult>> {
        return try {
            // The limit of 3 keeps spaces inside the payload. For example, "+WFISCN OK
            // [{"SSID":"My Net","RSSI":-60}]" splits into "+WFISCN", "OK" and the whole array,
            // including the space in "My Net".
            val parts = response.trim().split(" ", limit = 3)
            when {
                // A reply with no space, such as "+WFISCN", yields a single part and is rejected
                // here before any index is read.
                parts.size < 2 -> CommandResult.Error("Invalid response format: $response")
                parts[0] != "+WFISCN" -> CommandResult.Error("Unexpected command prefix: ${parts[0]}")
                parts[1] != "OK" -> ResponseEnvelopeParser.commandFailed(response, parts[1])
                else -> {
                    // An OK reply with no payload is an error. The payload must be a JSON array,
                    // and "[]" gives an empty success list. A missing "SSID" or "RSSI", or a wrong
                    // type, throws and fails the whole scan rather than skipping that entry.
                    val jsonArray = JSONArray(parts.getOrNull(2) ?: return CommandResult.Error("Invalid response format: $response"))
                    CommandResult.Success(
                        buildList {
                            for (index in 0 until jsonArray.length()) {
                                val item = jsonArray.getJSONObject(index)
                                add(
                                    WifiScanResult(
                                        ssid = item.getString("SSID"),
                                        rssi = item.getInt("RSSI")
                                    )
                                )
                            }
                        }
                    )
                }
            }
        } catch (error: Exception) {
            CommandResult.Error("Failed to parse WiFi scan response: ${error.message}")
        }
    }

    fun parseNetcastTransmitters(response: String): CommandResult<List<NetcastTransmitter>> {
        // The prefix and status checks are left to parseOkJson. Here the payload is an object
        // whose "transmitters" array holds entries that each need "name", "rssi" and "mac".
        return ResponseEnvelopeParser.parseOkJson(response, "+NTPLST") { payload ->
            val jsonArray = JSONObject(payload).getJSONArray("transmitters")
            buildList {
                for (index in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(index)
                    add(
                        NetcastTransmitter(
                            name = item.getString("name"),
                            rssi = item.getInt("rssi"),
                            mac = item.getString("mac")
                        )
                    )
                }
            }
        }
    }

    fun parseWifiConnect(response: String): CommandResult<WifiConnectResult> {
        return try {
            val trimmed = response.trim()
            val parts = trimmed.split(" ", limit = 3)
            when {
                parts.size < 2 -> CommandResult.Error("Invalid response format: $response")
                parts[0] != "+WFICON" -> CommandResult.Error("Unexpected command prefix: ${parts[0]}")
                parts[1] != "OK" -> ResponseEnvelopeParser.commandFailed(response, parts[1])
                else -> {
                    val payload = parts.getOrNull(2)
                    // A missing or blank payload leaves status null instead of failing, so a bare
                    // "+WFICON OK" still succeeds.
                    val status = payload?.takeIf { it.isNotBlank() }?.let(::parseWifiStatusJson)
                    // The first argument falls back to true when there is no payload or the JSON
                    // has no "connected", so the OK status alone counts as success. The third
                    // argument passes the raw value, which stays null in those cases.
                    CommandResult.Success(
                        WifiConnectResult(
                            status?.connected ?: true,
                            status?.ssid,
                            status?.connected,
                            status?.ip,
                            status?.rssi
                        )
                    )
                }
            }
        } catch (error: Exception) {
            CommandResult.Error("Failed to parse WiFi connect response: ${error.message}")
        }
    }

    fun parseWifiStatus(response: String): CommandResult<WifiStatus> {
        return try {
            val parts = response.trim().split(" ", limit = 3)
            when {
                parts.size < 2 -> CommandResult.Error("Invalid response format: $response")
                parts[0] != "+WFICST" -> CommandResult.Error("Unexpected command prefix: ${parts[0]}")
                parts[1] != "OK" -> ResponseEnvelopeParser.commandFailed(response, parts[1])
                else -> {
                    // Unlike connect, a status reply must carry a payload.
                    val payload = parts.getOrNull(2) ?: return CommandResult.Error("Invalid response format: $response")
                    CommandResult.Success(parseWifiStatusJson(payload))
                }
            }
        } catch (error: Exception) {
            CommandResult.Error("Failed to parse WiFi status response: ${error.message}")
        }
    }

    fun parseWifiStatusUrc(notification: String): WifiStatus? {
        return try {
            // Notifications use a colon rather than spaces, as in "+WFISTS: {...}". The limit of 2
            // keeps the colons inside the JSON payload.
            val parts = notification.trim().split(":", limit = 2)
            if (parts.size < 2 || parts[0].trim() != "+WFISTS") {
                return null
            }
            parseWifiStatusJson(parts[1].trim())
        } catch (_: Throwable) {
            null
        }
    }

    fun parseDeviceIp(response: String): CommandResult<DeviceIp> {
        return try {
            val parts = response.trim().split(" ", limit = 3)
            when {
                parts.size < 2 -> CommandResult.Error("Invalid response format: $response")
                parts[0] != "+NETGIP" -> CommandResult.Error("Unexpected command prefix: ${parts[0]}")
                else -> {
                    val payload = if (parts[1] == "OK") {
                        parts.getOrNull(2) ?: return CommandResult.Error("Invalid response format: $response")
                    } else {
                        parts[1]
                    }.trim()

                    // A JSON payload must contain "ip". Otherwise the text is taken as the address
                    // as it stands.
                    val ip = if (payload.startsWith("{")) {
                        JSONObject(payload).let { it.stringOrNull("ip") }
                            ?: return CommandResult.Error("Invalid response format: $response")
                    } else {
                        payload
                    }

                    when {
                        // This check runs before the format check, so device error text goes to
                        // deviceError instead of the generic "Invalid IP address format" message.
                        ip.contains("ERROR:", ignoreCase = true) -> ResponseEnvelopeParser.deviceError(response, ip)
                        !ip.matches(Regex("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")) -> {
                            CommandResult.Error("Invalid IP address format: $ip")
                        }

                        else -> CommandResult.Success(DeviceIp(ip))
                    }
                }
            }
        } catch (error: Exception) {
            CommandResult.Error("Failed to parse device IP response: ${error.message}")
        }
    }

    fun parseDeviceInfo(response: String): CommandResult<DeviceInfo> {
        return try {
            val parts = response.trim().split(" ", limit = 3)
            when {
                parts.size < 2 -> CommandResult.Error("Invalid response format: $response")
                parts[0] != "+SYSGIN" -> CommandResult.Error("Unexpected command prefix: ${parts[0]}")
                parts[1] != "OK" -> ResponseEnvelopeParser.commandFailed(response, parts[1])
                else -> {
                    CommandResult.Success(
                        parseDeviceInfoJson(parts.getOrNull(2) ?: return CommandResult.Error("Invalid response format: $response")).run {
                            DeviceInfo(
                                software = opt("sw")
                                    ?.takeIf { it != JSONObject.NULL }
                                    ?.toString()
                                    ?.takeIf { it.isNotBlank() }
                                    ?: throw IllegalArgumentException("Missing software version"),
                                serialNumber = opt("sn")
                                    ?.takeIf { it != JSONObject.NULL }
                                    ?.toString()
                                    ?.trim()
                                    ?.takeIf { it.isNotBlank() },
                                hardware = getString("hw")
                            )
                        }
                    )
                }
            }
        } catch (error: Exception) {
            CommandResult.Error("Failed to parse device info response: ${error.message}")
        }
    }

    private fun parseWifiStatusJson(payload: String): WifiStatus {
        // Throws on invalid JSON. Each caller wraps this call in its own catch. Keys the payload
        // lacks become null fields.
        val root = JSONObject(payload)
        return WifiStatus(
            ssid = root.stringOrNull("ssid", "SSID"),
            connected = root.booleanOrNull("connected"),
            ip = root.stringOrNull("ip"),
            rssi = root.intOrNull("rssi", "RSSI")
        )
    }

    // Falls back to quoting a bare "sw" value when the payload is not valid JSON.
    private fun parseDeviceInfoJson(payload: String): JSONObject {
        // The repair below runs only when this first parse throws. If the repaired text still
        // fails, that exception reaches parseDeviceInfo's catch.
        return try {
            JSONObject(payload)
        } catch (_: Throwable) {
            // Group 1 keeps the key and colon with their spacing. Group 2 is the bare token, which
            // ends at a quote, comma, brace or whitespace. For example, {"sw": v1.2, "hw":"A"}
            // becomes {"sw": "v1.2", "hw":"A"}.
            val repaired = unquotedSoftwareRegex.replace(payload) { matchResult ->
                val key = matchResult.groupValues[1]
                val value = matchResult.groupValues[2].trim()
                key + JSONObject.quote(value)
            }
            JSONObject(repaired)
        }
    }

    /**
     * The value group cannot begin with a quote, so a "sw" value that is already quoted never
     * matches and is left unchanged.
     */
    private val unquotedSoftwareRegex = Regex("(\"sw\"\\s*:\\s*)([^\",}\\s]+)")
}
