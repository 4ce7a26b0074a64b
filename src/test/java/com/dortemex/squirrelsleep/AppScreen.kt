package com.dortemex.squirrelsleep

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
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
    val app: Application = ApplicationProvider.getApplicationContext()
    var activity: Activity? = null
        private set

    /** Every activity opened so far, oldest first. */
    val opened = mutableListOf<Activity>()

    fun launch(): AppScreen {
        Backend.start(app)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(intent)
        return this
    }

    /** Opens this intent's activity, as if it had been started, and follows what it starts. */
    fun open(intent: android.content.Intent): AppScreen {
        Backend.start(app)
        start(intent)
        return this
    }

    /**
     * The host's part of binding a service: Robolectric hands a bound connection only the binders
     * registered for a component, so the app's media service is created and its binder registered.
     */
    private fun registerServices() {
        val component = android.content.ComponentName(app, MediaService::class.java)
        val intent = android.content.Intent().setComponent(component)
        val binder = Robolectric.buildService(MediaService::class.java, intent).create().get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
    }

    private fun start(intent: android.content.Intent) {
        if (opened.isEmpty()) {
            registerServices()
            // The main thread's animation time never goes back, but Robolectric's clock restarts
            // with each test (and a Bedroom moves it years on): an unlocked read sets it to now,
            // else scrolls and animations stand still after such a test.
            android.view.animation.AnimationUtils.currentAnimationTimeMillis()
        }
        @Suppress("UNCHECKED_CAST")
        val clazz = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(clazz, intent)
        controllers += controller
        activity = controller.setup().get()
        opened += activity!!
        idle(100)
    }

    /** Runs the main looper for ms, then opens any activity that was started meanwhile. */
    fun idle(ms: Long = 50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        val next = shadowOf(app).nextStartedActivity ?: activity?.let { shadowOf(it).nextStartedActivity }
        if (next != null) start(next)
    }

    /** Runs the main looper in real time until condition holds or timeoutMs pass, for replies from the backend. */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            idle(20)
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    /** The windows' root views, topmost first. */
    fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(instance) as List<View>).filter { it.isAttachedToWindow && it.isShown }.reversed()
    }

    fun views(): List<View> = roots().flatMap { descendants(it).filter { v -> v.isShown }.toList() }

    fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** Visible texts, topmost window first. */
    fun texts(): List<String> = views().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    /** Taps the view with this id name or text, or the link span with this text; false if none. */
    fun tap(target: String): Boolean {
        for (view in views()) {
            if (idName(view) == target || (view is TextView && view.text.toString() == target)) {
                view.performClick()
                idle(600)
                return true
            }
            val text = (view as? TextView)?.text
            if (text is Spanned) {
                text.getSpans(0, text.length, ClickableSpan::class.java).firstOrNull {
                    text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == target
                }?.let {
                    it.onClick(view)
                    idle(600)
                    return true
                }
            }
        }
        return false
    }

    fun type(idName: String, text: String): Boolean {
        val field = views().filterIsInstance<EditText>().firstOrNull { idName(it) == idName } ?: return false
        field.setText(text)
        idle()
        return true
    }

    /** Sends a code to mobile from the login form's get-code label and answers the code the backend sent. */
    fun gainCode(mobile: String, timeoutMs: Long = 5000): String {
        type("etPhone", mobile)
        assertTrue(tap("tvGainCode"))
        assertTrue(waitFor(timeoutMs) { Backend.server.lastSmsCode(mobile) != null })
        return Backend.server.lastSmsCode(mobile)!!
    }

    fun waitForToast(text: String) = assertTrue("toast $text, was ${lastToast()}", waitFor { lastToast() == text })

    fun back() {
        val top = roots().firstOrNull() ?: return
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle(300)
    }

    /** Draws every window, bottom first, into a PNG under target/. */
    fun screenshot(name: String): File {
        val windows = roots().reversed()
        val base = windows.first()
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEachIndexed { index, root ->
            if (index > 0) canvas.drawColor(Color.argb(128, 0, 0, 0))
            val gravity = (root.layoutParams as? WindowManager.LayoutParams)?.gravity ?: Gravity.CENTER
            val x = if (gravity == Gravity.FILL) 0f else (bitmap.width - root.width) / 2f
            val y = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.BOTTOM -> (bitmap.height - root.height).toFloat()
                Gravity.TOP -> 0f
                else -> if (gravity == Gravity.FILL) 0f else (bitmap.height - root.height) / 2f
            }
            canvas.save()
            canvas.translate(x, y)
            root.draw(canvas)
            canvas.restore()
        }
        val out = File("target/screens/$name.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }

    companion object {
        private val controllers = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

        /**
         * Ends every activity the test opened, as the system does when the app goes away, so
         * view-model scopes shared between activities end with their hosts; tests call it last.
         */
        fun closeAll() {
            controllers.reversed().forEach { c -> runCatching { c.pause() }; runCatching { c.stop() }; runCatching { c.destroy() } }
            controllers.clear()
            shadowOf(Looper.getMainLooper()).idle()
            // Hosts the test left in other states (moved to the back, say) may not have reached
            // ON_DESTROY: the app's process is gone, and the scopes shared between activities with it.
            com.dortemex.squirrelsleep.core.ext.viewModelStores.values.forEach { it.viewModelStore.clear() }
            com.dortemex.squirrelsleep.core.ext.viewModelStores.clear()
        }
    }
}

/** The view and every view under it, depth first. */
fun descendants(view: View): Sequence<View> = sequence {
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
