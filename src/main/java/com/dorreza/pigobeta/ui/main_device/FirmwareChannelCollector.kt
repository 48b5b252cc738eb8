/*
 * Each time a channel is emitted, re-runs the firmware update check with the last known device
 * info; the emitted value is ignored, and nothing runs while there is no device info.
 */
package com.dorreza.pigobeta.ui.main_device

import com.dorreza.pigobeta.ui.firmware.FirmwareChannel
import kotlinx.coroutines.flow.FlowCollector

internal class FirmwareChannelCollector(
    private val viewModel: MainDeviceVM,
) : FlowCollector<FirmwareChannel> {
    override suspend fun emit(value: FirmwareChannel) {
        viewModel.lastDeviceInfo?.let { viewModel.checkFirmwareUpdate(it) }
    }
}
