/*
 * Offers BLE device scanning and connecting to the scan screen by passing each call to the
 * container's PigoManager. Its flows are the manager's own flows, not copies, so the UI collects
 * device lists, connection events and scanner state straight from the manager. When the container
 * has no manager, every flow is null and every call does nothing.
 */
package com.dorreza.pigobeta.ui.scan

import android.app.Application
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.PigoManager
import com.dorreza.pigobeta.service.device.models.PigoDevice
import com.dorreza.pigobeta.service.device.transport.AbstractDevice
import com.dorreza.pigobeta.service.device.transport.AbstractDeviceManager
import com.dorreza.pigobeta.service.device.transport.DeviceType
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ScanVM @Inject constructor(
    private val application: Application,
    private val deviceContainer: DeviceContainer
) :
    ViewModel() {
    /**
     * Read once, at construction, so a manager set on the container later is not picked up.
     */
    private var neboManager: PigoManager? = deviceContainer.pigoManager

    var deviceFlow: MutableSharedFlow<List<AbstractDevice>>? =
        neboManager?.deviceFlow
    var connectionFlow: MutableSharedFlow<PigoDevice>? = neboManager?.getConnectionFlow()
    var scannerFlow: MutableSharedFlow<AbstractDeviceManager.ScannerState>? =
        neboManager?.scannerFlow

    /**
     * BLE mode is set here, before the UI can start any scan.
     */
    init {
        neboManager?.setMode(DeviceType.BLE)
    }

    fun startScan() = neboManager?.startScan()
    fun stopScan() = neboManager?.stopScan()
    /**
     * Always stops, then starts again, in that order.
     */
    fun restartScan() {
        stopScan()
        startScan()
    }

    /**
     * Runs in viewModelScope, so it is cancelled when this ViewModel is cleared; init and
     * stopScan finish before connect is called.
     */
    fun connect(device: AbstractDevice): Job =
        viewModelScope.launch {
            neboManager?.init()
            stopScan()
            neboManager?.connect(device)
        }
}
