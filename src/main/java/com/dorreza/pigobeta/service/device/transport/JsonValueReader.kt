/*
 * Lenient typed readers for JSONObject that take several candidate keys and use the first one
 * present with a non-null value. An absent or JSON-null field gives null, while a present field of
 * the wrong type throws IllegalArgumentException, which the runCatching in DeviceUrcParser turns
 * into a null result.
 */
package com.dorreza.pigobeta.service.device.transport

import org.json.JSONObject

internal fun JSONObject.intOrNull(vararg keys: String): Int? {
    val key = presentKeyOrNull(*keys) ?: return null
    // Numbers are truncated, so 3.9 reads as 3, and numeric strings such as "42" are parsed.
    return when (val value = get(key)) {
        is Number -> value.toInt()
        is String -> value.toIntOrNull() ?: throw IllegalArgumentException("Invalid int value for $key")
        else -> throw IllegalArgumentException("Invalid int value for $key")
    }
}

internal fun JSONObject.longOrNull(vararg keys: String): Long? {
    val key = presentKeyOrNull(*keys) ?: return null
    return when (val value = get(key)) {
        is Number -> value.toLong()
        is String -> value.toLongOrNull() ?: throw IllegalArgumentException("Invalid long value for $key")
        else -> throw IllegalArgumentException("Invalid long value for $key")
    }
}

internal fun JSONObject.doubleOrNull(vararg keys: String): Double? {
    val key = presentKeyOrNull(*keys) ?: return null
    return when (val value = get(key)) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid double value for $key")
        else -> throw IllegalArgumentException("Invalid double value for $key")
    }
}

internal fun JSONObject.stringOrNull(vararg keys: String): String? {
    val key = presentKeyOrNull(*keys) ?: return null
    // Any value is converted with toString, so the number 5 reads as "5".
    return get(key).toString()
}

internal fun JSONObject.booleanOrNull(vararg keys: String): Boolean? {
    val key = presentKeyOrNull(*keys) ?: return null
    // A non-zero number counts as true, and the strings true, 1, false and 0 are accepted in any
    // letter case.
    return when (val value = get(key)) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> when (value.lowercase()) {
            "true", "1" -> true
            "false", "0" -> false
            else -> throw IllegalArgumentException("Invalid boolean value for $key")
        }
        else -> throw IllegalArgumentException("Invalid boolean value for $key")
    }
}

internal fun JSONObject.base64OrPlainStringOrNull(vararg keys: String): String? {
    return stringOrNull(*keys)?.let(Base64SettingCodec::decodeIfPossible)
}

internal fun JSONObject.presentKeyOrNull(vararg keys: String): String? {
    // Key order sets priority: with keys a and b, b is used only when a is absent or JSON null.
    return keys.firstOrNull { key -> has(key) && !isNull(key) }
}
