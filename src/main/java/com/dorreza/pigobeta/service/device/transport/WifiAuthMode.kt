package com.dorreza.pigobeta.service.device.transport

/**
 * Whether a scanned network asks for a password; the Wi-Fi connect dialog checks it.
 */
enum class WifiAuthMode {
    OPEN,
    SECURED
}
