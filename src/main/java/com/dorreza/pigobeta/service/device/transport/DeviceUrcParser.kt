/*
 * Recognises device notifications of the form PREFIX:{json} and turns the known ones into typed
 * values. prefix() only classifies a line, while each parse method checks its own prefix, splits
 * at the first colon and reads the payload through the JSON reader helpers. Every parser runs
 * inside runCatching, so a wrong prefix, malformed JSON or a badly typed field yields null instead
 * of an exception.
 */
package com.dorreza.pigobeta.service.device.transport

import org.json.JSONObject

internal object DeviceUrcParser {
    /**
     * prefix() matches one of these only when a colon follows it directly, so "+USTATS :" or
     * "+USTATSX:" is not recognised.
     */
    private val commandlessPrefixes = listOf(
        "+USTATS",
        "+UPDSTS",
        "+WFISTS",
        "+NTPSTS",
        "+NSTSTS",
        "+NSRSTS",
        "+NALSTS",
        "+NSLSTS",
        "+SRSTTS",
        "+KRSTTS",
        "+PALERT",
        "+IMUTST"
    )
    /**
     * Only these prefixes are accepted by parseStatus; +UPDSTS, +WFISTS, +PALERT and +IMUTST give
     * null there.
     */
    private val statusPrefixes = setOf(
        "+USTATS",
        "+NTPSTS",
        "+NSTSTS",
        "+NSRSTS",
        "+NALSTS",
        "+NSLSTS",
        "+SRSTTS",
        "+KRSTTS"
    )

    fun prefix(response: String): String? {
        val normalized = response.trimStart()
        return commandlessPrefixes.firstOrNull { normalized.startsWith("$it:") }
    }

    fun parseStatus(notification: String): UStats? {
        return runCatching {
            // limit = 2 keeps any colons inside the JSON, so "+USTATS: {\"ip\":\"a:b\"}" splits
            // into the prefix and the whole object.
            val parts = notification.trim().split(":", limit = 2)
            if (parts.size < 2) return null
            val prefix = parts[0].trim()
            if (!statusPrefixes.contains(prefix)) return null
            val json = JSONObject(parts[1].trim())
            // Missing text fields become empty strings and a missing sol or fs becomes 0;
            // hasFileSize separates a reported {"fs":0} from an absent or JSON-null fs, while
            // hasRssi only tests that the key exists.
            UStats(
                prefix = prefix,
                sats = json.stringOrNull("sats").orEmpty(),
                sol = json.intOrNull("sol") ?: 0,
                ltm = json.stringOrNull("ltm").orEmpty(),
                time = json.stringOrNull("time").orEmpty(),
                tmc = json.longOrNull("tmc"),
                ts = json.intOrNull("ts"),
                fs = json.longOrNull("fs") ?: 0L,
                hasFileSize = json.presentKeyOrNull("fs") != null,
                fileName = json.stringOrNull("fn"),
                clients = json.intOrNull("clients"),
                txBps = json.longOrNull("tx_bps"),
                rxBps = json.longOrNull("rx_bps"),
                ip = json.stringOrNull("ip"),
                rssi = json.intOrNull("rssi"),
                hasRssi = json.has("rssi")
            )
        }.getOrNull()
    }

    fun parsePimuAttitude(notification: String): PimuAttitude? {
        return runCatching {
            val json = payload(notification, "+IMUTST") ?: return null
            // getDouble throws when any angle is missing or not numeric, so the whole result
            // becomes null.
            PimuAttitude(
                roll = json.getDouble("roll_rad"),
                pitch = json.getDouble("pitch_rad"),
                yaw = json.getDouble("yaw_rad")
            )
        }.getOrNull()
    }

    fun parseUpdateStatus(notification: String): UpdateStatusUrc? {
        return runCatching {
            val json = payload(notification, "+UPDSTS") ?: return null
            // ok stays null when the payload lacks it, while step and pct default to empty and 0.
            UpdateStatusUrc(
                step = json.stringOrNull("step").orEmpty(),
                pct = json.intOrNull("pct") ?: 0,
                ok = json.booleanOrNull("ok")
            )
        }.getOrNull()
    }

    fun parsePersistentAlert(notification: String): UStats? {
        return runCatching {
            val json = payload(notification, "+PALERT") ?: return null
            val error = json.longOrNull("err") ?: return null
            UStats(
                prefix = "+PALERT",
                persistentError = error
            )
        }.getOrNull()
    }

    private fun payload(notification: String, expectedPrefix: String): JSONObject? {
        val parts = notification.trim().split(":", limit = 2)
        if (parts.size < 2 || parts[0].trim() != expectedPrefix) return null
        return JSONObject(parts[1].trim())
    }
}
