/*
 * Base class for end-to-end UI tests. Each test gets a running FirmwareServer and a
 * ReceiverPeripheral installed in the Robolectric environment, which sends unsolicited lines every
 * 300 ms. Tests call launch or launchConnected and then act through view, tap, item and tapText.
 * These helpers search shown dialogs before the activity window, and each action is followed by
 * settle. settle and settleUntil move the main looper forward in small steps while real time
 * passes, so the peripheral's own threads can answer between steps.
 */
package com.dorreza.pigobeta

import android.Manifest
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dorreza.pigobeta.stubs.FirmwareServer
import com.dorreza.pigobeta.stubs.ReceiverPeripheral
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Launches the app beside the receiver stand-in and drives it as a person would. */
abstract class ReceiverHarness {
    protected val app get() = RuntimeEnvironment.getApplication()
    protected lateinit var receiver: ReceiverPeripheral
    protected lateinit var activity: MainActivity

    @Before
    fun installReceiver() {
        FirmwareServer.start()
        receiver = ReceiverPeripheral(app).install(urcIntervalMs = 300)
    }

    @After
    fun stopReceiver() {
        // Guarded, because installReceiver may fail before receiver is assigned, and shutdown
        // would then throw on the uninitialized property.
        if (::receiver.isInitialized) receiver.shutdown()
    }

    protected fun launch(granted: Boolean = true): MainActivity {
        // Passing false leaves the Bluetooth and location permissions ungranted, for tests of the
        // path without permissions.
        if (granted) shadowOf(app).grantPermissions(*PERMISSIONS)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(300)
        return activity
    }

    /** Launches, connects to the receiver from the scan list and waits for its info and settings. */
    protected fun launchConnected(): MainActivity {
        launch()
        // The scan list fills asynchronously, so the helper waits for at least one row before
        // tapping the first row.
        settleUntil { list(R.id.rv_scan).adapter!!.itemCount > 0 }
        item(R.id.rv_scan, 0)
        // Waits for both the device screen and the info text, then for the volume row.
        // launchConnected returns only after the settings reply has been shown.
        settleUntil { destination() == R.id.mainDeviceFragment && text(R.id.tv_main_device_info).startsWith("PiGO_LP") }
        settleUntil { view(R.id.ll_main_device_volume).isShown }
        return activity
    }

    protected fun destination() = activity.findViewById<View>(R.id.fcv_main).findNavController().currentDestination?.id

    /**
     * A view in a shown dialog wins over one with the same id in the activity. A missing id fails
     * with its resource name, not with a null.
     */
    protected fun view(id: Int): View = dialogs().firstNotNullOfOrNull { it.findViewById<View>(id) }
        ?: activity.findViewById(id) ?: throw AssertionError("no view ${app.resources.getResourceEntryName(id)}")

    protected fun text(id: Int) = (view(id) as TextView).text.toString()

    protected fun list(id: Int) = view(id) as RecyclerView

    protected fun tap(id: Int) {
        view(id).performClick()
        settle()
    }

    protected fun item(listId: Int, index: Int) {
        settle(50)
        list(listId).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        settle()
    }

    /**
     * Only dialogs still showing are kept. The list is reversed, so the most recently listed
     * dialog is searched first.
     */
    protected fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed()

    /** Clicks the visible view showing [label] (its clickable row, for an option), dialogs first. */
    protected fun tapText(label: String) {
        val roots = dialogs().map { it.window!!.decorView } + activity.window.decorView
        var target = roots.firstNotNullOfOrNull { find(it) { v -> (v as? TextView)?.text?.toString() == label } }
            ?: throw AssertionError("no visible \"$label\"")
        // A matching label is often a plain TextView inside a clickable row, so the helper climbs
        // to the nearest clickable ancestor and clicks that.
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        settle()
    }

    protected fun visibleTexts(root: View = activity.window.decorView): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            // Hidden subtrees are skipped whole, so texts in gone or invisible containers are
            // never collected.
            if (!v.isShown) return
            (v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }?.let(texts::add)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return texts
    }

    protected fun <T> viewsOf(root: View, type: Class<T>): List<T> {
        val found = mutableListOf<T>()
        fun walk(v: View) {
            // Unlike visibleTexts and find, this walk ignores visibility and collects hidden views
            // too.
            if (type.isInstance(v)) found += type.cast(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (!view.isShown) return null
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    protected fun settle(ms: Long = 200) {
        val end = System.currentTimeMillis() + ms
        do {
            // Each step moves the looper 10 ms of scheduler time and also sleeps 10 ms of real
            // time, so background threads make progress. settle(200) is about 20 steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    protected fun settleUntil(timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // An exception from the condition counts as false. A view that does not exist yet just
        // keeps the loop waiting until the timeout.
        while (!runCatching(condition).getOrDefault(false)) {
            if (System.currentTimeMillis() > end) fail("condition not reached in $timeoutMs ms")
            settle(20)
        }
    }

    companion object {
        val PERMISSIONS = arrayOf(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        )
    }
}
