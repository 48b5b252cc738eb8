/*
 * Wraps a fixed Fragment as a no-argument function returning that same instance.
 */
package com.dorreza.pigobeta.ui.main_device

import androidx.fragment.app.Fragment

class FragmentProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
