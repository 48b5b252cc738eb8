/*
 * Drives the Wi-Fi page of the main device screen against the simulated receiver. The tests toggle
 * the Wi-Fi test mode, read its status, join a scanned network, and edit the station credentials
 * and transmit power. openWifiPage launches the connected screen and switches tabs, checking that
 * the page replaces the device info panel. Scan depends on the test mode running, so the tests
 * that scan start the mode first.
 */
package com.dorreza.pigobeta.ui.main_device

import android.widget.EditText
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.ReceiverHarness
import com.dorreza.pigobeta.stubs.ReceiverModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WifiPageTest : ReceiverHarness() {
    private fun openWifiPage() {
        launchConnected()
        tap(R.id.main_device_nav_wifi)
        assertTrue(view(R.id.ll_main_device_wifi_page).isShown)
        assertFalse(view(R.id.cl_device_info).isShown)
    }

    @Test
    fun testModeTogglesAndUnlocksStatusAndScan() {
        openWifiPage()
        // Scan stays disabled until the Wi-Fi test mode is running.
        assertFalse(view(R.id.btn_wifi_page_scan).isEnabled)
        tap(R.id.btn_wifi_page_test_mode)
        settleUntil { text(R.id.btn_wifi_page_test_mode) == "DISABLE WIFI CONF" }
        assertEquals("wifi_sta_test", receiver.model.mode)
        assertEquals("wifi_sta_test", text(R.id.tv_wifi_page_mode))

        // A status refresh reports no connection and no IP. A later WFISTS notification then
        // updates the page without any request.
        tap(R.id.btn_wifi_page_refresh_status)
        settleUntil { text(R.id.tv_wifi_page_connection) == "disconnected" }
        assertEquals("not assigned", text(R.id.tv_wifi_page_ip))
        receiver.send("+WFISTS:{\"ssid\":\"office\",\"connected\":true,\"ip\":\"10.0.0.9\",\"rssi\":-67}")
        settleUntil { text(R.id.tv_wifi_page_connection) == "connected" }
        assertEquals("-67 dBm", text(R.id.tv_wifi_page_rssi))

        tap(R.id.btn_wifi_page_test_mode)
        settleUntil { text(R.id.btn_wifi_page_test_mode) == "START CONFIGURE WIFI" }
        assertEquals("default", receiver.model.mode)
    }

    @Test
    fun aScannedNetworkIsJoinedWithItsPassword() {
        openWifiPage()
        tap(R.id.btn_wifi_page_test_mode)
        settleUntil { view(R.id.btn_wifi_page_scan).isEnabled }
        tap(R.id.btn_wifi_page_scan)
        // The stub scan returns two networks, and tapping the second opens its password dialog.
        settleUntil { list(R.id.rv_wifi_page_scan).adapter!!.itemCount == 2 }
        assertFalse(view(R.id.tv_wifi_page_empty_scan).isShown)
        item(R.id.rv_wifi_page_scan, 1)
        assertEquals("office", text(R.id.tv_wifi_page_ssid))

        val password = viewsOf(dialogs().first().window!!.decorView, EditText::class.java).single()
        password.setText("short")
        tapText("Save")
        // A password under 8 characters is flagged on the field itself rather than in a toast.
        assertEquals("Minimum 8 characters", password.error)
        password.setText("office-pass")
        tapText("Save")
        settleUntil { text(R.id.tv_wifi_page_connection) == "connected" }
        assertEquals("office", receiver.model.wifiConnectedTo)
        // The join command carries the SSID and password as plain text in STX/ETX frames, while
        // the receiver's stored psk setting holds the password in Base64.
        assertTrue(receiver.model.commands.contains("AT+WFICON\u0002office\u0003,\u0002office-pass\u0003"))
        assertEquals(ReceiverModel.base64("office-pass"), receiver.model.settings.getString("wifi_sta_psk"))
    }

    @Test
    fun staCredentialsGoOutInBase64WithinTheirLengthLimits() {
        openWifiPage()
        tap(R.id.btn_wifi_page_sta_ssid)
        val input = viewsOf(dialogs().first().window!!.decorView, EditText::class.java).single()
        // 33 characters exceeds the 32-character SSID limit and only raises a toast.
        input.setText("x".repeat(33))
        tapText("Save")
        assertEquals("Enter up to 32 characters", ShadowToast.getTextOfLatestToast())
        input.setText("Café net")
        tapText("Save")
        tapText("Apply")
        settleUntil { text(R.id.tv_wifi_page_sta_ssid) == "Café net" }
        // The SSID is sent Base64-encoded in the equals form yet shown decoded, and the password
        // row shows a fixed mask.
        assertTrue(receiver.model.commands.contains("AT+WFISSS=\u0002${ReceiverModel.base64("Café net")}\u0003"))
        assertEquals("******", text(R.id.tv_wifi_page_sta_psk))

        tap(R.id.btn_wifi_page_power)
        tapText("High")
        tapText("Save")
        tapText("Apply")
        settleUntil { text(R.id.tv_wifi_page_power) == "High" }
        // Choosing High stores 72 in the receiver's wifi_power setting.
        assertEquals(72L, receiver.model.settings.getLong("wifi_power"))
    }
}
