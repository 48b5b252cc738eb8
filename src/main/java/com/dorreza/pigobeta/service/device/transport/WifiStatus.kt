/*
 * Wi-Fi state read from device replies. Null means the reply left that field out.
 */
package com.dorreza.pigobeta.service.device.transport

data class WifiStatus(
    val ssid: String? = null,
    val connected: Boolean? = null,
    val ip: String? = null,
    val rssi: Int? = null
)
