/*
 * Holds the device's current mode name, read from the reply's "mode" field.
 */
package com.dorreza.pigobeta.service.device.transport

data class ModeState(
    val mode: String,
)
