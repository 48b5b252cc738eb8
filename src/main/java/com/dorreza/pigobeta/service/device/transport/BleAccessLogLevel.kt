/*
 * Severity levels that BleAccessController attaches to its logger calls.
 */
package com.dorreza.pigobeta.service.device.transport

enum class BleAccessLogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
