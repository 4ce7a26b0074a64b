/*
 * Drives the app as a user would, under Robolectric: every test first runs signedInOnSleepTab,
 * which agrees to the privacy dialog, opens the Sleep tab, presses start as a guest and logs in by
 * the device's number. After that, helpers reach the tab's pages through HomeSleepFragment's child
 * fragment manager by tag and bind fresh view bindings to their views. The fields screen and home
 * are set only by openHome, so the view-model getters and page helpers need it to have run first.
 * setUp resets Bedroom and the user, grants the microphone and allows exact alarms, and closeApp
 * stops any session left running. Alarms are read from ShadowAlarmManager and fired by sending
 * their PendingIntent.
 */
package com.dortemex.squirrelsleep

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.home.HomeActivity
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentAlarmRepeatBinding
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentWorkAndRestBinding
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentAllowBackgroundBinding
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentXiaomiCloseBatteryOptimizeBinding
import com.dortemex.squirrelsleep.home.databinding.FragmentHomeMineBinding
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepStartBinding
import com.dortemex.squirrelsleep.home.databinding.ItemHomeOptimizeOperationBinding
import com.dortemex.squirrelsleep.home.viewmodel.RingtoneSelectViewModel
import com.dortemex.squirrelsleep.home.ui.mine.HomeMineFragment
import com.dortemex.squirrelsleep.home.ui.startsleep.HomeSleepFragment
import com.dortemex.squirrelsleep.home.ui.startsleep.SleepMonitorFragment
import com.dortemex.squirrelsleep.home.ui.startsleep.SleepStartFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel
import com.dortemex.squirrelsleep.login.LoginActivity
import com.google.android.material.tabs.TabLayout
import com.mobile.auth.gatewayauth.LoginAuthActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowBuild
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The Sleep tab (睡眠) as a signed-in user meets it: starting sleep from the tab, the monitoring
 * screen, stopping by the slider and the report, the alarm and bedtime-reminder settings and their
 * firing, the optimise guides and the recording setting; then the rules they rest on. The sleep
 * SDK hears the Bedroom (microphone, AAC encoder, accelerometer) on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(
    qualifiers = "w411dp-h891dp-xxhdpi",
    instrumentedPackages = ["app.sleep", "apnea.", "analysis.", "storage.", "com.sz.sleep.api.SleepMonitorApi", "com.sz.sleep.internal.func."]
)
class SleepTabTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The simulated room whose sound and clock the sleep SDK hears; it is shared by every helper
     * that advances time or listens.
     */
    private val bedroom = Bedroom(app)
    /**
     * Set by openHome; every helper that reads screen depends on it.
     */
    private lateinit var screen: AppScreen
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        // Bedroom's stored data is cleared before the room is set up at the current wall-clock
        // time, so each test starts from the same room.
        Bedroom.forgetSleepData()
        bedroom.setUp(System.currentTimeMillis())
        // Granted for every test; withoutRecordingPermission runs after this and denies it again,
        // which overrides the grant.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Each test starts as a new install: no one signed in yet.
        UserConstants.userData = null
        // Robolectric's AlarmManager then answers canScheduleExactAlarms with true for the app.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    @After
    fun closeApp() {
        // Ends a session a test left running, so its threads don't hear the next test's room.
        if (::home.isInitialized) runCatching { trends.stopSleep() }
        // Runs after stopSleep so that the session is stopped before its activities are torn down.
        AppScreen.closeAll()
    }

    // ---- the way there ----

    private val trends get() = ViewModelProvider(home)[HomeSleepTrendsViewModel::class.java]
    /**
     * Each access goes through ViewModelProvider(home), so it returns the same instance the
     * activity's fragments use; home must already be set.
     */
    private val alarms get() = ViewModelProvider(home)[HomeAlarmClockViewModel::class.java]

    /** Launches the app, agrees to the privacy dialog and waits for the home page. */
    private fun openHome() {
        screen = AppScreen().launch()
        // tap returns whether a view with this text was found and tapped; asserting it turns a
        // missing dialog into a failure here rather than a later timeout.
        assertTrue(screen.tap("同意"))
        assertTrue(screen.waitFor { screen.activity is HomeActivity })
        home = screen.activity as HomeActivity
        // The home page can open before userData is filled in, so the test waits for it;
        // signedInOnSleepTab later waits for userStatus to change again after login.
        assertTrue(screen.waitFor { UserConstants.userData != null })
    }

    /** Taps a tab of the bottom bar by its label. */
    private fun tab(label: String) {
        // Only a label inside a TabLayout.TabView counts, so a heading elsewhere with the same
        // text is never taken; first throws NoSuchElementException if there is no such tab.
        val text = home.window.decorView.all().filterIsInstance<TextView>()
            .first { it.text.toString() == label && it.ancestors().any { p -> p is TabLayout.TabView } }
        (text.ancestors().first { it is TabLayout.TabView } as View).performClick()
        // Gives the tab switch and its fragment transaction 600 ms on the looper before the caller
        // reads the new page.
        screen.idle(600)
    }

    /** The tab the home page shows. */
    private fun currentTab() = ViewModelProvider(home)[HomeViewModel::class.java].tabStateFlow.value

    /**
     * single throws if there is no HomeSleepFragment or more than one, so a tab that was never
     * opened fails here.
     */
    private fun sleepFragment() = home.supportFragmentManager.fragments.filterIsInstance<HomeSleepFragment>().single()
    /**
     * The cast fails if no fragment has this tag, because a null value cannot be cast to the
     * non-null type.
     */
    private fun startPage() = sleepFragment().childFragmentManager.findFragmentByTag("SleepStartFragment") as SleepStartFragment
    private fun monitorPage() = sleepFragment().childFragmentManager.findFragmentByTag("SleepMonitorFragment") as SleepMonitorFragment
    /**
     * Binds a new binding each call; requireView throws once the page's view is destroyed, so
     * callers must not keep a binding across page changes.
     */
    private fun start() = FragmentSleepStartBinding.bind(startPage().requireView())
    private fun monitor() = FragmentSleepMonitorBinding.bind(monitorPage().requireView())

    /** Opens the alarm settings from the start page. */
    private fun openAlarmSettings(): DialogFragment {
        start().ivAlarm.performClick()
        screen.idle(300)
        // The settings dialog lives in the start page's child manager under the tag workAndRest,
        // and only after the 300 ms idle has let its show transaction commit.
        return startPage().childFragmentManager.findFragmentByTag("workAndRest") as DialogFragment
    }

    /** Switches the bedtime reminder in 作息设置 on or off, then closes the settings. */
    private fun toggleBedtimeReminder() {
        val dialog = openAlarmSettings()
        // performClick flips the switch, so two calls bring it back to where it started; the tests
        // use that pair to switch on and then off again.
        DialogFragmentWorkAndRestBinding.bind(dialog.requireView()).switchSleepNotify.performClick()
        screen.idle(300)
        dialog.dismiss()
    }

    /** Presses and releases the start button, which then plays its release animation. */
    private fun pressStart() {
        val button = start().tvStartSleep
        val t = SystemClock.uptimeMillis()
        // The down and up events share one downTime and position (5, 5) inside the button; only
        // the up event's time is 80 ms later.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // The 400 ms idle runs the release animation on Robolectric's clock; the caller then sees
        // either the login page or the start mask.
        screen.idle(400)
    }

    /**
     * Home, the Sleep tab, and the start button as a guest: the login page opens, where the
     * device's number logs in, and the home page is back.
     */
    private fun signedInOnSleepTab() {
        openHome()
        tab("睡眠")
        pressStart()
        // screen.opened keeps every activity launched so far, so a LoginActivity that has already
        // moved on to the next screen is still found.
        assertTrue("a guest is sent to login", screen.opened.any { it is LoginActivity })
        assertTrue(screen.waitFor { screen.activity is LoginAuthActivity })
        assertTrue(screen.tap("本机号码一键登录"))
        assertTrue(screen.tap("同意并登录"))
        // The assertion waits until the stored user's userStatus reads 2, the value the following
        // steps take as being signed in.
        assertTrue(screen.waitFor { UserConstants.userData?.userStatus == 2 })
        // all is true for an empty list, so the assertion also passes if no LoginActivity was
        // kept.
        assertTrue(screen.waitFor { screen.opened.filterIsInstance<LoginActivity>().all { it.isFinishing } })
    }

    /** Long-presses start as a signed-in user: the mask plays and monitoring opens. */
    private fun startSleeping() {
        pressStart()
        // Both must hold: the monitoring page is shown, and the view model reports sleeping, which
        // stays false when the permission is refused.
        assertTrue("monitoring opens", screen.waitFor { monitorPage().isVisible && trends.sleepingFlow.value })
    }

    /** Drags the slider of the lock bar to its end, as a finger would. */
    private fun slideToEnd() {
        val bar = monitor().slideView
        // The slider's knob is taken to be the bar's first child; all x positions are counted from
        // the knob's centre.
        val knob = (bar as ViewGroup).getChildAt(0)
        val y = bar.height / 2f
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, dt: Long) = bar.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, y, 0))
        send(MotionEvent.ACTION_DOWN, knob.left + knob.width / 2f, 0)
        // Ten moves, each 10 ms apart, step a tenth of the bar's width; for a bar 1000 px wide
        // with a knob at left 0 and width 100, x runs 150, 250 … 1050, which passes the bar's end.
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, knob.left + knob.width / 2f + bar.width * i / 10f, 10L * i)
        // The finger lifts at 120 ms at the bar's right edge, which is after the last move at 100
        // ms.
        send(MotionEvent.ACTION_UP, bar.width.toFloat(), 120)
        screen.idle(100)
    }

    private fun dialogShowing(text: String) = screen.texts().contains(text)

    /** The list row that shows this text. */
    private fun row(text: String): View {
        val label = screen.views().filterIsInstance<TextView>().first { it.text.toString() == text }
        // Climbs from the label to the ancestor whose parent is the RecyclerView, that is the item
        // view that takes clicks; the safe cast skips parents that are not Views, such as the view
        // root.
        return label.ancestors().first { (it as? View)?.parent is RecyclerView } as View
    }

    /** The rows of the optimise list, scrolled into view one by one. */
    private fun optimizeRows(): List<ItemHomeOptimizeOperationBinding> {
        val dialog = startPage().childFragmentManager.findFragmentByTag("Optimize") as DialogFragment
        val list = dialog.requireView().all().filterIsInstance<RecyclerView>().first()
        // A RecyclerView only keeps holders for laid-out positions, so each row is scrolled to and
        // laid out (the 50 ms idle) before findViewHolderForAdapterPosition; without that the !!
        // would throw for rows off screen.
        return (0 until list.adapter!!.itemCount).map { i ->
            list.scrollToPosition(i)
            screen.idle(50)
            ItemHomeOptimizeOperationBinding.bind(list.findViewHolderForAdapterPosition(i)!!.itemView)
        }
    }

    private fun optimizeTitles() = optimizeRows().map { it.tvOperationTitle.text.toString() }

    /** Taps the button of the optimise list's row with this title. */
    private fun optimize(title: String) = optimizeRows().first { it.tvOperationTitle.text.toString() == title }.btnGoOptimize.performClick()

    /** The fragment of this type anywhere in the home page, child fragments included. */
    private inline fun <reified T : Fragment> fragment(): T =
        fragments(home.supportFragmentManager).filterIsInstance<T>().single()

    /** Runs the main looper, then takes the activity the app asked the system to open, if any. */
    private fun startedIntent(): Intent? {
        // startActivity may be posted to the main looper, so the looper runs first; each call
        // removes the intent it returns from Robolectric's queue.
        shadowOf(Looper.getMainLooper()).idle()
        // The app's queue is checked before the activity's, so an intent started from the
        // application context is found first.
        return shadowOf(app).nextStartedActivity ?: shadowOf(home).nextStartedActivity
    }

    private fun alarmManager() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /** The scheduled alarm whose broadcast carries this action. */
    private fun scheduled(action: String): ShadowAlarmManager.ScheduledAlarm? =
        alarmManager().scheduledAlarms.lastOrNull { shadowOf(it.operation).savedIntent.action == action }

    private fun fire(alarm: ShadowAlarmManager.ScheduledAlarm) {
        // Sending the PendingIntent delivers its broadcast just as AlarmManager would at the
        // trigger time, so the clock does not need to reach triggerAtMs.
        alarm.operation!!.send()
        // Gives the receiver and the UI it updates 400 ms to react before the caller asserts.
        screen.idle(400)
    }

    /**
     * Uses the default locale and time zone, the same ones the app's own HH:mm labels are compared
     * against.
     */
    private fun hhmm(time: Long) = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time))

    private fun View.all(): Sequence<View> = sequence {
        // Pre-order walk: the root first, then each child's subtree in child order.
        yield(this@all)
        if (this@all is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).all())
    }

    /**
     * Starts at the parent, so the view itself is excluded, and stops when a parent is null; the
     * sequence can include ViewParents that are not Views.
     */
    private fun View.ancestors() = generateSequence(parent) { it.parent }

    // ---- one test a job ----

    @Test
    fun startingSleepFromTheTabPlaysTheMaskAndOpensMonitoringWithTheMicrophone() {
        signedInOnSleepTab()
        assertTrue(startPage().isVisible)
        startSleeping()
        assertFalse(startPage().isVisible)
        // The mask played and closed itself.
        assertTrue(screen.waitFor { home.supportFragmentManager.findFragmentByTag("startMaskAnim") == null })
        // The SDK runs: the recording icon is on and the microphone is being read.
        assertTrue(monitor().ivPermissionRecord.isSelected)
        // The clock shows the time and the date.
        assertTrue(screen.waitFor { monitor().tvNowTime.text.matches(Regex("\\d\\d:\\d\\d")) && monitor().tvDate.text.contains("月") })
        // Checks that the SDK actually read the simulated microphone, not only that the page shows
        // the recording icon.
        assertTrue(bedroom.waitFor(5_000, live = true) { bedroom.recorderReads > 0 })
        assertTrue(screen.waitFor { lastToast() == "正常监测中\n正在使用麦克风监测睡眠" })
    }

    @Test
    fun theMonitoringScreenShowsThePowerTipAndItsMenuSetsTheTimerAndTheAlarm() {
        signedInOnSleepTab()
        startSleeping()
        // The first session of this user shows the full power notice.
        assertTrue(dialogShowing("请保持手机电量充足\n放置距离50cm~80cm为宜"))
        assertTrue(screen.tap("我知道了"))
        // The alarm state reads 闹钟未设置 (alarm not set) until the menu sets one.
        assertEquals("闹钟未设置", monitor().tvAlarmState.text.toString())

        monitor().ivMenu.performClick()
        screen.idle(300)
        assertTrue(screen.texts().containsAll(listOf("定时关闭", "设置闹钟", "使用帮助")))
        assertTrue(screen.tap("定时关闭"))
        assertTrue(screen.tap("确定"))
        // The help-sleep audio stops after the first choice, 15 minutes (the countdown runs).
        assertTrue(ViewModelProvider(home)[MusicPlayViewModel::class.java].shutDownCountdownLive.value!! in 14 * 60..15 * 60)

        Thread.sleep(350)
        monitor().ivMenu.performClick()
        screen.idle(300)
        assertTrue(screen.tap("设置闹钟"))
        assertTrue(screen.tap("确定"))
        // The picker starts at the stored 07:30; confirming switches the alarm on for then.
        assertTrue(screen.waitFor { monitor().tvAlarmState.text.toString() == "闹钟时间07:30" })
        val ring = scheduled("${app.packageName}.ACTION_ALARM")
        assertNotNull("the wake alarm is scheduled", ring)
        // The scheduled trigger, in local time, must match the 07:30 the label shows.
        assertEquals("07:30", hhmm(ring!!.triggerAtMs))
    }

    @Test
    fun slidingTheLockBarAfterHalfAnHourStopsAndViewReportOpensTheReportTab() {
        signedInOnSleepTab()
        startSleeping()
        screen.tap("我知道了")
        // 31 minutes is just over the 30-minute minimum; stoppingWithinHalfAnHour uses 29 to test
        // the other side of that limit.
        bedroom.advance(31 * 60_000L)
        slideToEnd()
        // The mask closes over the slider, then monitoring stops and the start page is back.
        assertTrue(screen.waitFor(15_000) { dialogShowing("您本次的睡眠报告已生\n成，快去看看吧！") })
        assertFalse(trends.sleepingFlow.value)
        assertTrue(startPage().isVisible)
        // The night's report is uploaded.
        assertTrue(screen.waitFor { Backend.server.requests.any { it.startsWith("POST /api/user/upSleepReport") } })
        assertTrue(screen.tap("查看报告"))
        assertEquals(HomeTabSelected.REPORT, currentTab())
    }

    @Test
    fun theAlarmSettingsRepeatRingtoneAndSnoozeAreSavedAndShownOnTheStartPage() {
        signedInOnSleepTab()
        val dialog = openAlarmSettings()
        val settings = DialogFragmentWorkAndRestBinding.bind(dialog.requireView())
        // Switching on the wake alarm shows the gAlarm group, which holds the repeat, ringtone and
        // snooze controls used below.
        settings.switchAwakeAlarm.performClick()
        screen.idle(300)
        assertTrue(settings.gAlarm.visibility == View.VISIBLE)

        // Repeat: working days.
        settings.tvRepeatMode.performClick()
        screen.idle(300)
        // The repeat picker is a child of the settings dialog, not of the start page, so it is
        // looked up in the dialog's child manager.
        val repeat = dialog.childFragmentManager.findFragmentByTag("alarmRepeat") as DialogFragment
        DialogFragmentAlarmRepeatBinding.bind(repeat.requireView()).ivOne2Five.performClick()
        // The chosen days show in the settings only after the picker is dismissed and the looper
        // has run.
        repeat.dismiss()
        screen.idle(300)
        assertTrue(screen.waitFor { settings.tvRepeatMode.text.toString() == "周一至周五" })

        // Ringtone: the backend's list; a row is previewed and chosen on closing.
        settings.tvAlarmSoundDesc.performClick()
        assertTrue(screen.waitFor { screen.texts().contains("轻柔钢琴") })
        assertTrue(Backend.server.requests.any { it.startsWith("GET /api/audio/ring/page") })
        val ring = dialog.childFragmentManager.findFragmentByTag("alarmRingSelect") as DialogFragment
        val preview = ViewModelProvider(ring)[RingtoneSelectViewModel::class.java]
        // It opens on the alarm's own ringtone.
        assertEquals(alarms.alarmState.value.alarmMusicTitle, preview.selectedAudioState.value?.second)
        row("轻柔钢琴").performClick()
        // Selecting a row changes the preview's selection only once its file is ready, so the wait
        // also covers the download.
        assertTrue("the ringtone is downloaded for its preview", screen.waitFor { preview.selectedAudioState.value?.second == "轻柔钢琴" })
        ring.dismiss()
        screen.idle(300)
        assertTrue(screen.waitFor { settings.tvAlarmSoundDesc.text.toString() == "轻柔钢琴" })
        // On closing, the preview's chosen file path becomes the alarm's ringtone, and the next
        // line checks that this file is not empty.
        assertEquals(preview.selectedAudioState.value!!.first, alarms.alarmState.value.alarmMusic)
        assertTrue(File(alarms.alarmState.value.alarmMusic).length() > 0)

        // Snooze 10 minutes.
        settings.rbMin10.performClick()
        screen.idle(300)
        assertEquals(1, alarms.alarmState.value.sleepMoreConfig)

        dialog.dismiss()
        screen.idle(300)
        val saved = alarms.alarmState.value
        assertTrue(saved.hasAwakeAlarm)
        // The day mode stored after the working-days choice is the number 2.
        assertEquals(2, saved.alarmDayMode)
        // The start page shows the next alarm: 07:30 with the time left when it is within a day
        // (a weekday's), else the day it rings.
        assertTrue(screen.waitFor { start().tvNoAlarm.text.toString() != "闹钟未设置" })
        val prompt = start().tvAlarmPrompt.text.toString()
        // Which branch holds depends on the weekday the test runs on: a ring within a day shows
        // 07:30 and the time left, any other shows the day it rings.
        if (start().tvNoAlarm.text.toString() == "07:30") assertTrue(prompt, prompt.startsWith("距离闹钟："))
        else assertTrue(prompt, prompt.endsWith("闹钟未开启"))
    }

    @Test
    fun theBedtimeReminderNotifiesAndTheWakeAlarmRingsSnoozesAndCloses() {
        signedInOnSleepTab()
        // The bedtime reminder, switched on in the settings, is scheduled by the home page.
        val dialog = openAlarmSettings()
        val settings = DialogFragmentWorkAndRestBinding.bind(dialog.requireView())
        // Both switches are clicked before one idle; the wake alarm is needed later for the
        // monitoring part of this test.
        settings.switchSleepNotify.performClick()
        settings.switchAwakeAlarm.performClick()
        screen.idle(300)
        dialog.dismiss()
        val reminderAction = "${app.packageName}.action.SLEEP_NOTIFY_TIMEOUT"
        assertTrue(screen.waitFor { scheduled(reminderAction) != null })
        // The reminder is scheduled for the default bedtime 22:30, local time.
        assertEquals("22:30", hhmm(scheduled(reminderAction)!!.triggerAtMs))
        fire(scheduled(reminderAction)!!)
        // single also asserts that firing the reminder posted exactly one notification.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("该睡觉啦", notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString())
        // Its tap (and its dismissal) is the stop action.
        assertEquals("${app.packageName}.action.ACTION_SLEEP_NOTIFY_STOP_PLAYER", shadowOf(notification.contentIntent).savedIntent.action)
        // Sending the tap's PendingIntent stops the reminder before monitoring starts.
        notification.contentIntent.send()
        screen.idle(100)

        // The wake alarm, while monitoring, rings on the monitoring screen.
        startSleeping()
        screen.tap("我知道了")
        // Close and snooze wait for the alarm.
        assertFalse(monitor().tvSleepAlarmClose.isShown || monitor().tvSleepMoreMin.isShown)
        val wake = "${app.packageName}.ACTION_ALARM"
        assertTrue(screen.waitFor { scheduled(wake) != null })
        fire(scheduled(wake)!!)
        assertEquals("闹钟已响铃", monitor().tvAlarmState.text.toString())
        assertTrue(monitor().tvSleepAlarmClose.isShown)
        assertEquals("再睡5分钟", monitor().tvSleepMoreMin.text.toString())

        val before = System.currentTimeMillis()
        monitor().tvSleepMoreMin.performClick()
        screen.idle(100)
        assertFalse(monitor().tvSleepMoreMin.isShown)
        val snooze = scheduled(wake)!!.triggerAtMs
        // The snoozed alarm must fall between 5 minutes and 5 minutes plus 5 s after the tap, so
        // delay from the looper is allowed for.
        assertTrue(snooze - before in 5 * 60_000L..5 * 60_000L + 5_000)
        assertEquals("闹钟时间" + hhmm(snooze), monitor().tvAlarmState.text.toString())

        // The snoozed alarm is the last one scheduled for the action, so it rings again; closing
        // it then hides both buttons.
        fire(scheduled(wake)!!)
        assertEquals("闹钟已响铃", monitor().tvAlarmState.text.toString())
        monitor().tvSleepAlarmClose.performClick()
        screen.idle(100)
        assertFalse(monitor().tvSleepAlarmClose.isShown)
        assertFalse(monitor().tvSleepMoreMin.isShown)

        // Switched off, the next bedtime reminder is cancelled.
        assertTrue(screen.waitFor { scheduled(reminderAction) != null })
        toggleBedtimeReminder()
        assertTrue(screen.waitFor { scheduled(reminderAction) == null })
    }

    @Test
    fun anAlarmWhoseTimeComesIsSentAsTheSystemDoes() {
        signedInOnSleepTab()
        toggleBedtimeReminder()
        val reminder = "${app.packageName}.action.SLEEP_NOTIFY_TIMEOUT"
        assertTrue(screen.waitFor { scheduled(reminder) != null })
        // The reminder's time comes in a second: the host sends it and the app notifies.
        app.getSystemService(AlarmManager::class.java).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, scheduled(reminder)!!.operation)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(screen.waitFor { notifications.allNotifications.any { it.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)?.toString() == "该睡觉啦" } })
        // Switched off again: the stored reminder outlives the test and would ring in later ones.
        toggleBedtimeReminder()
        assertTrue(screen.waitFor { scheduled(reminder) == null })
    }

    @Test
    fun theOptimiseGuidesFollowTheMakerAndOpenItsSettings() {
        signedInOnSleepTab()
        assertTrue(screen.tap("加速"))
        // The list and its order are checked exactly for a device of no listed manufacturer.
        assertEquals(listOf("忽略电池优化", "允许后台运行", "关闭省电优化", "多任务锁定"), optimizeTitles())
        optimize("忽略电池优化")
        val request = startedIntent()!!
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        // The request names the app through a package: URI, as the platform's ignore-optimisations
        // screen expects.
        assertEquals("package:${app.packageName}", request.dataString)
        // A maker of no guide of its own: the app's settings page.
        optimize("允许后台运行")
        screen.idle(300)
        // The guide opened by the row is the most recently added fragment in the optimise dialog's
        // child manager.
        val guide0 = startPage().childFragmentManager.findFragmentByTag("Optimize")!!.childFragmentManager.fragments.last()
        DialogFragmentAllowBackgroundBinding.bind(guide0.requireView()).btnGoSetting.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, startedIntent()!!.action)
        (guide0 as DialogFragment).dismiss()
        (startPage().childFragmentManager.findFragmentByTag("Optimize") as DialogFragment).dismiss()
        screen.idle(300)

        // On a Xiaomi phone the list is Xiaomi's own, and its guide opens MIUI's power centre.
        ShadowBuild.setManufacturer("Xiaomi")
        Thread.sleep(350)
        assertTrue(screen.tap("加速"))
        assertEquals(listOf("关闭省电限制", "关闭省电优化", "多任务锁定"), optimizeTitles())
        optimize("关闭省电优化")
        screen.idle(300)
        val optimize = startPage().childFragmentManager.findFragmentByTag("Optimize") as DialogFragment
        val guide = optimize.childFragmentManager.findFragmentByTag("closeBatteryOptimize") as DialogFragment
        DialogFragmentXiaomiCloseBatteryOptimizeBinding.bind(guide.requireView()).btnGoSetting.performClick()
        val miui = startedIntent()!!
        // The guide's intent targets an explicit component, compared here in flattened
        // package/class form.
        assertEquals("com.miui.securitycenter/com.miui.powercenter.PowerMainActivity", miui.component!!.flattenToString())
    }

    @Test
    fun switchingRecordingOffKeepsSnoresFromBeingSaved() {
        signedInOnSleepTab()
        tab("我的")
        val mine = fragment<HomeMineFragment>()
        FragmentHomeMineBinding.bind(mine.requireView()).ivSetting.performClick()
        screen.idle(300)
        assertTrue(screen.tap("睡眠监测设置"))
        // The switch is found by its resource id name, since it has no text to tap; it starts
        // checked, so one click switches recording off.
        val switch = screen.views().first { screen.idName(it) == "switch_record_config" } as android.widget.CompoundButton
        assertTrue(switch.isChecked)
        switch.performClick()
        // Two back presses leave the two settings pages before the Sleep tab is opened again.
        screen.back()
        screen.back()
        tab("睡眠")

        startSleeping()
        screen.tap("我知道了")
        bedroom.sound = Bedroom.SNORE
        // Three seconds of snoring, then eight of silence, give the SDK a snore followed by its
        // end while recording is off.
        bedroom.listen(3_000)
        bedroom.sound = Bedroom.SILENCE
        bedroom.listen(8_000)
        assertTrue("the microphone was heard", bedroom.recorderReads > 0)
        // walk is recursive, so a .pcm or .aac clip in any folder of filesDir would fail the test.
        val clips = app.filesDir.walk().filter { it.isFile && (it.name.endsWith(".pcm") || it.name.endsWith(".aac")) }.toList()
        assertEquals(emptyList<File>(), clips)
    }

    // ---- the rules ----

    @Test
    fun stoppingWithinHalfAnHourGivesTheNoReportNoticeInstead() {
        signedInOnSleepTab()
        startSleeping()
        screen.tap("我知道了")
        // 29 minutes is under the 30-minute minimum, so the session ends without a report.
        bedroom.advance(29 * 60_000L)
        slideToEnd()
        assertTrue(screen.waitFor(15_000) { dialogShowing("本次睡眠不足30分钟\n无法为您生成报告") })
        assertFalse(screen.texts().contains("查看报告"))
        assertTrue(screen.tap("我知道了"))
        // The notice's only button closes it and the home page stays on the Sleep tab.
        assertEquals(HomeTabSelected.SLEEP, currentTab())
    }

    @Test
    fun withoutRecordingPermissionThePromptAsksAndARefusalOpensTheAppSettings() {
        // Runs after setUp's grant, so for this test the microphone is refused.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        signedInOnSleepTab()
        pressStart()
        // The monitoring page still opens without the permission, but sleeping stays false.
        assertTrue(screen.waitFor { monitorPage().isVisible })
        assertTrue(dialogShowing("睡眠监测功能需要您进行录音授权"))
        assertFalse(trends.sleepingFlow.value)
        // The system's permission page is asked for; here the user refuses there.
        (screen.views().first { it is TextView && it.text.toString() == "去授权" }).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The permission request is started for a result from the activity; the next line empties
        // the app's queue so startedIntent below finds only the settings intent.
        val asked = shadowOf(home).nextStartedActivityForResult
        shadowOf(app).nextStartedActivity
        // This is the action of the platform's permission request, with the requested names in the
        // extra checked below.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.intent.action)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList())
        // The refusal is delivered directly, as the system would return it, with the request code
        // of the intent that was started.
        home.onRequestPermissionsResult(asked.requestCode, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        val settings = startedIntent()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        assertFalse(trends.sleepingFlow.value)
        assertFalse(monitor().ivPermissionRecord.isSelected)
    }

    @Test
    fun workingDaysByLawAreForMembersOnly() {
        signedInOnSleepTab()
        val dialog = openAlarmSettings()
        DialogFragmentWorkAndRestBinding.bind(dialog.requireView()).tvRepeatMode.performClick()
        screen.idle(300)
        val repeat = dialog.childFragmentManager.findFragmentByTag("alarmRepeat") as DialogFragment
        val days = DialogFragmentAlarmRepeatBinding.bind(repeat.requireView())
        days.ivLegalWorkingDays.performClick()
        // Choosing working days by law for a user who is not a member opens the membership dialog
        // in the picker's child manager.
        assertTrue(screen.waitFor { repeat.childFragmentManager.findFragmentByTag("DialogSignUpForMembershipFragment") != null })
        assertFalse(days.ivLegalWorkingDays.isSelected)
        // The selection is left unchanged: every day stays selected and working days by law are
        // not chosen.
        assertTrue(days.ivEveryDay.isSelected)
    }
}
