/*
 * Starts MainActivity under Robolectric with no receiver set up. It checks that navigation opens
 * on the scan screen and that the version label and the scan status text show their initial
 * values.
 */
package com.dorreza.pigobeta

import android.os.Looper
import android.widget.TextView
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsThroughHiltOnTheScanScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Running queued main-thread work first lets navigation and the first bindings finish
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.scanFragment, activity.findViewById<android.view.View>(R.id.fcv_main).findNavController().currentDestination?.id)
        assertEquals("PiGO Beta by ACME [0.0.9.3]", activity.findViewById<TextView>(R.id.tv_main_version).text.toString())
        assertEquals("Paused", activity.findViewById<TextView>(R.id.tv_scan_status).text.toString())
    }
}
