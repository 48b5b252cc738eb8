/*
 * Turns text replies shaped as prefix, status and optional body into CommandResult values, and
 * holds no state. parseOk and parseOkJson split the reply, check the prefix and require the status
 * OK. Any other status goes to commandFailed, which calls deviceError only when "ERROR:" appears
 * in the status or the reply.
 */
package com.dorreza.pigobeta.service.device.transport

import org.json.JSONArray
import org.json.JSONObject

object ResponseEnvelopeParser {

    fun isValidJson(value: String): Boolean {
        // The org.json constructors throw on bad input, so text counts as valid if it parses as
        // either an array or an object.
        return runCatching { JSONArray(value) }.isSuccess ||
                runCatching { JSONObject(value) }.isSuccess
    }

    fun extractDeviceErrorCode(text: String): String? {
        // Case-insensitively captures the run of non-space characters after "ERROR:". For example,
        // "ERROR:<12>" gives "12", while "ERROR:<>" strips down to empty and gives null.
        val regex = Regex("""ERROR:([^\s]+)""", RegexOption.IGNORE_CASE)
        return regex.find(text)
            ?.groupValues
            ?.getOrNull(1)
            ?.trim()
            ?.removeSurrounding("<", ">")
            ?.ifEmpty { null }
    }

    fun deviceError(response: String, status: String): CommandResult.Error {
        val code = extractDeviceErrorCode(status)
            ?: extractDeviceErrorCode(response)
            ?: status.substringAfter(":", status).trim().removeSurrounding("<", ">")

        return CommandResult.Error("error: $code", code)
    }

    fun commandFailed(response: String, status: String): CommandResult.Error {
        return if (status.contains("ERROR:", ignoreCase = true) ||
            response.contains("ERROR:", ignoreCase = true)
        ) {
            deviceError(response, status)
        } else {
            CommandResult.Error("Command failed with status: $status")
        }
    }

    fun <T> parseOk(
        response: String,
        expectedPrefix: String,
        onOk: () -> T
    ): CommandResult<T> {
        val parts = split(response, expectedPrefix)
            ?: return CommandResult.Error("Invalid response format: $response")

        // The match is exact and case-sensitive, so "ok" is treated as a failure.
        return if (parts[1] == "OK") {
            CommandResult.Success(onOk())
        } else {
            commandFailed(response, parts[1])
        }
    }

    fun <T> parseOkJson(
        response: String,
        expectedPrefix: String,
        onOk: (String) -> T
    ): CommandResult<T> {
        val parts = split(response, expectedPrefix)
            ?: return CommandResult.Error("Invalid response format: $response")

        if (parts[1] != "OK") {
            return commandFailed(response, parts[1])
        }

        // Because the split stops at three pieces, the body keeps any spaces inside it.
        val body = parts.getOrNull(2)
            ?: return CommandResult.Error("Invalid response format: $response")

        return try {
            CommandResult.Success(onOk(body))
        } catch (_: Exception) {
            CommandResult.Error("Invalid response format: $response")
        }
    }

    private fun split(response: String, expectedPrefix: String): List<String>? {
        // Splits on single spaces, so "GET OK {\"a\": 1}" gives ["GET", "OK", "{\"a\": 1}"], while
        // a doubled space makes the status piece empty.
        val parts = response.trim().split(" ", limit = 3)
        if (parts.size < 2 || parts[0] != expectedPrefix) return null
        return parts
    }
}
