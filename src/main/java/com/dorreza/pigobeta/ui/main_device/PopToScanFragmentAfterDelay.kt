/*
 * Suspends for 150 ms, then pops the back stack down to scanFragment while keeping scanFragment
 * itself.
 */
package com.dorreza.pigobeta.ui.main_device

import androidx.navigation.fragment.findNavController
import com.dorreza.pigobeta.R
import kotlinx.coroutines.delay

internal suspend fun MainDeviceFragment.popToScanFragmentAfterDelay() {
    delay(150)
    findNavController().popBackStack(R.id.scanFragment, false)
}
