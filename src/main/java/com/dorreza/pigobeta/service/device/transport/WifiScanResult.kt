package com.dorreza.pigobeta.service.device.transport

/**
 * Both fields are required, and a scan entry lacking either fails parsing.
 */
data class WifiScanResult(
    val ssid: String,
    val rssi: Int,
    // The scan reply names no security; a network counts as secured unless said otherwise.
    val authMode: WifiAuthMode = WifiAuthMode.SECURED
)
