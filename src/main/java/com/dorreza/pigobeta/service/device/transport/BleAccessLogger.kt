/*
 * Functional interface, so a lambda can receive each leveled access message.
 */
package com.dorreza.pigobeta.service.device.transport

fun interface BleAccessLogger {
    fun log(level: BleAccessLogLevel, message: String)
}
