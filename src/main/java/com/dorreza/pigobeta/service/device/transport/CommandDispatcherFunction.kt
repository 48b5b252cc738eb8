/*
 * Exposes BleGattWriter.writeNormal as a suspend function of ByteArray that passes the bytes
 * straight through.
 */
package com.dorreza.pigobeta.service.device.transport

internal class CommandDispatcherFunction(
    private val receiver: BleGattWriter,
) : suspend (ByteArray) -> Unit {
    override suspend fun invoke(bytes: ByteArray) {
        receiver.writeNormal(bytes)
    }
}
