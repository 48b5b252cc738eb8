/*
 * Contract that turns a possibly null device error code into display text or null.
 */
package com.dorreza.pigobeta.service.device.transport

fun interface DeviceErrorTextResolver {
    fun resolve(errorCode: String?): String?
}
