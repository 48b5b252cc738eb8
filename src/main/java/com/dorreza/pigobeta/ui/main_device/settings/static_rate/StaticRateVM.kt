/*
 * Keeps the rate chosen in the static-rate dialog and turns each selection and each save into flow
 * emissions the dialog observes.
 */
package com.dorreza.pigobeta.ui.main_device.settings.static_rate

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import com.dorreza.pigobeta.service.common.createEventFlow
import com.dorreza.pigobeta.service.common.createStateFlow
import javax.inject.Inject

@HiltViewModel
class StaticRateVM @Inject constructor() : ViewModel() {

    val staticRateFlow = createStateFlow<Int>()
    val saveRateFlow = createEventFlow<Int>()

    /**
     * Last value passed to setup, starting at 1; save() emits this field rather than reading
     * staticRateFlow.
     */
    var staticRate = 1

    fun setup(staticRate: Int) {
        this.staticRate = staticRate
        staticRateFlow.tryEmit(staticRate)
    }

    fun save() {
        saveRateFlow.tryEmit(staticRate)
    }
}
