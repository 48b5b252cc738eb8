/*
 * Builds error text from a device error code and message. It prefers text from
 * KnownDeviceErrorTextResolver, then a non-blank message, then a generic fallback.
 */
package com.dorreza.pigobeta.service.device.transport

object DeviceErrorFormatter {
    fun knownMessage(error: CommandResult.Error): String? =
        knownMessage(error.errorCode)

    fun knownMessage(errorCode: String?): String? =
        KnownDeviceErrorTextResolver.resolve(errorCode)

    fun format(error: CommandResult.Error): String =
        format(error.message, error.errorCode)

    fun format(message: String?, errorCode: String?): String {
        KnownDeviceErrorTextResolver.resolve(errorCode)?.let { return it }

        message?.takeIf { it.isNotBlank() }?.let { return it }

        // For example, code "E5" with a blank message and no known text gives "error: E5".
        return if (errorCode != null) "error: $errorCode" else "error"
    }
}
