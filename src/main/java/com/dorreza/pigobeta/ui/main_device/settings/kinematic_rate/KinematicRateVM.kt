/*
 * Holds the rate chosen in the dialog. setup stores a value and emits it on kinematicRateFlow for
 * display, and save emits the stored value on saveRateFlow.
 */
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

  val kinematicRateFlow: MutableSharedFlow<Int> = createStateFlow()
  val saveRateFlow: MutableSharedFlow<Int> = createEventFlow()

  /**
   * Stays 1 until setup is called; save always sends the value from the most recent setup.
   */
  var kinematicRate = 1

  fun setup(kinematicRate: Int) {
    this.kinematicRate = kinematicRate
    kinematicRateFlow.tryEmit(kinematicRate)
  }

  fun save() {
    saveRateFlow.tryEmit(kinematicRate)
  }

}
