/*
 * Forwards each Wi-Fi status it collects into the view model's Wi-Fi status flow, wrapped as a
 * successful command result.
 */
package com.dorreza.pigobeta.ui.main_device

import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.service.device.transport.WifiStatus
import kotlinx.coroutines.flow.FlowCollector

internal class WifiStatusCollector(
    private val viewModel: MainDeviceVM,
) : FlowCollector<WifiStatus> {
    override suspend fun emit(value: WifiStatus) {
        viewModel.wifiStatusFlow.tryEmit(CommandResult.Success(value))
    }
}
