/*
 * Tests the scan screen. When the permissions are denied, it must show the reason and "Paused".
 * When they are granted, it must list the receiver, keep scanning after refresh, and connect on a
 * tap, which opens the device page with the receiver's info line.
 */
package com.dorreza.pigobeta.ui.scan

import android.content.pm.PackageManager
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.ReceiverHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanTest : ReceiverHarness() {
    @Test
    fun deniedPermissionShowsWhyNoScanRuns() {
        launch(granted = false)
        val request = shadowOf(activity).lastRequestedPermission!!
        // Each requested permission is answered as denied, straight through the activity's
        // callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        settle()
        assertTrue(visibleTexts().contains(app.getString(R.string.permission_required_for_scan)))
        assertEquals("Paused", text(R.id.tv_scan_status))
    }

    @Test
    fun scanListsTheReceiverAndATapConnectsToIt() {
        launch()
        settleUntil { list(R.id.rv_scan).adapter!!.itemCount == 1 }
        assertEquals("Scanning", text(R.id.tv_scan_status))
        assertEquals("1 device", text(R.id.tv_scan_count))
        // One row with the name, MAC and RSSI, in that order.
        assertEquals(listOf("PiGO_LP 0123", "C0:FF:EE:00:01:23", "-58"), visibleTexts(list(R.id.rv_scan)))

        tap(R.id.btn_scan_refresh)
        assertEquals("Scanning", text(R.id.tv_scan_status))

        item(R.id.rv_scan, 0)
        settleUntil { destination() == R.id.mainDeviceFragment && text(R.id.tv_main_device_info).isNotEmpty() }
        settleUntil { text(R.id.tv_main_device_info) == "PiGO_LP rev2, FW: 1.9.30, SN: PG000123" }
    }
}
