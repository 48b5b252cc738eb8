// Stand-in for the phone (not part of the app): the start command's host. It boots App and
// MainActivity under Robolectric beside the receiver and firmware-server stand-ins, then takes a
// person's actions as typed lines on standard input (see README), letting the main looper and the
// background work run between them, and runs each service that the app starts, as a phone does.
package com.dorreza.pigobeta.stubs

import android.app.Dialog
import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dorreza.pigobeta.MainActivity
import com.dorreza.pigobeta.R
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

object AppSession {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(SessionRun::class.java)
        result.failures.forEach { System.err.println("session failed: ${it.trace}") }
        System.out.flush()
        // Robolectric's main thread is not a daemon, so the JVM is ended here.
        Runtime.getRuntime().halt(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionRun {
    private lateinit var activity: MainActivity
    private lateinit var receiver: ReceiverPeripheral
    private var lastToast: CharSequence? = null
    private var answered: Any? = null
    private var serviceStarts = 0

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        FirmwareServer.start()
        receiver = ReceiverPeripheral(app).install()
        receiver.advertiseOther("Headphones", "00:1B:66:00:00:40", -40)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(500)
        println("ready: type a command per line (screen, tap, tap-text, item, type, seek, back, allow, deny, clip, wait, shot, device, quit)")
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            println("> $line")
            val (command, rest) = line.split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            if (command == "quit") break
            runCatching { perform(command, rest) }.onFailure { println("error: ${it.message}") }
            settle(400)
            ShadowToast.getTextOfLatestToast()?.takeIf { it != lastToast }?.let { lastToast = it; println("toast: $it") }
        }
        receiver.shutdown()
    }

    private fun perform(command: String, rest: String) {
        // "seek" sets the progress from code. A change listener therefore gets fromUser false and
        // no start or stop tracking calls, unlike a drag on a phone.
        when (command) {
            "screen" -> screen()
            "tap" -> click(find { idName(it) == rest } ?: error("no visible view $rest"))
            "tap-text" -> click(find { (it as? TextView)?.text?.toString().equals(rest, true) } ?: error("no visible text $rest"))
            "item" -> {
                val (list, index) = rest.split(" ")
                val rv = find { idName(it) == list } as? RecyclerView ?: error("no list $list")
                click(rv.findViewHolderForAdapterPosition(index.toInt())?.itemView ?: error("no item $index"))
            }
            "type" -> {
                val (target, text) = rest.split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                val edit = find { it is EditText && (idName(it) == target || it.hint?.toString() == target) } as? EditText
                    ?: find { it is EditText } as? EditText ?: error("no text field $target")
                // setText replaces the whole field in one change, so a TextWatcher sees one edit.
                // Typing on a phone's keyboard gives one edit per key.
                edit.setText(text)
            }
            "seek" -> (find { it is SeekBar && it.isEnabled } as? SeekBar ?: error("no slider to drag")).progress = rest.toInt()
            "back" -> dialogs().lastOrNull()?.cancel() ?: activity.onBackPressedDispatcher.onBackPressed()
            "allow", "deny" -> answerPermissions(command == "allow")
            "clip" -> (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("clip", rest))
            "wait" -> settle(rest.toLong())
            // The session runs in /, as the app does on a phone; a relative name is the project's.
            "shot" -> shot(File(rest).takeIf { it.isAbsolute } ?: File(System.getProperty("basedir"), rest))
            "device" -> device(rest)
            else -> println("unknown command: $command")
        }
    }

    private fun device(rest: String) {
        val (verb, value) = rest.split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        when (verb) {
            "drop" -> receiver.dropLink()
            "fail" -> receiver.model.failNextCommand(value)
            "version" -> receiver.model.software = value
            "mode" -> if (value.isEmpty()) println("device mode: ${receiver.model.mode}") else receiver.model.mode = value
            "set" -> value.split(Regex("\\s+"), limit = 2).let { (key, json) ->
                synchronized(receiver.model) { receiver.model.settings.put(key, JSONTokener(json).nextValue()) }
            }
            "log" -> synchronized(receiver.model) { receiver.model.commands.toList().also { receiver.model.commands.clear() } }
                .forEach { println("device got " + it.replace("\u0002", "<STX>").replace("\u0003", "<ETX>")) }
            "firmware" -> {
                println("device received ${receiver.emodem.receivedBytes().size} bytes of ${receiver.emodem.fileName}")
                println("device received ${receiver.dfu.image().size} bytes of image and ${receiver.dfu.initPacket().size} bytes of init packet through DFU")
            }
            else -> receiver.send(rest)
        }
    }

    private fun answerPermissions(granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (request == null || request === answered) return println("no permission request is pending")
        answered = request
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** Views on screen, the topmost dialog first. */
    private fun roots(): List<View> = dialogs().reversed().map { it.window!!.decorView } + activity.window.decorView

    private fun find(match: (View) -> Boolean): View? = roots().firstNotNullOfOrNull { findIn(it, match) }

    private fun findIn(view: View, match: (View) -> Boolean): View? {
        if (!view.isShown) return null
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findIn(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun click(view: View) {
        var target: View? = view
        // The tap calls performClick on the nearest clickable view or ancestor, so no touch events
        // are dispatched. OnTouchListeners and pressed states never see it, unlike a finger on a
        // phone.
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: view).performClick()
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun screen() {
        val destination = activity.findViewById<View>(R.id.fcv_main).findNavController().currentDestination
        println("destination: ${destination?.label ?: destination?.id}")
        dialogs().forEach { dialog ->
            println("dialog:")
            dump(dialog.window!!.decorView)
        }
        println("activity:")
        dump(activity.window.decorView)
    }

    private fun dump(view: View) {
        if (!view.isShown) return
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
            ?: (view as? ImageView)?.contentDescription?.toString()
        val id = idName(view)?.takeIf { view.resources.getResourcePackageName(view.id) == activity.packageName }
        if (id != null || text != null) {
            val state = listOfNotNull(
                "disabled".takeIf { !view.isEnabled },
                "checked".takeIf { (view as? CompoundButton)?.isChecked == true },
            )
            println(listOfNotNull(id, view.javaClass.simpleName, text?.let { "\"$it\"" }).joinToString(" ") +
                state.joinToString("") { " [$it]" })
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i))
    }

    private fun shot(file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialogs().forEach { dialog ->
            val decor = dialog.window!!.decorView
            canvas.save()
            // Dialogs are drawn centred over the activity, whatever gravity or offset their window
            // asks for. The dimming a phone draws behind a dialog is not drawn.
            canvas.translate((root.width - decor.width) / 2f, (root.height - decor.height) / 2f)
            decor.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.path}")
    }

    /** Creates and starts each service that the app started (the Nordic DFU service), as the phone does. */
    private fun runStartedServices() {
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            // Each start intent builds and creates a new service object, even for a service that
            // is already running. Android keeps one instance and only calls onStartCommand again.
            // onDestroy is never called here.
            Robolectric.buildService(type, intent).create().startCommand(0, ++serviceStarts)
        }
    }

    /** Lets background threads post and the main looper run what they posted, for [ms] of real time. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            runStartedServices()
            // The main looper runs nothing outside these steps, so work the app posts waits for
            // the next settle. On a phone, the main thread runs all the time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }
}
