/*
 * Drives a receive-configuration screen. scan asks the connected device for nearby Netcast
 * transmitters and publishes a loading state, then the result, on scanFlow. save starts radio
 * receive for a chosen MAC and publishes the outcome on saveFlow. Both run in viewModelScope, and
 * either one turns a null reply from the device manager into a "Device is not connected" error.
 */
package com.dorreza.pigobeta.ui.receive_configure

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorreza.pigobeta.service.common.createEventFlow
import com.dorreza.pigobeta.service.common.createStateFlow
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.service.device.transport.ModeResponse
import com.dorreza.pigobeta.service.device.transport.NetcastTransmitter
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ReceiveConfigureVM @Inject constructor(
    private val deviceContainer: DeviceContainer,
) : ViewModel() {

    val scanFlow: MutableSharedFlow<ScanUiState> = createStateFlow()
    val saveFlow: MutableSharedFlow<CommandResult<ModeResponse>> = createEventFlow()

    init {
        // Seeds an idle state (not loading, no result) so observers see a value before the first
        // scan.
        scanFlow.tryEmit(ScanUiState())
    }

    fun scan(): Job = viewModelScope.launch {
        // Each state replaces the whole object, so the loading state also clears any earlier
        // result.
        scanFlow.tryEmit(ScanUiState(isLoading = true))
        val result = deviceContainer.pigoManager.scanNetcastTransmitters()
            ?: CommandResult.Error("Device is not connected")
        scanFlow.tryEmit(ScanUiState(result = result))
    }

    fun save(mac: String): Job = viewModelScope.launch {
        val result =
            deviceContainer.pigoManager.startRadioReceive(mac) ?: CommandResult.Error("Device is not connected")
        saveFlow.tryEmit(result)
        // The mode is queried only after the save result has been emitted, and its return value is
        // not used here.
        deviceContainer.pigoManager.getMode()
    }

    data class ScanUiState(
        val isLoading: Boolean = false,
        val result: CommandResult<List<NetcastTransmitter>>? = null,
    )
}
