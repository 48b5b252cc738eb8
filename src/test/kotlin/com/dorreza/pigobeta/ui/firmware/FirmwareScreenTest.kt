/*
 * Drives the firmware screen end to end against the simulated receiver from ReceiverHarness and
 * the FirmwareServer stub. The tests open the screen, download the catalogue and package, and send
 * the update over EMODEM or, on the recovery build, through the Nordic DFU service. Every test
 * starts with openFirmware, which waits for the main screen's update badge before opening the
 * firmware screen. One test calls FirmwareVM directly to show that repeated load and download
 * calls each make one request, and another shows that the beta channel needs a confirmation first.
 */
package com.dorreza.pigobeta.ui.firmware

import android.content.Context
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.ReceiverHarness
import androidx.lifecycle.ViewModelProvider
import com.dorreza.pigobeta.service.device.firmware.PigoDfuService
import com.dorreza.pigobeta.stubs.FirmwareServer
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FirmwareScreenTest : ReceiverHarness() {
    private fun openFirmware() {
        launchConnected()
        settleUntil { view(R.id.tv_main_device_firmware_update_badge).isShown }
        tap(R.id.btn_main_device_firmware)
        // The name field shows 'Firmware' until the catalogue entry loads, so waiting for any
        // other text waits for the data.
        settleUntil { destination() == R.id.firmwareFragment && text(R.id.tv_firmware_name) != "Firmware" }
    }

    @Test
    fun theCatalogueIsDownloadedAndSentToTheReceiverOverEmodem() {
        openFirmware()
        assertEquals("1.9.30", text(R.id.tv_firmware_current_version))
        assertEquals("PG000123", text(R.id.tv_firmware_serial_number))
        assertEquals("1.9.31", text(R.id.tv_firmware_name))
        assertTrue(view(R.id.tv_firmware_badge).isShown)
        // Update stays disabled until the package has been downloaded.
        assertFalse(view(R.id.btn_firmware_update).isEnabled)

        tap(R.id.btn_firmware_download)
        settleUntil { view(R.id.btn_firmware_update).isEnabled }
        // The package is stored under the app's files directory by target, and it must match the
        // stub file byte for byte.
        val stored = File(app.filesDir, "firmware/pigo_lp/pigo_lp_1.9.31.bin")
        assertArrayEquals(File(System.getProperty("basedir"), "stubs/firmware/pigo/pigo_lp_1.9.31.bin").readBytes(), stored.readBytes())

        // Slow update is ticked before the transfer starts. The back button is locked while it
        // runs, and the app ends on the scan screen once the transfer finishes.
        tap(R.id.cb_firmware_slow_update)
        tap(R.id.btn_firmware_update)
        assertFalse(view(R.id.btn_firmware_back).isEnabled)
        // The long timeout covers the whole transfer to the simulated receiver.
        settleUntil(20_000) { destination() == R.id.scanFragment }
        assertTrue(receiver.model.updateRequested)
        assertEquals("pigo_lp_1.9.31.bin", receiver.emodem.fileName)
        assertArrayEquals(stored.readBytes(), receiver.emodem.receivedBytes())
    }

    @Test
    fun aSecondCallBeforeTheFirstRunsFetchesNothingTwice() {
        // Only the increase in each count is checked, so requests made before this point are
        // ignored.
        val requests = FirmwareServer.start().requests
        fun fetches(name: String) = requests.count { it.endsWith(name) }
        openFirmware()
        // The view model is taken from the visible child fragment of the main container, so these
        // calls reach the instance the screen itself uses.
        val screen = activity.supportFragmentManager.findFragmentById(R.id.fcv_main)!!.childFragmentManager.fragments.first()
        val firmwareVM = ViewModelProvider(screen)[FirmwareVM::class.java]
        val catalogues = fetches("updates.json")
        // The two calls run back to back, and the 500 ms settle below gives a late duplicate
        // request time to be counted.
        firmwareVM.loadFirmware()
        firmwareVM.loadFirmware()
        settleUntil { fetches("updates.json") > catalogues && view(R.id.btn_firmware_download).isEnabled }
        settle(500)
        assertEquals(catalogues + 1, fetches("updates.json"))

        val packages = fetches("pigo_lp_1.9.31.bin")
        firmwareVM.downloadFirmware()
        // The same duplicate check applies to the package download.
        firmwareVM.downloadFirmware()
        settleUntil { view(R.id.btn_firmware_update).isEnabled }
        settle(500)
        assertEquals(packages + 1, fetches("pigo_lp_1.9.31.bin"))
    }

    @Test
    fun theBetaChannelNeedsConfirmation() {
        openFirmware()
        tap(R.id.cb_firmware_beta_update)
        // The box stays unchecked until the confirmation dialog is answered with OK. The choice is
        // then saved in shared preferences, and the screen shows the beta catalogue entry.
        assertFalse((view(R.id.cb_firmware_beta_update) as android.widget.CheckBox).isChecked)
        tapText("OK")
        settleUntil { text(R.id.tv_firmware_name) == "1.9.40" }
        assertEquals("Beta firmware: new radio link", text(R.id.tv_firmware_description))
        assertTrue(app.getSharedPreferences("firmware_update_preferences", Context.MODE_PRIVATE)
            .getBoolean("beta_firmware_enabled", false))
    }

    @Test
    fun aReceiverOnTheRecoveryBuildGetsTheNordicPackage() {
        // Software 1.9.23 routes to the recovery channel, whose catalogue offers 1.9.30 as a zip
        // for Nordic DFU.
        receiver.model.software = "1.9.23"
        openFirmware()
        assertEquals("1.9.30", text(R.id.tv_firmware_name))
        tap(R.id.btn_firmware_download)
        settleUntil { view(R.id.btn_firmware_update).isEnabled }
        tap(R.id.btn_firmware_update)
        // The app starts PigoDfuService with the receiver's address and the stored zip path, and
        // the test reads that intent from the started-service queue.
        settleUntil { shadowOf(app).peekNextStartedService() != null }
        val dfu = shadowOf(app).nextStartedService
        assertEquals(PigoDfuService::class.java.name, dfu.component!!.className)
        assertEquals(receiver.address, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        assertTrue(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)!!.endsWith("firmware/pigo_lp/recovery/pigo_lp_recovery.zip"))

        // The phone runs the service that the app started: the Nordic library updates the receiver.
        Robolectric.buildService(PigoDfuService::class.java, dfu).create().startCommand(0, 1)
        // Records each new progress text shown on the firmware screen, dropping repeats, until
        // navigation returns to scan. At least two distinct values ending at 100% show that
        // progress was reported along the way.
        val shown = mutableListOf<String>()
        settleUntil(30_000) {
            if (destination() == R.id.firmwareFragment && view(R.id.tv_firmware_transfer_progress).isShown) {
                text(R.id.tv_firmware_transfer_progress).takeIf { it != shown.lastOrNull() }?.let(shown::add)
            }
            destination() == R.id.scanFragment
        }
        assertTrue(shown.toString(), shown.size > 1 && shown.last() == "Передача 100%")
        // The receiver must end up with exactly the image and init packet from the unpacked
        // recovery package.
        val recovery = File(System.getProperty("basedir"), "stubs/firmware/pigo/recovery/pigo_lp_recovery")
        assertArrayEquals(File(recovery, "pigo_lp.bin").readBytes(), receiver.dfu.image())
        assertArrayEquals(File(recovery, "pigo_lp.dat").readBytes(), receiver.dfu.initPacket())
    }
}
