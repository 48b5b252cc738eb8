/*
 * Describes one transmitter by its name, signal strength (RSSI) and MAC address.
 */
package com.dorreza.pigobeta.service.device.transport

data class NetcastTransmitter(
    val name: String,
    val rssi: Int,
    val mac: String,
)
