// The start command's host: plays Android's system, the remote control and the other programs for the
// app's real activities under Robolectric. Run through the README's start command (mvn ... -Dtest=Start).
package host

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import devicestate.DeviceState
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.security.Permission
import java.time.Duration
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.full.memberProperties

/**
 * Reads steps, one per line, from the file that the steps property names, or runs a single default
 * start, and hands each to Host, which reports after every step. Host keeps its own stack of
 * Robolectric activity controllers and drives their lifecycles itself. Each activity intent the
 * app starts is taken from the shadow application. It is then either launched, when it belongs to
 * the app, or held as another program's request that covers the top activity until a result step
 * answers it. Activities that finish are removed and their results are delivered to whoever
 * requested them. After each step, settle runs the main looper until nothing starts or finishes
 * and the background threads are idle. report then prints the log, the resumed activity, the
 * visible text, new broadcasts and notifications, and the unanswered requests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Host.SCREEN, shadows = [TvResources::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        // Without the property, the run is a single start of the picker activity with a source
        // extra.
        val steps = System.getProperty("steps")?.let { File(it).readLines() } ?: listOf("start .ui.PickerActivity s:source=launcher")
        val host = Host()
        // Blank lines and lines starting with # are skipped.
        for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("\n> $line")
            host.step(line)
            host.report()
        }
        host.printDevice()
    }
}

/** The system's side: the activity stack, results, keys, broadcasts, and what a person would see. */
class Host {
    companion object {
        const val SCREEN = "w960dp-h540dp-land-television"
        val RESULT_CODES = mapOf("OK" to Activity.RESULT_OK, "CANCELED" to Activity.RESULT_CANCELED)
        /**
         * Thread name prefixes that backgroundBusy counts as background work.
         */
        private val BACKGROUND = listOf("profile-service", "DefaultDispatcher-worker", "AsyncTask", "pool-", "glide-")
        /** Where a background thread waits while it has no task: a thread waiting elsewhere is inside one. */
        private val WAITING_FOR_WORK = listOf("ThreadPoolExecutor.getTask", "Worker.park", "Worker.tryPark", "ReferenceQueue.remove")
    }

    /**
     * requester and requestIntent are set only for a start for result or a forwarded one;
     * finishActivities uses them to deliver the result.
     */
    private class Entry(val controller: ActivityController<out Activity>, val requester: Activity?, val requestIntent: Intent?) {
        val activity: Activity get() = controller.get()
    }
    /**
     * Another package's activity intent, held until a result step answers it; a requestCode below
     * 0 means no result is delivered.
     */
    private class Outside(val intent: Intent, val requester: Activity?, val requestCode: Int)

    val context: Context = RuntimeEnvironment.getApplication()
    private val system = shadowOf(RuntimeEnvironment.getApplication())
    private val stack = mutableListOf<Entry>()
    private val outside = mutableListOf<Outside>()
    /** The app's activity that another program's screen (PIN, settings) covers: stopped until that screen answers. */
    private var covered: Entry? = null
    /** Every activity intent the app started, its own and other programs', in order. */
    val started = mutableListOf<Intent>()
    /**
     * How many broadcasts report has already printed, so that it prints only new ones.
     */
    private var broadcastsSeen = 0
    /**
     * Ids already printed; a notification posted again under the same id is not printed again.
     */
    private val notificationsSeen = mutableSetOf<Int>()
    private val log = mutableListOf<String>()

    init {
        Device.install(context)
    }

    val top: Activity? get() = stack.lastOrNull()?.activity

    /**
     * Splits on whitespace but keeps a double-quoted run as one word without its quotes: type name
     * "Ann Lee" gives [type, name, Ann Lee]. key takes an optional repeat count, as in key
     * DPAD_DOWN 3.
     */
    fun step(line: String) {
        val words = Regex("\"[^\"]*\"|\\S+").findAll(line).map { it.value.removeSurrounding("\"") }.toList()
        val args = words.drop(1)
        when (words[0]) {
            "start" -> launch(intentOf(args), null, null)
            "key" -> repeat(args.getOrNull(1)?.toInt() ?: 1) { key(args[0]) }
            "click" -> (find(args[0]) ?: error("no view ${args[0]}")).performClick()
            "type" -> type(args[0], args.drop(1).joinToString(" "))
            "result" -> answer(args)
            "broadcast" -> context.sendBroadcast(intentOf(args))
            "advance" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(args[0].toLong()))
            "network" -> Device.network(context, args[0] == "on")
            "device" -> args.forEach { setDevice(it) }
            "process" -> process()
            "removed" -> synchronized(DeviceState) { (DeviceState.profiles + DeviceState.suggestedProfiles).filter { it.id == args[0] }.forEach { DeviceState.profiles -= it; DeviceState.suggestedProfiles -= it } }
            "idle" -> Unit
            "screen" -> printScreen()
            "shot" -> shot(args[0])
            else -> error("unknown step ${words[0]}")
        }
        // Every step, idle included, ends here, so the next step and the report see the app at
        // rest.
        settle()
    }

    /** Sets a field of the shared device state (key=value), as the device's other programs would change it. */
    private fun setDevice(arg: String) {
        // limit 2 keeps any further = inside the value; an argument without = throws here.
        val (key, value) = arg.split("=", limit = 2)
        @Suppress("UNCHECKED_CAST")
        val field = DeviceState::class.memberProperties.first { it.name == key } as KMutableProperty1<DeviceState, Any>
        // Only Boolean and Int properties are converted, and any other type gets the raw string;
        // first throws when no property has that name.
        field.set(DeviceState, when (field.returnType.classifier) { Boolean::class -> value.toBoolean(); Int::class -> value.toInt(); else -> value })
    }

    /** The exit status of the app's process after the step "process", which starts it again; null while it runs. */
    var exited: Int? = null

    /** Starts the app's process again (the Application's onCreate); an exit is recorded and reported, not done. */
    private fun process() {
        // While onCreate runs, a System.exit throws a SecurityException carrying the status
        // instead of ending the JVM; the empty checkPermission keeps every other check allowed.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("$status")
        })
        // The manager is removed in finally, whether onCreate returns or throws.
        exited = try { (context as Application).onCreate(); null } catch (e: SecurityException) { e.message!!.toInt() } finally { System.setSecurityManager(null) }
        log += if (exited == null) "process: running" else "process: exited with status $exited"
    }

    /** Runs the main looper until background work has called back and no activity is started or finished. */
    fun settle() {
        // quiet counts rounds in a row in which nothing started or finished and no background
        // thread was busy; five such rounds end the loop, and each also advances the clock by 40
        // ms. busy caps the 10 ms waits at 1000 for the whole call, about 10 seconds, after which
        // busy threads no longer hold it.
        var quiet = 0
        var busy = 0
        while (quiet < 5) {
            shadowOf(Looper.getMainLooper()).idle()
            // or, not ||, so finished activities are handled even in a round that started some.
            if (startActivities() or finishActivities()) quiet = 0
            else if (backgroundBusy() && busy++ < 1000) Thread.sleep(10)
            else { quiet++; Thread.sleep(40); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40)) }
        }
    }

    /** Whether a thread of the services, coroutines, async tasks or list diffs is inside a task, so a callback may still come. */
    private fun backgroundBusy() = Thread.getAllStackTraces().any { (thread, stack) ->
        BACKGROUND.any { thread.name.startsWith(it) } && (thread.state == Thread.State.RUNNABLE ||
            stack.none { frame -> WAITING_FOR_WORK.any { "${frame.className}.${frame.methodName}".endsWith(it) } })
    }

    private fun startActivities(): Boolean {
        var any = false
        while (true) {
            // Taken for its request code; the plain record of the same start is taken on the next
            // line, so neither record sees it again.
            val next = system.nextStartedActivityForResult ?: break
            system.nextStartedActivity
            any = true
            val intent = next.intent
            // The requester is the top before anything is launched for this intent.
            val requester = top
            log += "started: ${describe(intent)}"
            started += intent
            // The intent belongs to the app when its component is in the app's package or, without
            // a component, when it resolves to one of the app's activities; any other is another
            // program's screen.
            val own = intent.component?.packageName == context.packageName ||
                (intent.component == null && context.packageManager.resolveActivity(intent, 0)?.activityInfo?.packageName == context.packageName)
            if (!own) {
                outside += Outside(intent, requester, next.requestCode)
                // The top is paused and stopped once and marked covered, unless it is already
                // finishing or already covered.
                stack.lastOrNull()?.takeIf { !it.activity.isFinishing && it !== covered }?.let { it.controller.pause().stop(); covered = it }
                continue
            }
            // A forwarded start takes over the current top's requester and request intent, so its
            // result reaches whoever started that top. finishActivities then skips the top's own
            // result, because the shared request intent marks it as forwarded.
            if (intent.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0) {
                val from = stack.lastOrNull()
                launch(intent, from?.requester, from?.requestIntent)
            } else {
                // A request code of 0 or more comes from a start for result; a negative one
                // records no requester.
                launch(intent, if (next.requestCode >= 0) requester else null, if (next.requestCode >= 0) intent else null)
            }
        }
        return any
    }

    private fun launch(intent: Intent, requester: Activity?, requestIntent: Intent?) {
        val info = context.packageManager.resolveActivity(intent, 0)?.activityInfo ?: error("no activity for ${describe(intent)}")
        intent.component = ComponentName(info.packageName, info.name)
        // A live instance of the same class is reused for any launch mode other than standard. The
        // activities above it are destroyed, and it gets the new intent and is resumed.
        val existing = stack.indexOfFirst { it.activity.javaClass.name == info.name && !it.activity.isFinishing }
        if (existing >= 0 && info.launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
            while (stack.size > existing + 1) stack.removeAt(stack.size - 1).controller.pause().stop().destroy()
            stack[existing].controller.newIntent(intent)
            stack[existing].controller.resume()
            covered = null
            return
        }
        // The old top is paused before the new one is set up; a covered one is skipped, as it is
        // already stopped.
        stack.lastOrNull()?.takeIf { it !== covered }?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent)
        stack += Entry(controller, requester, requestIntent)
        controller.setup()
        // The one below is stopped only after setup, and not when the new activity finished during
        // setup, as one that calls finish in onCreate does.
        if (stack.size > 1 && !controller.get().isFinishing && stack[stack.size - 2] !== covered) stack[stack.size - 2].controller.stop()
        if (!controller.get().isFinishing) covered = null
    }

    private fun finishActivities(): Boolean {
        // The finished entries are gathered first and then removed one at a time, so the stack is
        // not changed while it is being filtered.
        val done = stack.filter { it.activity.isFinishing || it.activity.isDestroyed }
        if (done.isEmpty()) return false
        for (entry in done) {
            val wasTop = entry === stack.last()
            stack.remove(entry)
            if (entry === covered) covered = null
            if (!entry.activity.isDestroyed) entry.controller.pause().stop().destroy()
            log += "finished: ${entry.activity.javaClass.simpleName}"
            // Only the removal of the top brings the one below back through restart; removing an
            // entry from the middle leaves the top as it is.
            val back = stack.lastOrNull()?.controller?.takeIf { wasTop && !it.get().isFinishing }
            back?.restart()
            // When another entry still holds the same request intent, the result was forwarded and
            // is left to that entry.
            val forwarded = stack.any { it.requestIntent === entry.requestIntent }
            if (entry.requester != null && entry.requestIntent != null && !entry.requester.isDestroyed && !forwarded) {
                val shadow = shadowOf(entry.activity)
                // The result code and data set on the finished activity reach the requester's
                // onActivityResult with the original request intent.
                shadowOf(entry.requester).receiveResult(entry.requestIntent, shadow.resultCode, shadow.resultIntent)
            }
            // As on Android, the result arrives before the activity below resumes; one that it made finish does not resume.
            if (back?.get()?.isFinishing == false) back.resume()
        }
        // An activity that a result made finish ends too, as on Android, before the main looper runs again.
        finishActivities()
        return true
    }

    /** Answers the newest outside activity (whose action or component holds the given text) with a result code. */
    private fun answer(args: List<String>) {
        // OK and CANCELED are taken by name and any other word as an integer, so result 5 gives 5;
        // a non-number throws.
        val code = RESULT_CODES[args[0]] ?: args[0].toInt()
        val match = args.getOrNull(1)
        // Without a match word, the newest held request is answered.
        val target = outside.lastOrNull { match == null || (it.intent.action ?: "").contains(match) || "${it.intent.component}".contains(match) }
            ?: error("no outside activity to answer")
        outside.remove(target)
        // The words after the match become the result data, as in s:pin=1234; with none, an empty
        // intent is sent.
        val data = intentOf(args.drop(2))
        // The covered activity comes back only when it is still the top.
        val back = covered?.takeIf { it === stack.lastOrNull() }
        back?.controller?.restart()
        // The result is delivered before the resume, as in finishActivities; a negative request
        // code or no requester delivers nothing.
        if (target.requestCode >= 0 && target.requester != null) shadowOf(target.requester).receiveResult(target.intent, code, data)
        back?.controller?.takeIf { !it.get().isFinishing }?.resume()
        if (back != null) covered = null
    }

    private fun key(name: String) {
        // Names work with or without the prefix, so DPAD_DOWN and KEYCODE_DPAD_DOWN give the same
        // code.
        val code = KeyEvent.keyCodeFromString(if (name.startsWith("KEYCODE_")) name else "KEYCODE_$name")
        // The newest dialog takes the key before the activity; with neither, the key is dropped.
        val window = dialogRoots().lastOrNull() ?: top?.window?.decorView ?: return
        val down = KeyEvent(KeyEvent.ACTION_DOWN, code)
        // The activity's own dispatchKeyEvent is used for its window, so its key and back handling
        // runs.
        val handled = if (window === top?.window?.decorView) top!!.dispatchKeyEvent(down) else window.dispatchKeyEvent(down)
        if (!handled) {
            val direction = when (code) {
                KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
                KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
                KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
                KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
                else -> 0
            }
            // As a TV does, a direction key first gives the focus to the default view when no view has it.
            if (direction != 0) {
                val focused = window.findFocus()
                // With a focused view, focus moves to the nearest view in that direction, or stays
                // where it is when there is none.
                if (focused == null) window.restoreDefaultFocus() else focused.focusSearch(direction)?.requestFocus(direction)
            }
        }
        val up = KeyEvent(KeyEvent.ACTION_UP, code)
        // The UP event is sent whether or not DOWN was handled.
        if (window === top?.window?.decorView) top!!.dispatchKeyEvent(up) else window.dispatchKeyEvent(up)
    }

    private fun type(id: String, text: String) {
        var view = find(id) ?: error("no view $id")
        // A container's id is typed into its first EditText in tree order.
        if (view is ViewGroup) view = all(view).firstOrNull { it is EditText } ?: view
        (view as TextView).text = text
        // The keyboard's Next key hands the text to the field.
        view.onEditorAction(EditorInfo.IME_ACTION_NEXT)
    }

    /** An intent from words: action=, data=, category=, component= (".x" within the app), s:/i:/b:key=value extras. */
    fun intentOf(args: List<String>): Intent {
        val intent = Intent()
        for (arg in args) {
            // A word without = gets an empty value and is taken as a component below.
            val (key, value) = arg.split("=", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when {
                key == "action" -> intent.action = value
                key == "data" -> intent.data = Uri.parse(value)
                key == "category" -> intent.addCategory(value)
                // A bare word such as .ui.PickerActivity becomes a component in the app's package,
                // with the package put before a leading dot; keys matching none of these branches
                // are ignored.
                key == "component" || !arg.contains("=") -> {
                    val name = if (arg.contains("=")) value else arg
                    intent.component = ComponentName(context.packageName, if (name.startsWith(".")) context.packageName + name else name)
                }
                // Copies the extras the voice service's intent carries for that payload.
                key == "directive" -> intent.putExtras(Device.directiveIntent(value))
                key.startsWith("s:") -> intent.putExtra(key.substring(2), value)
                key.startsWith("i:") -> intent.putExtra(key.substring(2), value.toInt())
                key.startsWith("b:") -> intent.putExtra(key.substring(2), value.toBoolean())
            }
        }
        return intent
    }

    /** The windows a person sees: the top activity's and the dialogs over it. */
    private fun roots(): List<View> {
        val global = WindowManagerGlobal.getInstance()
        val below = stack.dropLast(1).map { it.activity.window.decorView }
        // Every root view the window manager holds that is shown, except the decor views of the
        // activities below the top.
        return global.viewRootNames.mapNotNull { global.getRootView(it) }.filter { it.isShown && it !in below }
    }

    /**
     * A root that belongs to no activity on the stack counts as a dialog.
     */
    private fun dialogRoots() = roots().filter { root -> stack.none { it.activity.window.decorView === root } }

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    fun find(idName: String): View? {
        val id = context.resources.getIdentifier(idName, "id", context.packageName)
        // The newest dialog is searched first, then the top activity; the first shown view with
        // the id wins.
        val windows = dialogRoots().reversed() + listOfNotNull(top?.window?.decorView)
        return windows.asSequence().flatMap { all(it).asSequence() }.firstOrNull { it.id == id && it.isShown }
    }

    /**
     * Ids with no entry name give null, which the screen prints as "-".
     */
    private fun idName(view: View) = if (view.id > 0) runCatching { context.resources.getResourceEntryName(view.id) }.getOrNull() else null

    private fun describe(intent: Intent): String {
        // Keys are sorted so that the printed extras keep one order.
        val extras = intent.extras?.let { b -> b.keySet().sorted().joinToString(", ") { "$it=${b.get(it)}" } }
        return listOfNotNull(intent.action, intent.component?.className, intent.data?.toString(), extras?.let { "{$it}" }).joinToString(" ")
    }

    fun report() {
        log.forEach { println("  $it") }
        log.clear()
        println("  resumed: ${top?.javaClass?.simpleName ?: "(none)"}")
        printScreen()
        val broadcasts = system.broadcastIntents
        // Only the broadcasts sent since the last report are printed.
        broadcasts.drop(broadcastsSeen).forEach { println("  broadcast: ${describe(it)}") }
        broadcastsSeen = broadcasts.size
        val manager = context.getSystemService(NotificationManager::class.java)
        for (n in shadowOf(manager).activeNotifications) if (notificationsSeen.add(n.id)) {
            val extras = n.notification.extras
            println("  notification: ${extras.getCharSequence(Notification.EXTRA_TITLE)} / ${extras.getCharSequence(Notification.EXTRA_TEXT)}" +
                " (large icon: ${n.notification.getLargeIcon() != null})")
        }
        // Requests to other programs that no result step has answered yet.
        outside.forEach { println("  waiting for result: ${describe(it.intent)}") }
    }

    private fun printScreen() {
        for (root in roots()) {
            val dialog = stack.none { it.activity.window.decorView === root }
            if (dialog) println("  dialog:")
            for (v in all(root)) if (v.isShown && v is TextView && v.text.isNotEmpty())
                println("    ${idName(v) ?: "-"}: ${v.text.toString().replace("\n", " ")}")
            // The focused view is named by its id, or by its class when it has none, followed by
            // its text in quotes for a TextView.
            root.findFocus()?.let { println("    focused: ${idName(it) ?: it.javaClass.simpleName}${(it as? TextView)?.text?.let { t -> " \"$t\"" } ?: ""}") }
        }
    }

    private fun shot(file: String) {
        val roots = roots()
        val first = roots.firstOrNull() ?: return
        // The bitmap takes the first root's size, at least 1 by 1, so a root not yet laid out
        // still gives a valid bitmap; later roots are drawn over it from the origin.
        val bitmap = Bitmap.createBitmap(first.width.coerceAtLeast(1), first.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots.forEach { it.draw(canvas) }
        // Creates missing parent folders, so a path such as shots/picker.png can be written.
        File(file).absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved $file")
    }

    fun printDevice() {
        println("\ndevice: ${Device.describe()}")
    }
}
