/*
 * Coroutine body that forwards one updater's states to the manager through FirmwareStateForwarder.
 * collectLatest cancels a forward that is still running when a newer state arrives.
 */
package com.dorreza.pigobeta.service.device.transport

import com.dorreza.pigobeta.service.device.firmware.BleFirmwareUpdater

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class FirmwareCollectorBlock(
    private val updater: BleFirmwareUpdater,
    private val manager: BleDeviceManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        updater.stateFlow.collectLatest(FirmwareStateForwarder(manager))
    }
}
