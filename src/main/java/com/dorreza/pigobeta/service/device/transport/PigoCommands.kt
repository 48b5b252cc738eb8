package com.dorreza.pigobeta.service.device.transport

/**
 * Values are milliseconds: 7 s default, 25 s Wi-Fi connect.
 */
const val DEFAULT_COMMAND_TIMEOUT_MS = 7_000L

const val MULTIPART_RESPONSE_TIMEOUT_MS = 200L

const val WIFI_CONNECT_TIMEOUT_MS = 25_000L
