/*
 * Relays attitude readings from the device manager into attitudeFlow for the screen. The source
 * flow is fetched once, at construction. When it is null, nothing is collected and attitudeFlow
 * gets no values.
 */
package com.dorreza.pigobeta.ui.pimu_test

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import com.dorreza.pigobeta.service.common.createStateFlow
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.transport.PimuAttitude
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class PimuTestVM @Inject constructor(
    private val deviceContainer: DeviceContainer
) : ViewModel() {

    val attitudeFlow: MutableSharedFlow<PimuAttitude> = createStateFlow()

    init {
        // Forward the device's attitude updates, if it provides any
        deviceContainer.pigoManager.getPimuAttitudeFlow()?.let { flow ->
            viewModelScope.launch {
                // collectLatest cancels an emit that is still suspended when a newer reading
                // arrives. The collecting job ends when viewModelScope is cancelled.
                flow.collectLatest { attitudeFlow.emit(it) }
            }
        }
    }
}
