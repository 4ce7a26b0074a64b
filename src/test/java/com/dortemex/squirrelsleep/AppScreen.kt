/*
 * Test driver for the app under Robolectric. launch or open starts Backend and builds an activity.
 * Every idle then sends due alarms, advances the main looper, destroys finished activities and
 * builds the next started one, so chains of activities are followed. To touch something, find
 * turns a target name into a screen point, scrolling through onScreen; windowAt places each window
 * by its gravity, windowUnder picks the window a finger would hit, and touchAt sends down, moves
 * and up. The controllers list lives in the companion and is shared by every instance, so tests
 * end with closeAll.
 */
package com.dortemex.squirrelsleep

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.dortemex.squirrelsleep.home.media.MediaService
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Drives the app as a person would, for the start command and the tests: launches the manifest's
 * launcher activity, follows the activities it starts, and finds views by id name or text in
 * every window (activities and dialogs), topmost first.
 */
class AppScreen {
    /**
     * The application context that Robolectric set up for this test.
     */
    val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The activity on top: set by start, replaced by endFinished when the top one finishes.
     */
    var activity: Activity? = null
        private set

    /** Every activity opened so far, oldest first. */
    val opened = mutableListOf<Activity>()

    /**
     * Throws if the manifest has no launcher activity, since the intent is asserted non-null.
     */
    fun launch(): AppScreen {
        Backend.start(app)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(intent)
        return this
    }

    /** Opens this intent's activity, as if it had been started, and follows what it starts. */
    fun open(intent: Intent): AppScreen {
        Backend.start(app)
        start(intent)
        return this
    }

    /**
     * The host's part of binding a service: Robolectric hands a bound connection only the binders
     * registered for it, so each service of the manifest is created and its binder registered for
     * its explicit intent; the media service's (bound with its action too) answers any other bind.
     */
    private fun registerServices() {
        // orEmpty covers a manifest that declares no services, where the array is null.
        val services = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services.orEmpty()
        for (info in services) {
            val component = ComponentName(app, info.name)
            val intent = Intent().setComponent(component)
            @Suppress("UNCHECKED_CAST")
            val clazz = Class.forName(info.name) as Class<Service>
            // Each service is created and asked for its binder once, here, with its explicit
            // intent.
            val binder = Robolectric.buildService(clazz, intent).create().get().onBind(intent)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder)
            // This second registration answers binds whose intent matches none registered above,
            // such as a bind by action only.
            if (clazz == MediaService::class.java) shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        }
    }

    private fun start(intent: Intent) {
        // Only the first start registers services, since opened grows on every start.
        if (opened.isEmpty()) {
            registerServices()
            // The main thread's animation time never goes back, but Robolectric's clock restarts
            // with each test (and a Bedroom moves it years on): an unlocked read sets it to now,
            // else scrolls and animations stand still after such a test.
            android.view.animation.AnimationUtils.currentAnimationTimeMillis()
        }
        // An explicit component is used as is; otherwise the intent is resolved, and only an
        // activity of this package is built.
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.takeIf { it.packageName == app.packageName }?.let { ComponentName(app, it.name) }
        if (component == null) {
            // Another app's screen (settings, an installer): a device shows it; the app goes on.
            println("opened ${intent.action} ${intent.data ?: ""}".trim())
            // The current activity stays on top and nothing is recorded.
            return
        }
        @Suppress("UNCHECKED_CAST")
        val clazz = Class.forName(component.className) as Class<Activity>
        // setup runs the activity through create, start, resume and visible before it counts as
        // the top one.
        val controller = Robolectric.buildActivity(clazz, intent)
        // The controller goes into the shared companion list, so endFinished, answerPermissions
        // and closeAll can reach it.
        controllers += controller
        activity = controller.setup().get()
        opened += activity!!
        // This idle may start the next activity in turn, so a chain of launches is followed here
        // recursively.
        idle(100)
    }

    /**
     * Sends the alarms whose time has come, runs the main looper for ms, then opens any activity
     * that was started meanwhile.
     */
    fun idle(ms: Long = 50) {
        // Order matters: alarms may post work that the looper then runs, and finished activities
        // are ended before the next started one is looked up.
        sendDueAlarms()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        endFinished()
        // Intents started from the application come first, then those from the top activity;
        // reading one takes it off the shadow's queue, so one started activity is built per idle.
        val next = shadowOf(app).nextStartedActivity ?: activity?.let { shadowOf(it).nextStartedActivity }
        if (next != null) start(next)
    }

    /**
     * Sends each scheduled alarm whose time has come, as the system does: wall-clock alarms by the
     * host's real time, the others by the looper's clock. The shadow drops it (a repeating one is
     * scheduled again an interval on), then sends its intent or calls its listener.
     */
    private fun sendDueAlarms() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        for (alarm in alarms.scheduledAlarms) {
            val wallClock = alarm.type == AlarmManager.RTC_WAKEUP || alarm.type == AlarmManager.RTC
            val now = if (wallClock) System.currentTimeMillis() else SystemClock.elapsedRealtime()
            // One alarm's receiver may have cancelled another meanwhile.
            if (alarm.triggerAtMs <= now && alarm in alarms.scheduledAlarms) alarms.fireAlarm(alarm)
        }
    }

    /** Runs the main looper in real time until condition holds or timeoutMs pass, for replies from the backend. */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
        // The deadline is real time; each pass advances the looper 20 ms and sleeps 20 ms so
        // replies from another thread can arrive. A last check runs after the deadline, so a
        // condition met on the final pass still counts.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            idle(20)
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    /** The windows' root views from the top activity's up (those below it are covered), topmost first. */
    fun roots(): List<View> {
        // WindowManagerGlobal keeps the root view of every added window in mViews, oldest first;
        // it is read by reflection because it is hidden API.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val windows = field.get(instance) as List<View>
        // peekDecorView doesn't create a decor, so an activity without a window yet yields null.
        val decor = activity?.window?.peekDecorView()
        // With no top activity, or no decor in the list, the index is -1 and every window counts.
        val top = windows.indexOf(decor)
        // The top activity's window, then its own dialogs (made before its window, in onCreate,
        // maybe) and every window opened after it.
        val reachable = if (top < 0) windows else listOf(decor!!) + windows.filterIndexed { i, w ->
            w !== decor && (i > top || owner(w) === activity)
        }
        // Detached or hidden windows are dropped, and reversing puts the newest, topmost, first.
        return reachable.filter { it.isAttachedToWindow && it.isShown }.reversed()
    }

    /**
     * Unwraps context wrappers, such as a dialog's themed context, until an Activity; null when
     * the chain holds none.
     */
    private fun owner(window: View): Activity? {
        var context = window.context
        while (context !is Activity && context is android.content.ContextWrapper) context = context.baseContext
        return context as? Activity
    }

    /**
     * isShown is false when the view or any ancestor is hidden, so views in hidden branches are
     * skipped.
     */
    fun views(): List<View> = roots().flatMap { descendants(it).filter { v -> v.isShown }.toList() }

    /**
     * Ids not found in the resources, such as generated ones, throw in getResourceEntryName and
     * give null.
     */
    fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** Visible texts, topmost window first. */
    fun texts(): List<String> = views().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    /** Destroys each activity that finished, as the system does, and shows the one below. */
    private fun endFinished() {
        val ended = controllers.filter { it.get().isFinishing && !it.get().isDestroyed }
        for (c in ended) {
            // Pause only from resumed and stop from resumed or paused, so each activity steps
            // through the lifecycle in order to destroyed.
            val stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(c.get())
            if (stage == Stage.RESUMED) c.pause()
            if (stage == Stage.RESUMED || stage == Stage.PAUSED) c.stop()
            c.destroy()
        }
        // The newest controller that isn't finishing becomes top; if all are finishing, the old
        // value stays.
        if (ended.isNotEmpty()) activity = controllers.lastOrNull { !it.get().isFinishing }?.get() ?: activity
    }

    /**
     * Finds the view with this id name, text or description, or the link span with this text,
     * scrolled into its window if it lies outside: the point of the screen where a finger touches it.
     */
    private fun find(target: String): PointF? {
        idle(20) // the next frame lays out what changed meanwhile, as the screen a finger sees
        // "name#2": the second view of that name, topmost window first.
        val name = target.substringBeforeLast('#').takeIf { target.substringAfterLast('#', "").toIntOrNull() != null } ?: target
        var skip = if (name == target) 0 else target.substringAfterLast('#').toInt() - 1
        for (view in views()) {
            val text = (view as? TextView)?.text
            // A null offset means the view itself matched by id name, text or description.
            // Otherwise it is the middle index of the first clickable span whose text matches,
            // e.g. a span over 10..17 gives 13.
            val offset = when {
                idName(view) == name || text?.toString() == name || view.contentDescription?.toString() == name -> null
                text is Spanned -> text.getSpans(0, text.length, ClickableSpan::class.java).firstOrNull {
                    text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == name
                }?.let { (text.getSpanStart(it) + text.getSpanEnd(it)) / 2 } ?: continue
                else -> continue
            }
            // Only matches count toward skip; #2 passes over the first match.
            if (skip-- > 0) continue
            // The middle of the view, or of the span's middle character.
            val point = if (offset == null) PointF(view.width / 2f, view.height / 2f) else (view as TextView).layout.let { l ->
                val line = l.getLineForOffset(offset)
                // Horizontal middle of the character at offset; if the next character wraps to
                // another line, a width of 1 pixel is taken.
                val left = l.getPrimaryHorizontal(offset)
                val right = if (l.getLineForOffset(offset + 1) == line) l.getPrimaryHorizontal(offset + 1) else left + 1
                // Padding and scroll turn layout coordinates into the view's own; y is the middle
                // of the line.
                PointF(view.totalPaddingLeft + (left + right) / 2 - view.scrollX, view.totalPaddingTop + (l.getLineTop(line) + l.getLineBottom(line)) / 2f - view.scrollY)
            }
            // How far around the point to bring into view when scrolling: half the view's height,
            // or one line for a span.
            val reach = if (offset == null) view.height / 2 else (view as TextView).lineHeight
            // An unreachable match doesn't end the search; the next match is tried.
            return onScreen(view, point, reach) ?: continue
        }
        return null
    }

    /**
     * The point of the screen where point (in view) lies, scrolled into its window first if it
     * lies outside (reach: how much around it to bring in); null if no finger reaches it.
     */
    private fun onScreen(view: View, point: PointF, reach: Int): PointF? {
        val shown = Rect()
        val local = IntArray(2).also { view.getLocationInWindow(it) }
        // A point outside the view's visible part, or a view not visible at all, asks the parents
        // to scroll the band of reach pixels above and below it into view. Then 300 ms of looper
        // time lets the scroll settle.
        if (!view.getGlobalVisibleRect(shown) || !shown.contains((local[0] + point.x).toInt(), (local[1] + point.y).toInt())) {
            view.requestRectangleOnScreen(Rect(0, point.y.toInt() - reach, view.width, point.y.toInt() + reach), true)
            idle(300)
        }
        // Locations are read again after any scroll; subtracting the root's location gives
        // coordinates inside the window.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val root = IntArray(2).also { view.rootView.getLocationInWindow(it) }
        // The bottom window stands for the screen's size.
        val window = windowAt(view.rootView, roots().last())
        val x = at[0] - root[0] + point.x
        val y = at[1] - root[1] + point.y
        // Out of the window even after scrolling: no finger reaches it.
        if (x < 0 || y < 0 || x >= view.rootView.width || y >= view.rootView.height) return null
        return PointF(window.x + x, window.y + y)
    }

    /** Where a window lies on the screen (the bottom window): placed by its gravity, as the system does. */
    private fun windowAt(root: View, screen: View): PointF {
        // A root without WindowManager.LayoutParams counts as centred.
        val gravity = (root.layoutParams as? WindowManager.LayoutParams)?.gravity ?: Gravity.CENTER
        // Horizontal gravity is not read: anything but FILL is centred, e.g. a 1000-pixel dialog
        // on a 1200-pixel screen sits at x 100.
        val x = if (gravity == Gravity.FILL) 0f else (screen.width - root.width) / 2f
        // The vertical gravity bits pick the row; a 400-pixel bottom window on a 2000-pixel screen
        // sits at y 1600.
        val y = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.BOTTOM -> (screen.height - root.height).toFloat()
            Gravity.TOP -> 0f
            else -> if (gravity == Gravity.FILL) 0f else (screen.height - root.height) / 2f
        }
        return PointF(x, y)
    }

    /**
     * The window a finger at this point of the screen touches: the topmost one that holds the
     * point, or that takes every touch (a modal dialog's touches outside it go to the dialog).
     */
    private fun windowUnder(at: PointF): View {
        // Windows are tried topmost first.
        val windows = roots()
        for (root in windows) {
            val flags = (root.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0
            // A window that takes no touches is passed over.
            if (flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0) continue
            val o = windowAt(root, windows.last())
            val inside = at.x >= o.x && at.y >= o.y && at.x < o.x + root.width && at.y < o.y + root.height
            // Without FLAG_NOT_TOUCH_MODAL a window is modal and gets the touch even from outside
            // its bounds.
            if (inside || flags and WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL == 0) return root
        }
        // If no window claims the point, the bottom one gets it.
        return windows.last()
    }

    /** Sends one touch at this point of the screen to window. */
    private fun touch(window: View, downTime: Long, action: Int, at: PointF) {
        val o = windowAt(window, roots().last())
        // Coordinates are made relative to the window's origin; downTime is shared by one gesture,
        // while each event is stamped with the current time.
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at.x - o.x, at.y - o.y, 0)
        // Marked as touchscreen input so views treat it as a finger.
        event.source = InputDevice.SOURCE_TOUCHSCREEN
        window.dispatchTouchEvent(event)
        // Returns the event to MotionEvent's pool after dispatch.
        event.recycle()
    }

    /**
     * Touches the view with this id name or text (or the link span with this text) at its centre,
     * holds for holdMs while moving by dx, dy pixels, and lifts: whatever lies under the finger
     * handles it, as on a device. False if there is no such view.
     */
    fun touch(target: String, holdMs: Long = 50, dx: Float = 0f, dy: Float = 0f): Boolean =
        find(target)?.let { touchAt(it, holdMs, dx, dy) } ?: false

    /** Taps this view at the fraction fx of its width, half way down (a slider's 80 %, say). */
    fun tap(view: View, fx: Float = 0.5f): Boolean {
        // A frame runs first so the view's size and place are current.
        idle(20)
        // E.g. fx 0.8 on a 500-pixel slider touches x 400 of it; false when the point can't be
        // brought on screen.
        return onScreen(view, PointF(view.width * fx, view.height / 2f), view.height / 2)?.let { touchAt(it) } ?: false
    }

    private fun touchAt(from: PointF, holdMs: Long = 50, dx: Float = 0f, dy: Float = 0f): Boolean {
        // The window is chosen once, at down, and gets the whole gesture, as on a device.
        val window = windowUnder(from)
        val downTime = SystemClock.uptimeMillis()
        touch(window, downTime, MotionEvent.ACTION_DOWN, from)
        // A still touch waits holdMs once; a moving one takes ten steps of holdMs/10 each, e.g.
        // holdMs 300 and dy -400 moves 40 pixels every 30 ms.
        val steps = if (dx == 0f && dy == 0f) 1 else 10
        for (i in 1..steps) {
            idle(holdMs / steps)
            if (steps > 1) touch(window, downTime, MotionEvent.ACTION_MOVE, PointF(from.x + dx * i / steps, from.y + dy * i / steps))
        }
        // Up lands at the full offset, which for a still touch is the starting point.
        touch(window, downTime, MotionEvent.ACTION_UP, PointF(from.x + dx, from.y + dy))
        // 600 ms of looper time lets click handlers, animations and started activities run before
        // the next command; the method always returns true.
        idle(600)
        return true
    }

    /**
     * Requests answered already, so each permission request is answered at most once.
     */
    private val answered = mutableSetOf<Any>()

    /**
     * Answers the system's permission dialog (which the host doesn't draw) for the latest request
     * of an open activity, allowing or denying all it asks; the permissions asked, or null if none.
     */
    fun answerPermissions(allow: Boolean): List<String>? {
        // Newest activity first, skipping destroyed ones; an activity whose latest request was
        // already answered falls through to older ones.
        for (a in controllers.reversed().map { it.get() }.filter { !it.isDestroyed }) {
            val request = shadowOf(a).lastRequestedPermission?.takeIf { answered.add(it) } ?: continue
            val permissions = request.requestedPermissions
            // The shadow application's grants change first, so permission checks made in the
            // callback agree with the answer.
            if (allow) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
            val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // Every permission asked gets the same result.
            a.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
            idle(300)
            return permissions.toList()
        }
        return null
    }

    /** Taps the view with this id name or text, or the link span with this text; false if none. */
    fun tap(target: String): Boolean = touch(target)

    fun type(idName: String, text: String): Boolean {
        // The first EditText with that id name, topmost window first; setText sends no key events.
        val field = views().filterIsInstance<EditText>().firstOrNull { idName(it) == idName } ?: return false
        field.setText(text)
        idle()
        return true
    }

    /** Sends a code to mobile from the login form's get-code label and answers the code the backend sent. */
    fun gainCode(mobile: String, timeoutMs: Long = 5000): String {
        // Needs the form's views etPhone and tvGainCode; the test fails if the tap finds nothing
        // or if no code reaches Backend within timeoutMs.
        type("etPhone", mobile)
        assertTrue(tap("tvGainCode"))
        assertTrue(waitFor(timeoutMs) { Backend.server.lastSmsCode(mobile) != null })
        return Backend.server.lastSmsCode(mobile)!!
    }

    /**
     * Fails with the last toast's text if no toast with exactly this text shows within the default
     * 5000 ms.
     */
    fun waitForToast(text: String) = assertTrue("toast $text, was ${lastToast()}", waitFor { lastToast() == text })

    fun back() {
        // Keys go to the topmost window, so an open dialog handles back first; nothing happens
        // when there are no windows.
        val top = roots().firstOrNull() ?: return
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle(300)
    }

    /** Draws every window, bottom first, into a PNG under target/. */
    fun screenshot(name: String): File {
        // Bottom window first; it sets the bitmap's size and stands for the screen when the others
        // are placed.
        val windows = roots().reversed()
        val base = windows.first()
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEachIndexed { index, root ->
            if (index > 0) canvas.drawColor(Color.argb(128, 0, 0, 0))
            val at = windowAt(root, base)
            canvas.save()
            canvas.translate(at.x, at.y)
            root.draw(canvas)
            canvas.restore()
        }
        // The path is relative to the working directory.
        val out = File("target/screens/$name.png")
        out.parentFile!!.mkdirs()
        // PNG is lossless, so the quality argument has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }

    companion object {
        /**
         * Shared by all instances and tests in the process; only closeAll empties it.
         */
        private val controllers = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

        /**
         * Ends every activity the test opened, as the system does when the app goes away, so
         * view-model scopes shared between activities end with their hosts; tests call it last.
         */
        fun closeAll() {
            // Newest first; each step is wrapped in runCatching because a controller may already
            // be past that state.
            controllers.reversed().forEach { c -> runCatching { c.pause() }; runCatching { c.stop() }; runCatching { c.destroy() } }
            controllers.clear()
            // Runs work posted while the activities were torn down.
            shadowOf(Looper.getMainLooper()).idle()
            // Hosts the test left in other states (moved to the back, say) may not have reached
            // ON_DESTROY: the app's process is gone, and the scopes shared between activities with it.
            com.dortemex.squirrelsleep.core.ext.viewModelStores.values.forEach { it.viewModelStore.clear() }
            // The map is emptied too, so the next test starts with no stored scopes.
            com.dortemex.squirrelsleep.core.ext.viewModelStores.clear()
        }
    }
}

/** The view and every view under it, depth first. */
fun descendants(view: View): Sequence<View> = sequence {
    // Pre-order and lazy: the view comes before its children, and children are read only as the
    // sequence is walked.
    yield(view)
    if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(descendants(view.getChildAt(i)))
}

/** Every fragment of this manager, nested ones included. */
fun fragments(manager: FragmentManager): List<Fragment> =
    manager.fragments.flatMap { listOf(it) + if (it.isAdded) fragments(it.childFragmentManager) else emptyList() }

/** The text of the last toast, whether made with a text or (utilcode's ToastUtils) a view. */
fun lastToast(): String? = ShadowToast.getLatestToast()?.let { toast ->
    @Suppress("DEPRECATION")
    toast.view?.let { view -> descendants(view).filterIsInstance<TextView>().firstOrNull()?.text?.toString() }
        ?: ShadowToast.getTextOfLatestToast()
}

/** A mobile number no earlier sign-up has used. */
fun newMobile() = "137" + (System.nanoTime() / 1000 % 100_000_000).toString().padStart(8, '0')
