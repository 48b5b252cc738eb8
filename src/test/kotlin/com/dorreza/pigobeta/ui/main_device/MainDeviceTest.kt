/*
 * Drives the main device screen against the simulated receiver in ReceiverHarness. It covers
 * starting and stopping modes, editing settings through option, rate, numeric and volume dialogs,
 * reacting to status and alert notifications, and showing device errors. Each test calls
 * launchConnected first, then acts with tap and tapText and waits with settleUntil, because
 * commands and replies cross the simulated link asynchronously. Assertions read both the UI and
 * receiver.model, which holds the receiver's mode, settings and command log, so each test checks
 * both directions: that an action reached the device and that the device's answer reached the
 * screen.
 */
package com.dorreza.pigobeta.ui.main_device

import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.ReceiverHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainDeviceTest : ReceiverHarness() {
    @Test
    fun aStartedModeTurnsItsButtonIntoDisableAndLocksTheOthers() {
        launchConnected()
        // Starting a mode relabels its button DISABLE and disables the other start buttons.
        // Tapping it again returns the receiver to default and unlocks them.
        tap(R.id.btn_main_device_kinematic_start)
        settleUntil { text(R.id.btn_main_device_kinematic_start) == "DISABLE" }
        assertEquals("kinematic", receiver.model.mode)
        assertEquals("kinematic", text(R.id.tv_main_device_mode))
        assertFalse(view(R.id.btn_main_device_static_start).isEnabled)
        assertTrue(visibleTexts().contains("Command accepted!"))
        // The status line then follows the running mode's notifications, labelled KRSTTS here.
        settleUntil { text(R.id.tv_main_device_sats).startsWith("KRSTTS, Sats: ") }

        tap(R.id.btn_main_device_kinematic_start)
        settleUntil { text(R.id.btn_main_device_kinematic_start) == "START KINEMATIC" }
        assertEquals("default", receiver.model.mode)
        assertTrue(view(R.id.btn_main_device_static_start).isEnabled)
    }

    @Test
    fun ntripRemoteShowsTheCasterItReachesAndRadioReceiveOffersItsConfiguration() {
        launchConnected()
        tap(R.id.btn_main_device_start_ntrip_remote)
        // While NTRIP remote runs, the mode status shows the caster as host:port/mountpoint.
        settleUntil { text(R.id.tv_main_device_mode_status) == "caster.local:2101/PIGO01" }
        tap(R.id.btn_main_device_start_ntrip_remote)
        settleUntil { receiver.model.mode == "default" && view(R.id.btn_main_device_start_radio_receive).isEnabled }
        // The configure button for radio receive appears only once that mode is running.
        assertFalse(view(R.id.btn_main_device_configure_receive).isShown)
        tap(R.id.btn_main_device_start_radio_receive)
        settleUntil { view(R.id.btn_main_device_configure_receive).isShown }
    }

    @Test
    fun anOptionEditorSendsItsCodeAfterConfirmationAndShowsTheNewValue() {
        launchConnected()
        tap(R.id.btn_device_rtcm_format)
        // Editing goes option, Save, then an Apply confirmation, and the value changes only after
        // Apply.
        tapText("MSM5")
        tapText("Save")
        assertTrue(visibleTexts(dialogs().first().window!!.decorView).contains("Apply RTCM format setting?"))
        tapText("Apply")
        settleUntil { text(R.id.tv_main_device_rtcm_format) == "MSM5" }
        assertEquals("MSM5", receiver.model.settings.getString("rtcm_version"))

        tap(R.id.btn_device_serial_function)
        tapText("Off")
        tapText("Save")
        tapText("Apply")
        // Setting the serial port to Off hides the NMEA interface row.
        settleUntil { !view(R.id.ll_main_device_nmea_interface).isShown }
        assertEquals("NONE", receiver.model.settings.getString("serial_port_function"))

        // After a change all settings are read again: a key the app doesn't know raises a warning.
        receiver.model.settings.put("brand_new_key", 1)
        tap(R.id.btn_device_silent_mode)
        tapText("ON")
        tapText("Save")
        tapText("Apply")
        settleUntil { text(R.id.tv_main_device_silent_mode) == "ON" }
        assertTrue(receiver.model.settings.getBoolean("silent"))
        settleUntil { dialogs().isNotEmpty() }
    }

    @Test
    fun aRateDialogSavesTheCheckedRate() {
        launchConnected()
        tap(R.id.btn_device_static_rate)
        // The static-rate dialog opens with its first option checked. Row 50 is stored as 50 and
        // shown as '5 sec', so the stored value counts tenths of a second.
        assertTrue((view(R.id.rb_static_rate1) as android.widget.RadioButton).isChecked)
        tap(R.id.ll_static_rate50)
        tap(R.id.btn_static_rate_save)
        settleUntil { text(R.id.tv_main_device_static_rate) == "5 sec" }
        assertEquals(50, receiver.model.settings.getInt("static_rate"))

        // The kinematic rate reuses the static-rate dialog's row and button ids, and row 10 shows
        // as '10 Hz'.
        tap(R.id.btn_device_kinematic_rate)
        tap(R.id.ll_static_rate10)
        tap(R.id.btn_static_rate_save)
        settleUntil { text(R.id.tv_main_device_kinematic_rate) == "10 Hz" }

        // The RTCM rate has its own dialog and save button.
        tap(R.id.btn_device_rtcm_rate)
        tap(R.id.ll_rtcm_rate4)
        tap(R.id.btn_rtcm_rate_save)
        settleUntil { text(R.id.tv_main_device_rtcm_rate) == "4 Sec" }
    }

    @Test
    fun numericEditorsRejectValuesOutsideTheirRange() {
        launchConnected()
        // 25 is out of range and only raises a toast, which leaves the dialog open for a second
        // entry. 2.5 is accepted and shown with five decimals.
        tap(R.id.btn_device_static_ant_h)
        typeIntoDialog("25")
        tapText("Save")
        assertEquals("Enter a valid antenna height value", ShadowToast.getTextOfLatestToast())
        typeIntoDialog("2.5")
        tapText("Save")
        tapText("Apply")
        settleUntil { text(R.id.tv_main_device_static_ant_h) == "2.50000 m" }

        tap(R.id.btn_device_fixed_coords)
        // The latitude field becomes enabled after the dialog appears, so the test waits for it;
        // 95 lies outside the ±90 degree latitude range.
        settleUntil { dialogInput(0).isEnabled }
        dialogInput(0).setText("95")
        tapText("Save")
        assertTrue(visibleTexts().contains("Enter a valid latitude value"))
    }

    @Test
    fun fixedCoordinatesCanBePastedFromPisatel() {
        launchConnected()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(android.content.ClipData.newPlainText("", "p1,2026,a,b, 55.5,37.25,120.5,x"))
        // The clipboard holds a comma-separated line. The paste button takes latitude, longitude
        // and height from its fifth, sixth and seventh fields, dropping the leading space, and
        // they are shown with 12, 12 and 5 decimals and a unit of m.
        tap(R.id.btn_device_fixed_coords)
        tapText("from pisatel")
        assertEquals("55.5", dialogInput(0).text.toString())
        tapText("Save")
        settleUntil { text(R.id.tv_main_device_fixed_coords) == "55.500000000000, 37.250000000000, 120.50000 m" }
    }

    @Test
    fun volumeIsChosenInTwentyStepsOfTheDeviceScale() {
        launchConnected()
        // Volume is shown on a 20-step scale, and choosing 20/20 stores 127 in the receiver's
        // volume setting.
        assertEquals("16/20", text(R.id.tv_main_device_volume))
        tap(R.id.btn_device_volume)
        settleUntil { visibleTexts(dialogs().first().window!!.decorView).contains("16/20") }
        val seekBar = viewsOf(dialogs().first().window!!.decorView, android.widget.SeekBar::class.java).single()
        seekBar.progress = 20
        tapText("Save")
        settleUntil { receiver.model.settings.getLong("volume") == 127L }
        settleUntil { text(R.id.tv_main_device_volume) == "20/20" }
    }

    @Test
    fun statusLineFollowsTheReceiverAndAPersistentAlertReplacesIt() {
        launchConnected()
        // The sol code 50 is shown by name as NARROW_INT, and the line ends with the client count
        // and transmit rate.
        receiver.send("+NTPSTS:{\"sats\":\"9\",\"sol\":50,\"clients\":2,\"tx_bps\":9600}")
        settleUntil { text(R.id.tv_main_device_sats).startsWith("NTPSTS, Sats: 9, Sol: NARROW_INT") }
        assertTrue(text(R.id.tv_main_device_sats).endsWith("Clients: 2, TX: 9600 bps"))
        // A persistent alert replaces the whole status line with its err code.
        receiver.send("+PALERT:{\"err\":7}")
        settleUntil { text(R.id.tv_main_device_sats) == "Persistent error: 7" }
    }

    @Test
    fun aDeviceErrorIsKeptAsLastErrorAndCanBeCopied() {
        launchConnected()
        // The receiver answers the next command with this error code. The mode stays default, and
        // the code is kept as the last error, which the copy button puts on the clipboard.
        receiver.model.failNextCommand("77")
        tap(R.id.btn_main_device_static_start)
        settleUntil { text(R.id.tv_main_device_last_error) == "77" }
        assertEquals("default", receiver.model.mode)
        tap(R.id.btn_main_device_copy_last_error)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("77", clip.getItemAt(0).text.toString())
    }

    @Test
    fun aKnownDeviceErrorIsExplainedInADialog() {
        launchConnected()
        // This code has a known explanation, so a dialog shows it, and the rate field reads
        // 'error' instead of a value.
        receiver.model.failNextCommand("285474826")
        tap(R.id.btn_device_kinematic_rate)
        tap(R.id.ll_static_rate10)
        tap(R.id.btn_static_rate_save)
        settleUntil { dialogs().isNotEmpty() }
        assertTrue(visibleTexts(dialogs().first().window!!.decorView)
            .contains("Неверный параметр, 10Гц кинематика не поддерживается на PiGO Lite Plus"))
        assertEquals("error", text(R.id.tv_main_device_kinematic_rate))
    }

    @Test
    fun modesTheAppCannotDriveLockEveryStartButton() {
        launchConnected()
        // A mode change made only on the receiver reaches the screen without any tap, within the
        // 10 s wait, and the boot mode locks the start buttons.
        receiver.model.mode = "boot"
        settleUntil(10_000) { text(R.id.tv_main_device_mode) == "boot" }
        assertFalse(view(R.id.btn_main_device_static_start).isEnabled)
        assertFalse(view(R.id.btn_main_device_start_radio_transmit).isEnabled)
        // rtk_base_beta also locks start buttons and raises a dialog, which is dismissed before
        // the next change.
        receiver.model.mode = "rtk_base_beta"
        settleUntil(10_000) { dialogs().isNotEmpty() }
        assertFalse(view(R.id.btn_main_device_start_ntrip).isEnabled)
        dialogs().first().dismiss()
        receiver.model.mode = "default"
        settleUntil(10_000) { view(R.id.btn_main_device_start_ntrip).isEnabled }
    }

    @Test
    fun settingRowsShowOnlyWhereTheirFunctionUsesThem() {
        // Settings are set before launch so the first read already has them. An auto fix hides the
        // fixed coordinates and antenna height, EVENT_IN shows the B port's polarity but not its
        // pulse period, and port A set to NONE shows its function row but not its debounce.
        receiver.model.settings.put("static_fix", "auto").put("evb_port_function", "EVENT_IN").put("eva_port_function", "NONE")
        launchConnected()
        assertEquals("Auto", text(R.id.tv_main_device_static_fix))
        assertFalse(view(R.id.ll_main_device_fixed_coords).isShown)
        assertFalse(view(R.id.ll_main_device_static_ant_h).isShown)
        assertTrue(view(R.id.ll_main_device_evb_polarity).isShown)
        assertFalse(view(R.id.ll_main_device_evb_pulse_period).isShown)
        assertTrue(view(R.id.ll_main_device_eva_function).isShown)
        assertFalse(view(R.id.ll_main_device_eva_debounce).isShown)
        assertFalse(view(R.id.ll_main_device_wifi_channel).isShown)
    }

    @Test
    fun soundIsSentAndDisconnectReturnsToTheScanScreen() {
        launchConnected()
        tap(R.id.btn_main_device_sound)
        // Sound is checked in the receiver's command log, since the screen shows nothing for it.
        settleUntil { receiver.model.commands.contains("AT+SNDTUN") }
        tap(R.id.btn_main_device_disconnect)
        settleUntil { destination() == R.id.scanFragment }
    }

    /**
     * Returns the index-th EditText in the first open dialog.
     */
    private fun dialogInput(index: Int) =
        viewsOf(dialogs().first().window!!.decorView, android.widget.EditText::class.java)[index]

    private fun typeIntoDialog(text: String) = dialogInput(0).setText(text)
}
