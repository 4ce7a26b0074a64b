/*
 * Drives HomeActivity end to end under Robolectric. Each test launches the app through AppScreen,
 * taps the splash agreement and waits for HomeActivity. It then presses real views (bottom tabs,
 * spans, banners, settings rows) and checks views, HomeViewModel state, MMKV-stored values,
 * shadowed system services and the request log of Backend.server. Helpers find views by resource
 * id name and fragments by type or tag, and follow each tap with screen.idle so that posted
 * main-looper work runs before assertions. Backend replies are awaited with waitFor and the shared
 * timeoutMs, never with a fixed idle.
 */
package com.dortemex.squirrelsleep

import android.Manifest
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.jpush.android.api.JPushInterface
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.MMKVLongDelegate
import com.dortemex.squirrelsleep.core.ext.MMKVValueDelegate
import com.dortemex.squirrelsleep.home.HomeActivity
import com.dortemex.squirrelsleep.home.model.DataSleepNotify
import com.dortemex.squirrelsleep.home.ui.favorite_history.PlayHistoryFragment
import com.dortemex.squirrelsleep.home.ui.home.HomeHomeFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineFavoriteFragment
import com.dortemex.squirrelsleep.home.ui.startsleep.SleepStartFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SleepAlarmDayConfigEnum
import com.dortemex.squirrelsleep.login.LoginActivity
import com.google.android.material.tabs.TabLayout
import com.mobile.auth.gatewayauth.LoginAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.TimeZone

/**
 * HomeActivity as the app opens it after the splash: the five tabs and the music bar, the
 * notification prompt, logout, reconnects, the bedtime reminder, back, push registration, the
 * upgrade check from Mine's settings, and the Home tab with its banner.
 */
@RunWith(RobolectricTestRunner::class)
class HomeShellTest {

    /**
     * Runs after every test, failed ones included, so the screens AppScreen opened don't carry
     * over into the next test.
     */
    @org.junit.After
    fun closeApp() = AppScreen.closeAll()

    /**
     * Each test starts as a fresh install: the stored user goes with Robolectric's per-test
     * application, but UserConstants keeps the last test's user in memory (and sends its token).
     */
    @org.junit.Before
    fun freshInstall() {
        UserConstants.userData = null
    }

    /**
     * Set only by home() and homeAgain(). tapTab, tapSpan, tapIn and logIn all read it, so calling
     * them before either of those throws UninitializedPropertyAccessException.
     */
    private lateinit var screen: AppScreen

    /** Real-time limit for replies from the backend (the host may be busy). */
    private val timeoutMs = 20_000L

    /**
     * Labels of the bottom tabs in page order. Index i here is expected to match ViewPager2 item i
     * and HomeTabSelected.values()[i].
     */
    private val tabTexts = listOf("首页", "助眠", "睡眠", "报告", "我的")

    /** Starts the app as the launcher does, agrees on the splash and waits for the home page. */
    private fun home(): HomeActivity {
        // A fresh launch stops on the splash agreement, so the tap on "同意" must succeed before
        // HomeActivity can appear.
        screen = AppScreen().launch()
        assertTrue(screen.tap("同意"))
        // Start-up may wait on backend calls, so this polls up to timeoutMs instead of idling a
        // fixed time.
        assertTrue(screen.waitFor(timeoutMs) { screen.activity is HomeActivity })
        return screen.activity as HomeActivity
    }

    /** A later start: the agreement is kept, so the splash moves on by itself. */
    private fun homeAgain(): HomeActivity {
        // There is no tap here: it relies on home() having already stored the agreement in this
        // test. Called first, it would wait out timeoutMs on the splash and fail.
        val again = AppScreen().launch()
        assertTrue(again.waitFor(timeoutMs) { again.activity is HomeActivity })
        // screen is replaced only once the new launch has reached HomeActivity, so later helpers
        // act on the newest activity.
        screen = again
        return again.activity as HomeActivity
    }

    /**
     * Uses the activity's own ViewModelStore, so it returns the HomeViewModel already held for
     * this activity (or creates one) and reads the same live state the screens use.
     */
    private fun HomeActivity.homeViewModel() = ViewModelProvider(this)[HomeViewModel::class.java]

    /**
     * first() throws NoSuchElementException when no fragment of type T is attached, so the hosting
     * tab must already have been created.
     */
    private inline fun <reified T : Fragment> HomeActivity.fragment(): T =
        fragments(supportFragmentManager).filterIsInstance<T>().first()

    /**
     * getIdentifier returns 0 for an unknown name, findViewById then yields null and error()
     * reports the missing name. A view that exists under another root fails the same way.
     */
    private fun <T : View> View.byId(name: String): T =
        findViewById(resources.getIdentifier(name, "id", context.packageName))
            ?: error("no view $name")

    /**
     * requireView throws IllegalStateException if HomeHomeFragment has no view yet.
     */
    private fun HomeActivity.homeTab() = fragment<HomeHomeFragment>().requireView()

    /** Taps the bottom tab labelled text, as a finger on the tab does. */
    private fun HomeActivity.tapTab(text: String) {
        // Tabs carry custom views, so the wanted tab is found by scanning each custom view's
        // direct TextView children for the exact label. first() throws if no tab has it.
        val tabs = window.decorView.byId<TabLayout>("tab_layout_bottom")
        val tab = (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { tab ->
            (tab.customView as ViewGroup).let { v -> (0 until v.childCount).any { (v.getChildAt(it) as? TextView)?.text == text } }
        }
        // Clicking the tab's own view goes through TabLayout's click handling, the same path a
        // touch takes.
        tab.view.performClick()
        // Lets the page change and the view-model update run before callers assert on the pager or
        // tabStateFlow.
        screen.idle(300)
    }

    private fun tapSpan(view: TextView, target: String) {
        // The cast fails unless the text is already Spanned, which is why callers first wait for
        // that.
        val text = view.text as Spanned
        // Picks the ClickableSpan whose covered text equals target exactly and calls its onClick,
        // as a touch on that run of text would.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == target }
            .onClick(view)
        screen.idle(300)
    }

    /** Taps the view with this text or id name inside root. */
    private fun tapIn(root: View, target: String) {
        // Matches either a TextView's exact text or the view's id name, so one helper serves
        // labels such as "确定" and ids such as btnExitLogin. The first match in descendants order
        // is clicked.
        val view = descendants(root).first { (it is TextView && it.text.toString() == target) || screen.idName(it) == target }
        view.performClick()
        // A longer run of the main looper, so dialogs shown by the tap are attached before the
        // caller looks them up by tag.
        screen.idle(600)
    }

    /** Logs in from the Home tab's "立即登录" link with the device's number (one-key login). */
    private fun logIn(home: HomeActivity) {
        val link = home.homeTab().byId<TextView>("tv_companionship_time")
        // The link text becomes Spanned only once the guest greeting is built; tapping earlier
        // would fail the cast in tapSpan.
        assertTrue(screen.waitFor(timeoutMs) { link.text is Spanned })
        tapSpan(link, "立即登录")
        // The span opens the login page, which moves on to the one-key auth page by itself; the
        // taps below happen there.
        assertTrue(screen.waitFor(timeoutMs) { screen.activity is LoginAuthActivity })
        assertTrue(screen.tap("本机号码一键登录"))
        assertTrue(screen.tap("同意并登录"))
        // userStatus 2 marks the stored user as logged in, the same check assertLoggedIn makes in
        // LoginTest.
        assertTrue(screen.waitFor(timeoutMs) { UserConstants.userData?.userStatus == 2 })
        // Returns only once the most recently opened LoginActivity is finishing, so callers
        // continue with the login page on its way out.
        assertTrue(screen.waitFor(timeoutMs) { screen.opened.filterIsInstance<LoginActivity>().last().isFinishing })
    }

    /**
     * The request log is shared for the whole run, so tests take a count before an action and
     * compare after. Entries start with "METHOD /path".
     */
    private fun count(prefix: String) = Backend.server.requests.count { it.startsWith(prefix) }

    /** The banner pager's page showing banner index (position in the backend's list), clicked. */
    private fun clickBanner(banner: View, index: Int) {
        // The cast fails for any view that is not a BannerView.
        val bannerView = banner as com.dortemex.squirrelsleep.base.banner.BannerView
        // Moves the banner to page index. The idle after it lets the pager settle so the page's
        // holder is laid out.
        bannerView.setCurrentItem(index)
        screen.idle(100)
        // The BannerView's ViewPager2 is found among its direct children; first() throws if there
        // is none.
        val pager = (0 until bannerView.childCount).map { bannerView.getChildAt(it) }.filterIsInstance<ViewPager2>().first()
        // ViewPager2 keeps its RecyclerView as child 0. The holder at currentItem is the visible
        // page, and !! fails if that page was not laid out.
        val list = pager.getChildAt(0) as RecyclerView
        list.findViewHolderForAdapterPosition(pager.currentItem)!!.itemView.performClick()
        // Gives the click's navigation (dialog, activity or tab switch) time to happen before
        // assertions.
        screen.idle(600)
    }

    // A4 --------------------------------------------------------------------------------------

    @Test
    fun theFiveTabsSwitchByTapAndTheMusicBarShows() {
        // Checks that the shell has five labelled tabs and a visible music bar, and that each tap
        // moves the pager and tabStateFlow together.
        val home = home()
        val root = home.window.decorView
        val pager = root.byId<ViewPager2>("vp_container")
        val tabs = root.byId<TabLayout>("tab_layout_bottom")
        assertEquals(5, tabs.tabCount)
        assertTrue(screen.texts().containsAll(tabTexts))
        assertEquals(View.VISIBLE, root.byId<View>("music_bar").visibility)
        // Walks the tabs from last to first, so every tap changes the page even though the pager
        // starts on the first tab.
        for (i in tabTexts.indices.reversed()) {
            home.tapTab(tabTexts[i])
            assertEquals(i, pager.currentItem)
            // HomeTabSelected.values() must follow the same order as the tabs: index 2 is SLEEP,
            // as the shortcut test also expects.
            assertEquals(HomeTabSelected.values()[i], home.homeViewModel().tabStateFlow.value)
        }
        assertEquals(View.VISIBLE, root.byId<View>("music_bar").visibility)
    }

    @Test
    fun theNotificationPromptShowsOnceAndThenNotForAWeek() {
        val app = AppScreen().app
        // The prompt depends on notifications being off, so they are disabled before launch.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val prompt = "为了接收睡眠报告和智能闹钟提醒，需要您开启通知权限，帮助您更好地了解和改善睡眠"
        // Lower bound for the stored next-ask time. Any dismissal happens after this moment.
        val before = System.currentTimeMillis()
        home()
        assertTrue(screen.waitFor(timeoutMs) { screen.texts().contains(prompt) })
        assertTrue(screen.tap("取消"))
        assertFalse(screen.texts().contains(prompt))
        // A delegated local, so it reads the stored value at the moment it is used, after the tap
        // on "取消".
        val next by MMKVLongDelegate("__notification_permission__")
        val week = 7 * 24 * 3600 * 1000L
        // Cancelling at time t stores t + 7 days (604,800,000 ms). With before ≤ t ≤ now, the
        // value lies between before + week and now + week.
        assertTrue(next in before + week..System.currentTimeMillis() + week)

        // A second launch within the week must not show the prompt.
        homeAgain()
        screen.idle(300)
        assertFalse(screen.texts().contains(prompt))

        // A week later it asks again.
        var stored by MMKVLongDelegate("__notification_permission__")
        // Storing a time 1 ms in the past makes the next launch due to ask again.
        stored = System.currentTimeMillis() - 1
        homeAgain()
        assertTrue(screen.waitFor(timeoutMs) { screen.texts().contains(prompt) })
    }

    @Test
    fun loggingOutResetsTheConfigReloadsTheUserAndShowsTheGuestGreeting() {
        val home = home()
        // Waits for the config to load first, so the null check after logout shows that logout
        // cleared it, not that it never loaded.
        assertTrue(screen.waitFor(timeoutMs) { home.splashViewModel.initAppConfig.value != null })
        logIn(home)
        val greeting = home.homeTab().byId<TextView>("tv_greet_custom")
        assertTrue(screen.waitFor(timeoutMs) { greeting.text == "Hi，${UserConstants.userData!!.nickName}" })

        home.tapTab("我的")
        val mine = home.fragment<com.dortemex.squirrelsleep.home.ui.mine.HomeMineFragment>()
        // Clicks the view named K7 in the Mine tab, which opens the settings dialog tagged
        // "mine_setting".
        mine.requireView().byId<View>("K7").performClick()
        screen.idle(600)
        val settings = mine.childFragmentManager.findFragmentByTag("mine_setting") as DialogFragment
        // Baselines taken just before logout, so exactly one new logout request can be asserted.
        val userInfoBefore = count("GET /api/user/getUserInfo")
        val logoutsBefore = count("POST /api/user/logout")
        tapIn(settings.requireView(), "btnExitLogin")
        val confirm = settings.childFragmentManager.findFragmentByTag("logout btn") as DialogFragment
        // The confirm dialog lives in its own window, so the search starts from that window's
        // decorView and not from the activity.
        tapIn(confirm.dialog!!.window!!.decorView, "确定")

        // Logout must send one logout request, fetch user info again, clear initAppConfig and
        // bring back the guest greeting "Hi，小超人".
        assertTrue(screen.waitFor(timeoutMs) { UserConstants.userData?.userStatus != 2 })
        assertEquals(logoutsBefore + 1, count("POST /api/user/logout"))
        assertTrue(screen.waitFor(timeoutMs) { count("GET /api/user/getUserInfo") > userInfoBefore })
        assertEquals(null, home.splashViewModel.initAppConfig.value)
        assertTrue(screen.waitFor(timeoutMs) { greeting.text == "Hi，小超人" })
    }

    @Test
    fun aReconnectLoadsTheConfigAgainAndADisconnectDoesNot() {
        val app = AppScreen().app
        // ACCESS_NETWORK_STATE is an install-time permission: the host grants it as a device would.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val home = home()
        assertTrue(screen.waitFor(timeoutMs) { home.splashViewModel.initAppConfig.value != null })
        // The current network is kept so that restoring it later counts as the reconnect.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // Baseline taken after the first config load, so any later increase comes from the
        // broadcasts below.
        val before = count("POST /api/app/initAppConfig")

        // A disconnect: no active network, announced with CONNECTIVITY_ACTION. It must not trigger
        // a config request.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        screen.idle(1500)
        // The condition never holds, so this only lets 500 ms more pass for a late request to
        // appear before the count is compared.
        screen.waitFor(500) { false }
        assertEquals(before, count("POST /api/app/initAppConfig"))

        // Restoring the saved network and broadcasting again is a reconnect, which must send
        // initAppConfig once more.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        screen.idle(1500)
        assertTrue(screen.waitFor(timeoutMs) { count("POST /api/app/initAppConfig") > before })
    }

    @Test
    fun theStoredBedtimeReminderIsScheduledAtItsNextTime() {
        // Works in local minutes of the day. For example, local 23:30 is minute 1410, and two
        // hours later wraps to (1410 + 120) % 1440 = 90, i.e. 01:30.
        val offset = TimeZone.getDefault().rawOffset
        val nowMinute = ((System.currentTimeMillis() + offset) / 60_000 % 1440).toInt()
        val minute = (nowMinute + 120) % 1440
        var setting by MMKVValueDelegate("_key_of_sleep_notify_", DataSleepNotify(false, 0, 1, 0, "", ""))
        // Stored before launch, so HomeActivity finds an every-day reminder two hours from now
        // when it starts.
        setting = DataSleepNotify(true, minute, SleepAlarmDayConfigEnum.EVERY_DAY.value, 0, "", "节奏闹钟1")

        // The device lets the app set exact alarms (SCHEDULE_EXACT_ALARM granted).
        ShadowAlarmManager.setCanScheduleExactAlarms(true)

        val home = home()
        val alarms = shadowOf(home.getSystemService(AlarmManager::class.java))
        val action = "${home.packageName}.action.SLEEP_NOTIFY_TIMEOUT"
        // Only alarms whose PendingIntent carries the reminder action count, so other alarms the
        // app sets don't affect the check.
        fun reminders() = alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.action == action }
        assertTrue(screen.waitFor(timeoutMs) { reminders().isNotEmpty() })
        val alarm = reminders().single()
        // An exact wake-up alarm in wall-clock time that may fire while the device is idle.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertTrue(alarm.allowWhileIdle)
        // Exact: no window for the system to move it in.
        assertEquals(0L, alarm.windowLengthMs)
        val now = System.currentTimeMillis()
        // The next occurrence falls within 24 h and lands on exactly the stored local minute. With
        // the reminder two hours ahead, that is about now + 2 h.
        assertTrue(alarm.triggerAtTime in now..now + 24 * 3600 * 1000L)
        assertEquals(minute.toLong(), (alarm.triggerAtTime + offset) / 60_000 % 1440)
    }

    @Test
    fun withTheReminderOffNoAlarmIsScheduled() {
        // Starts the backend before home() so the baseline count is read from a running server.
        Backend.start(AppScreen().app)
        val specialDatesBefore = count("GET /api/app/getSpecialDateList")
        val home = home()
        // Waits for the special-date request made during start-up, then 500 ms more, before
        // checking that no reminder alarm was set.
        assertTrue(screen.waitFor(timeoutMs) { count("GET /api/app/getSpecialDateList") > specialDatesBefore })
        screen.waitFor(500) { false }
        val action = "${home.packageName}.action.SLEEP_NOTIFY_TIMEOUT"
        assertTrue(shadowOf(home.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .none { shadowOf(it.operation).savedIntent.action == action })
    }

    @Test
    fun backMovesTheTaskToTheBackgroundWithoutFinishing() {
        val home = home()
        screen.back()
        // Back must move the task to the background, which Robolectric records, while the activity
        // stays alive.
        assertTrue(shadowOf(home).isTaskMovedToBack)
        assertFalse(home.isFinishing)
    }

    // A5 --------------------------------------------------------------------------------------

    @Test
    fun thePushRegistrationIdIsReportedAfterAgreeing() {
        Backend.start(AppScreen().app)
        val before = count("POST /api/push/reportUserPushDevice")
        // Agreeing on the splash is what leads to push registration and its report.
        home()
        // A registration id must exist, and exactly one report request must reach the backend.
        assertTrue(JPushInterface.getRegistrationID(screen.app).isNotEmpty())
        assertTrue(screen.waitFor(timeoutMs) { count("POST /api/push/reportUserPushDevice") == before + 1 })
    }

    // A6 --------------------------------------------------------------------------------------

    /** Mine tab -> settings -> check update. */
    private fun checkUpdate(home: HomeActivity) {
        // Same route to the settings dialog as the logout test, then taps the row with id name
        // tvUpgrade.
        home.tapTab("我的")
        val mine = home.fragment<com.dortemex.squirrelsleep.home.ui.mine.HomeMineFragment>()
        mine.requireView().byId<View>("K7").performClick()
        screen.idle(600)
        val settings = mine.childFragmentManager.findFragmentByTag("mine_setting") as DialogFragment
        tapIn(settings.requireView(), "tvUpgrade")
    }

    @Test
    fun checkUpdateWithTheSameVersionShowsAlreadyLatest() {
        Backend.start(AppScreen().app)
        val before = count("GET /api/app/checkUpgrade")
        val home = home()
        checkUpdate(home)
        // Exactly one checkUpgrade request. The toast names v1.0.0, and countdownLiveData stays
        // null because no download was enqueued.
        assertTrue(screen.waitFor(timeoutMs) { count("GET /api/app/checkUpgrade") == before + 1 })
        assertTrue(screen.waitFor(timeoutMs) { lastToast() == "已是最新版本 当前版本: v1.0.0" })
        assertEquals(null, home.homeViewModel().countdownLiveData.value)
    }

    /** Checks for an update while the backend offers version, then runs then on the home page. */
    private fun checkUpdateOffered(version: String, then: (HomeActivity) -> Unit) {
        Backend.start(AppScreen().app)
        // The offered version is changed on the shared server for this test only.
        Backend.server.setUpgradeVersion(version)
        try {
            val home = home()
            checkUpdate(home)
            then(home)
        } finally {
            // Runs even when then fails, so later tests again see the backend offering the app's
            // own version.
            Backend.server.setUpgradeVersion("v1.0.0")
        }
    }

    @Test
    fun aNewerVersionIsDownloadedAndAFailedDownloadSaysSo() = checkUpdateOffered("v1.0.1") { home ->
        val homeViewModel = home.homeViewModel()
        assertTrue(screen.waitFor(timeoutMs) { homeViewModel.countdownLiveData.value != null })
        // countdownLiveData carries the DownloadManager id of the enqueued upgrade request.
        val id = homeViewModel.countdownLiveData.value!!
        val downloads = shadowOf(home.getSystemService(DownloadManager::class.java))
        val request = downloads.getRequest(id)
        assertNotNull(request)
        // The request must point at the backend's apk path and carry the package-archive MIME
        // type.
        assertTrue(shadowOf(request).uri.toString().contains("apk/sleep-1.0.0.apk"))
        assertEquals("application/vnd.android.package-archive", shadowOf(request).mimeType.toString())

        // Marks the download failed and sends ACTION_DOWNLOAD_COMPLETE with its id, as
        // DownloadManager would. The app must look up the status and show "下载失败".
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED)
        screen.app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        assertTrue(screen.waitFor(timeoutMs) { lastToast() == "下载失败" })
    }

    @Test
    fun anOlderVersionFromTheBackendIsNotDownloaded() = checkUpdateOffered("v0.9.9") { home ->
        assertTrue(screen.waitFor(timeoutMs) { lastToast() == "已是最新版本 当前版本: v1.0.0" })
        assertEquals(null, home.homeViewModel().countdownLiveData.value)
    }

    // C1 --------------------------------------------------------------------------------------

    @Test
    fun theHomeTabGreetsAGuestShowsTheBannerShortcutsAndRecommendedPlaylists() {
        val home = home()
        val tab = home.homeTab()
        // The link text turns Spanned once the guest greeting is ready, so the checks below see
        // final text.
        assertTrue(screen.waitFor(timeoutMs) { tab.byId<TextView>("tv_companionship_time").text is Spanned })
        assertEquals("Hi，小超人", tab.byId<TextView>("tv_greet_custom").text.toString())
        assertTrue(tab.byId<TextView>("tv_companionship_time").text.toString().startsWith("立即登录"))

        assertTrue(screen.waitFor(timeoutMs) { tab.byId<View>("g_banner").visibility == View.VISIBLE })

        val list = tab.byId<RecyclerView>("rv")
        assertTrue(screen.waitFor(timeoutMs) { (list.adapter?.itemCount ?: 0) > 0 })
        val page = home.homeViewModel().audioPageDataLive.value!!
        // Only groups with audioType 1 are listed. The adapter must hold exactly that many, and
        // the group with the lowest sortOrder must be on screen.
        val recommended = page.childGroupList.filter { it.audioType == 1 }
        assertEquals(recommended.size, list.adapter!!.itemCount)
        screen.idle(300)
        assertTrue(screen.texts().contains(recommended.minByOrNull { it.sortOrder }!!.groupName))

        val pager = home.window.decorView.byId<ViewPager2>("vp_container")
        // Home's shortcuts switch the shell: tv_sleep_tracking goes to SLEEP on page 2, and
        // tv_sleep_report to page 3.
        tab.byId<View>("tv_sleep_tracking").performClick()
        screen.idle(300)
        assertEquals(HomeTabSelected.SLEEP, home.homeViewModel().tabStateFlow.value)
        assertEquals(2, pager.currentItem)
        tab.byId<View>("tv_sleep_report").performClick()
        screen.idle(300)
        assertEquals(3, pager.currentItem)

        val homeFragment = home.fragment<HomeHomeFragment>()
        tab.byId<View>("iv_history").performClick()
        screen.idle(300)
        // History opens as a child fragment of HomeHomeFragment tagged "history".
        assertTrue(homeFragment.childFragmentManager.findFragmentByTag("history") is PlayHistoryFragment)

        // A guest's favourites icon asks for login first.
        tab.byId<View>("iv_favorite").performClick()
        screen.idle(300)
        assertTrue(screen.opened.any { it is LoginActivity })
        // No favourites dialog is added for a guest; the login page opens instead.
        assertEquals(null, homeFragment.childFragmentManager.findFragmentByTag("Favorite Fragment"))
    }

    @Test
    fun aLoggedInUserIsGreetedByNameAndTheFavouritesIconOpensFavourites() {
        val home = home()
        logIn(home)
        val tab = home.homeTab()
        val user = UserConstants.userData!!
        assertTrue(screen.waitFor(timeoutMs) { tab.byId<TextView>("tv_greet_custom").text == "Hi，${user.nickName}" })
        // A logged-in user sees the registerDays count in the companionship line instead of the
        // login link.
        assertEquals("小睡鼠已陪伴您 ${user.registerDays} 天", tab.byId<TextView>("tv_companionship_time").text.toString())
        tab.byId<View>("iv_favorite").performClick()
        screen.idle(300)
        assertTrue(home.fragment<HomeHomeFragment>().childFragmentManager.findFragmentByTag("Favorite Fragment") is DialogMineFavoriteFragment)
    }

    // C2 --------------------------------------------------------------------------------------

    @Test
    fun aVipBannerOpensTheMembershipCenterForAUser() {
        val home = home()
        logIn(home)
        val tab = home.homeTab()
        assertTrue(screen.waitFor(timeoutMs) { tab.byId<View>("g_banner").visibility == View.VISIBLE })
        // home_page banner 0: app://vip/vip
        clickBanner(tab.byId("vp_banner"), 0)
        // The membership dialog is added under HomeHomeFragment's child fragment manager with tag
        // "banner vip".
        val center = home.fragment<HomeHomeFragment>().childFragmentManager.findFragmentByTag("banner vip")
        assertTrue(center is DialogMembershipCenterFragment)
        assertTrue(center!!.isAdded)
    }

    @Test
    fun forAGuestTheVipBannerAsksForLoginAndATabBannerSwitchesTab() {
        val home = home()
        val tab = home.homeTab()
        assertTrue(screen.waitFor(timeoutMs) { tab.byId<View>("g_banner").visibility == View.VISIBLE })
        val fragment = home.fragment<HomeHomeFragment>()

        // The membership center needs a user: for a guest it opens the login page and closes.
        clickBanner(tab.byId("vp_banner"), 0)
        assertTrue(screen.opened.any { it is LoginActivity })
        assertEquals(null, fragment.childFragmentManager.findFragmentByTag("banner vip"))

        // home_page banner 1: app://help_sleep/0
        clickBanner(tab.byId("vp_banner"), 1)
        // A tab banner switches both tabStateFlow and the pager, just as tapping the tab does.
        assertEquals(HomeTabSelected.HELP_FALL_ASLEEP, home.homeViewModel().tabStateFlow.value)
        assertEquals(1, home.window.decorView.byId<ViewPager2>("vp_container").currentItem)
    }

    @Test
    fun aWebBannerOpensTheWebDialog() {
        val home = home()
        home.tapTab("睡眠")
        val sleep = home.fragment<SleepStartFragment>()
        // The sleep tab's banner is the view named Jl. isShown also requires every parent to be
        // visible, not just the view.
        val banner = sleep.requireView().byId<View>("Jl")
        assertTrue(screen.waitFor(timeoutMs) { banner.isShown })
        // sleep banner 1: app://url=<base>api/agreement/vip/1.html
        clickBanner(banner, 1)
        // The web dialog is added under SleepStartFragment's child fragment manager with tag
        // "banner".
        val web = sleep.childFragmentManager.findFragmentByTag("banner")
        assertTrue(web is CommonWebViewDialogFragment)
        // The argument key isn't fixed here, so any argument whose string form ends with the
        // agreement path passes.
        assertTrue(web!!.requireArguments().keySet().any { key ->
            web.requireArguments().get(key).toString().endsWith("api/agreement/vip/1.html")
        })
    }

    @Test
    fun aClosedBannerStaysHiddenForTheDayAndReturnsTheNextDay() {
        val home = home()
        val tab = home.homeTab()
        assertTrue(screen.waitFor(timeoutMs) { tab.byId<View>("g_banner").visibility == View.VISIBLE })
        // Closing hides the whole banner group, not only the pager.
        tab.byId<View>("iv_close_banner").performClick()
        screen.idle(300)
        assertEquals(View.GONE, tab.byId<View>("g_banner").visibility)

        val again = homeAgain()
        // Checked only after banner data has arrived, so GONE means closed and not merely not
        // loaded yet.
        assertTrue(screen.waitFor(timeoutMs) { again.splashViewModel.bannersData.value != null })
        screen.idle(300)
        assertEquals(View.GONE, again.homeTab().byId<View>("g_banner").visibility)

        var closedAt by MMKVLongDelegate("home_home_banner_close")
        // Moving the stored close time back 24 h stands for the next day, so the banner must show
        // again.
        closedAt = System.currentTimeMillis() - 24 * 3600 * 1000L
        val nextDay = homeAgain()
        assertTrue(screen.waitFor(timeoutMs) { nextDay.homeTab().byId<View>("g_banner").visibility == View.VISIBLE })
    }
}
