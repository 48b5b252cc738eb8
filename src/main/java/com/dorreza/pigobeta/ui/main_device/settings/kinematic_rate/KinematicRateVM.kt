package com.dorreza.pigobeta.ui.main_device.settings.kinematic_rate

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import com.dorreza.pigobeta.service.common.createEventFlow
import com.dorreza.pigobeta.service.common.createStateFlow
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow

@HiltViewModel
class KinematicRateVM @Inject constructor(

) : ViewModel() {

  val staticRateFlow: MutableSharedFlow<Int> = createStateFlow()
  val saveRateFlow: MutableSharedFlow<Int> = createEventFlow()

  /**
   * Stays 1 until setup is called, so save() before setup() sends 1.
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
