package com.dorreza.pigobeta.service.device.transport

/**
 * Both fields are required, and a scan entry lacking either fails parsing.
 */
data class WifiScanResult(
    val ssid: String,
    val rssi: Int
)
