/*
 * Wraps the dispatcher's cancelPendingForFirmware call as a function returning its Int.
 */
package com.dorreza.pigobeta.service.device.transport

internal class CancelPendingReference(
    private val receiver: BleCommandDispatcher,
) : () -> Int {
    override fun invoke(): Int = receiver.cancelPendingForFirmware()
}
