/*
 * Only success is required; the other four fields default to null when not supplied.
 */
package com.dorreza.pigobeta.service.device.transport

data class WifiConnectResult(
    val success: Boolean,
    val ssid: String? = null,
    val connected: Boolean? = null,
    val ip: String? = null,
    val rssi: Int? = null
)
