package com.dorreza.pigobeta.service.device.transport

/**
 * Device hardware, software and serial number information.
 */
data class DeviceInfo(
    val hardware: String,
    val software: String,
    val serialNumber: String? = null
)
