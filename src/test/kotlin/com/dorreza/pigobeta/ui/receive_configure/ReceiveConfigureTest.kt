/*
 * Tests the receive-configure screen, which is reached from the device page after a radio-receive
 * start. Saving a scanned transmitter must give its MAC to the receiver and return to a page that
 * shows the new mode. Cancelling must give nothing.
 */
package com.dorreza.pigobeta.ui.receive_configure

import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.ReceiverHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceiveConfigureTest : ReceiverHarness() {
    private fun openReceiveConfigure() {
        launchConnected()
        tap(R.id.btn_main_device_start_radio_receive)
        settleUntil { view(R.id.btn_main_device_configure_receive).isShown }
        tap(R.id.btn_main_device_configure_receive)
        settleUntil { destination() == R.id.receiveConfigureFragment }
    }

    @Test
    fun aChosenTransmitterIsSavedAndTheModeReadAgain() {
        openReceiveConfigure()
        // Save stays disabled until a transmitter is picked.
        assertFalse(view(R.id.btn_receive_configure_save).isEnabled)

        tap(R.id.btn_receive_configure_scan)
        settleUntil { list(R.id.rv_receive_configure_transmitters).adapter!!.itemCount == 2 }
        item(R.id.rv_receive_configure_transmitters, 1)
        assertTrue(view(R.id.btn_receive_configure_save).isEnabled)

        // The mode is reset first, so the final wait passes only if the save's start command sets
        // ntrip_sta_lr again.
        receiver.model.mode = "default"
        tap(R.id.btn_receive_configure_save)
        settleUntil { destination() == R.id.mainDeviceFragment }
        assertEquals("AA:BB:CC:00:00:02", receiver.model.receiveFrom)
        settleUntil { text(R.id.tv_main_device_mode) == "ntrip_sta_lr" }
    }

    @Test
    fun cancelLeavesWithoutSaving() {
        openReceiveConfigure()
        tap(R.id.btn_receive_configure_cancel)
        settleUntil { destination() == R.id.mainDeviceFragment }
        assertEquals(null, receiver.model.receiveFrom)
    }
}
