package com.dorreza.pigobeta.service.device.transport

/**
 * Is the accumulated response a complete, parseable reply for [spec]?
 * True when it carries a device error code, or when it matches the spec's
 * response prefix and response shape with a well formed payload.
 */
object CommandResponseCompleteness {
    fun isComplete(response: String, spec: CommandSpec<*>): Boolean {
        // A device error code ends the response.
        if (BleCommandParser.extractDeviceErrorCode(response) != null) return true

        // Limit 3 keeps spaces inside the payload, so "+X OK {"a": 1}" gives "+X", "OK" and the
        // whole object.
        val parts = response.trim().split(" ", limit = 3)
        // A prefix alone, or a different first token, is still incomplete.
        if (parts.size < 2 || parts[0] != spec.responsePrefix) return false

        return when (spec.responseShape) {
            ResponseShape.JSON_OBJECT  -> isJson(parts, '{')
            ResponseShape.JSON_ARRAY   -> isJson(parts, '[')
            ResponseShape.EXACT_OK_OR_JSON_OBJECT ->
                isExactOk(parts) || isJson(parts, '{')
            ResponseShape.IP_OR_JSON_OBJECT ->
                isIp(parts) || isJson(parts, '{')
        }
    }

    private fun isExactOk(parts: List<String>): Boolean {
        // Anything after OK makes this form incomplete.
        return parts.size == 2 && parts[1] == "OK"
    }

    private fun isJson(parts: List<String>, opening: Char): Boolean {
        if (parts.size < 3 || parts[1] != "OK") return false
        val payload = parts[2].trim()
        return payload.startsWith(opening) && BleCommandParser.isValidJson(payload)
    }

    private fun isIp(parts: List<String>): Boolean {
        if (parts.size != 2) return false
        val regex = Regex("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")
        return regex.matches(parts[1])
    }
}
