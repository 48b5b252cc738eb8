package com.dorreza.pigobeta.service.device.transport

/**
 * The device's address as reported by the NETGIP command.
 */
data class DeviceIp(val ip: String)
