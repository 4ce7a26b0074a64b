/*
 * Exercises the Mine tab and the pages reached from it under Robolectric on a fixed screen size,
 * each test starting from the splash as a user would. Results are checked on screen and also
 * through the app's own repositories, called directly against the backend. openMine and the login
 * helpers bring the app to a guest or signed-in Mine tab. press, pressSheetRow and tapView find
 * and click views by id name or text, and pressedAt spaces repeat taps on one view past the app's
 * double-tap guard. answerWeChat and answerGallery take the intents the app starts and answer them
 * by hand.
 */
package com.dortemex.squirrelsleep

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.dortemex.login_core.wxapi.WXEntryActivity
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.view.picker.SimplePickerView
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.home.repository.PayRepository
import com.dortemex.squirrelsleep.home.service.PayService
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.home.HomeActivity
import com.dortemex.squirrelsleep.home.model.GetUserAuthResponse
import com.dortemex.squirrelsleep.home.model.GetUserInfoResponse
import com.dortemex.squirrelsleep.home.repository.AuthApiRepository
import com.dortemex.squirrelsleep.home.repository.UserInfoRepository
import com.dortemex.squirrelsleep.home.service.AuthApiService
import com.dortemex.squirrelsleep.home.service.BindAuthType
import com.dortemex.squirrelsleep.home.service.UserInfoService
import com.dortemex.squirrelsleep.login.LoginActivity
import com.dortemex.squirrelsleep.login.repository.LoginRepository
import com.dortemex.squirrelsleep.login.service.LoginService
import com.google.android.material.tabs.TabLayout
import com.mobile.auth.gatewayauth.LoginAuthActivity
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The Mine tab (我的) against the stand-in backend: the tab itself, the profile, settings, account
 * and security (password, phone, third-party accounts, cancellation), logout, cache, about, help
 * and feedback, each reached from the app's start as a user does, then the rules on the way.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MineTabTest {

    @After
    fun closeApp() = AppScreen.closeAll()

    /** A fresh install: no user kept from an earlier test (UserConstants lives on in memory). */
    @Before
    fun freshInstall() {
        // All three are static, so each must be reset or an earlier test's login, pre-login record
        // or login type would carry over.
        UserConstants.userData = null
        UserConstants.preLoginInfo = null
        UserConstants.preLoginType = 0
    }

    /**
     * The app is launched lazily on the first access of screen, after freshInstall has run.
     */
    private val screen by lazy { AppScreen().launch() }
    /**
     * This is set by openMine, and answerGallery reads it, so openMine must run before any gallery
     * step.
     */
    private lateinit var home: HomeActivity

    // ---- getting there ----------------------------------------------------------------------

    /** Agrees on the splash, waits for HomeActivity and the guest user, and opens the 我的 tab. */
    private fun openMine() {
        assertTrue(screen.tap("同意"))
        // Both conditions must hold, because tests read UserConstants.userData right after this
        // returns.
        assertTrue(screen.waitFor(20_000) { screen.activity is HomeActivity && UserConstants.userData != null })
        home = screen.activity as HomeActivity
        // first throws if no 我的 label exists yet.
        val label = screen.views().filterIsInstance<TextView>().first { it.text.toString() == "我的" }
        var tab: View = label
        // The loop walks up to the TabLayout.TabView holding the label, whose click selects the
        // tab.
        while (tab !is TabLayout.TabView) tab = tab.parent as View
        tab.performClick()
        screen.idle(600)
    }

    /** From the Mine tab's login prompt, logs in with an SMS code sent to mobile. */
    private fun logInFromMine(mobile: String = newMobile()): String {
        // By default each call uses a new mobile. Passing a mobile logs that existing user back
        // in, as the VIP title test does after logout.
        assertTrue(press("Mj"))
        assertTrue(screen.waitFor(20_000) { screen.activity is LoginAuthActivity })
        assertTrue(screen.tap("iv_phone"))
        screen.tap("vPrivacy")
        screen.type("etCode", screen.gainCode(mobile, 20_000))
        assertTrue(screen.tap("btnLogin"))
        // userStatus 2 together with HomeActivity on top means login finished and the login pages
        // closed.
        assertTrue(screen.waitFor(20_000) { UserConstants.userData?.userStatus == 2 && screen.activity is HomeActivity })
        screen.idle(600)
        // The mobile is returned so callers can compare it with the default nickname and the
        // masked phone.
        return mobile
    }

    /** From the Mine tab's login prompt, logs in with WeChat, whose answer carries code. */
    private fun logInWithWeChatFromMine(code: String) {
        assertTrue(press("Mj"))
        assertTrue(screen.waitFor(20_000) { screen.activity is LoginAuthActivity })
        assertTrue(screen.tap("iv_phone"))
        screen.tap("vPrivacy")
        // ivWechat is clicked directly rather than through press, so the screen does not open the
        // started activity before answerWeChat takes it.
        answerWeChat(code) { screen.views().first { screen.idName(it) == "ivWechat" }.performClick() }
        assertTrue(screen.waitFor(20_000) { UserConstants.userData?.userStatus == 2 && screen.activity is HomeActivity })
        screen.idle(600)
    }

    /** Runs action, which asks WeChat for an auth code, and answers it with code (one code, one WeChat user). */
    private fun answerWeChat(code: String, action: () -> Unit) {
        action()
        // Only the main looper is idled, not the screen, so the WeChat request is still queued
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity takes the intent off the queue of activities the app started.
        val ask = shadowOf(screen.app).nextStartedActivity
        // The request must be aimed at WXEntryActivity.
        assertEquals(WXEntryActivity::class.java.name, ask.component!!.className)
        // The same intent is opened with the code added under WXAPIFactory.EXTRA_CODE, so the
        // entry activity receives that code as WeChat's answer.
        screen.open(ask.putExtra(WXAPIFactory.EXTRA_CODE, code))
    }

    /** A user registered with this password through the backend, as another device would. */
    private fun registered(mobile: String, password: String) {
        // This registers a user without the UI, using the SMS code the backend recorded for this
        // mobile. The !! fails the test if no code was sent, and last() collects each flow to its
        // final result.
        val repository = LoginRepository(RetrofitClient.createService(LoginService::class.java))
        runBlocking {
            repository.sendSmsCode(mobile).last()
            val code = Backend.server.lastSmsCode(mobile)!!
            assertTrue(repository.registerLogin(getPlatformInfo(screen.app), mobile, password, code).last() is BaseResponseResult.Success)
        }
    }

    /** The current user's profile and bindings as the backend holds them. */
    private fun backendUser(): GetUserInfoResponse = runBlocking {
        // The current client is used, so the result describes the signed-in user. The cast fails
        // the test on any result that is not a success.
        val result = UserInfoRepository(RetrofitClient.createService(UserInfoService::class.java)).getUserInfo().last()
        (result as BaseResponseResult.Success).value as GetUserInfoResponse
    }

    private fun backendAuth(): GetUserAuthResponse = runBlocking {
        // This reads the bound third-party accounts in the same way, and it also fails on any
        // result that is not a success.
        val result = AuthApiRepository(RetrofitClient.createService(AuthApiService::class.java)).getUserAuth().last()
        (result as BaseResponseResult.Success).value as GetUserAuthResponse
    }

    // ---- the screen -------------------------------------------------------------------------

    private val pressedAt = java.util.WeakHashMap<View, Long>()

    /**
     * Taps the view with this id name or text (its nearest clickable parent, as for list rows),
     * topmost window first; false if there is none or it is disabled. A second tap on the same
     * view waits out the app's 300 ms double-tap guard. With follow, activities started are opened.
     */
    private fun press(target: String, follow: Boolean = true): Boolean {
        // A view matches on its id name or its whole text. mapNotNull drops matches with no
        // clickable ancestor, so the first match that can take a click is used.
        val view = screen.views().asSequence()
            .filter { screen.idName(it) == target || (it is TextView && it.text.toString() == target) }
            .mapNotNull { clickable(it) }.firstOrNull() ?: return false
        // A disabled view gives false instead of being clicked, which lets tests assert that a
        // button is held back.
        if (!view.isEnabled) return false
        tapView(view, follow)
        return true
    }

    private fun clickable(view: View): View? {
        var v: View? = view
        while (v != null) {
            // CompoundButtons are accepted without a listener, because their click toggles them,
            // as with the rbSleep radio button.
            if (v.hasOnClickListeners() || v is android.widget.CompoundButton) return v
            v = v.parent as? View
        }
        return null
    }

    /**
     * first throws NoSuchElementException when no view has this id name, and text() then casts the
     * view to TextView.
     */
    private fun view(idName: String): View = screen.views().first { screen.idName(it) == idName }
    private fun text(idName: String): String = (view(idName) as TextView).text.toString()
    /**
     * Unlike view(), this returns false when the view is absent, so it serves for both present and
     * absent checks.
     */
    private fun shows(idName: String) = screen.views().any { screen.idName(it) == idName }
    private fun texts() = screen.texts()

    /** Taps a picker rows below (negative: above) its middle row. */
    private fun pick(picker: SimplePickerView, rows: Int) {
        // A row is taken as a fifth of the picker's height, or 40 dp before layout when the height
        // is 0. For example, on a 500 px picker, rows = 1 taps at 250 + 100 = 350 px.
        val row = if (picker.height > 0) picker.height / 5f else 40f * picker.resources.displayMetrics.density
        val x = picker.width / 2f
        val y = picker.height / 2f + rows * row
        val time = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same point, 50 ms apart, reach the picker as a tap on that row.
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        screen.idle()
    }

    private fun pickers() = screen.views().filterIsInstance<SimplePickerView>()

    /** Every toast shown so far, by its text (plain toasts and utilcode's view toasts). */
    private fun toasts(): List<String> = shadowOf(screen.app).shownToasts.flatMap { toast ->
        @Suppress("DEPRECATION")
        toast.view?.let { textsIn(it) }.orEmpty()
    }

    /**
     * This collects every TextView text under view, depth first.
     */
    private fun textsIn(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsIn(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The wait passes on either source, the texts inside shown toast views or a plain toast's
     * text. On failure, the message lists what was seen.
     */
    private fun waitForToast(text: String) = assertTrue("toast $text, toasts ${toasts()} ${ShadowToast.getTextOfLatestToast()}",
        screen.waitFor(20_000) { text in toasts() || ShadowToast.showedToast(text) })

    /** A gallery entry holding a small PNG, as the media provider would hand it over. */
    private fun galleryImage(): Uri {
        // nanoTime makes each uri unique, so no two registrations share one.
        val uri = Uri.parse("content://media/external/images/media/${System.nanoTime()}")
        val png = java.io.ByteArrayOutputStream()
        // The image is 8x8, and the avatar test checks for width 8 to know this image is the one
        // shown.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, png)
        // Registering the uri with the shadow content resolver makes opening it yield these PNG
        // bytes.
        shadowOf(screen.app.contentResolver).registerInputStream(uri, png.toByteArray().inputStream())
        return uri
    }

    /** Answers the gallery pick the app started on the home activity with image. */
    private fun answerGallery(image: Uri) {
        // This takes the pick the app started from home, and null means no pick was started.
        val asked = shadowOf(home).nextStartedActivityForResult
        assertNotNull("no gallery pick was started", asked)
        assertEquals(Intent.ACTION_PICK, asked.intent.action)
        shadowOf(screen.app).nextStartedActivity // taken, so the screen doesn't try to open it
        // RESULT_OK with the image uri as data is delivered back to home, as a gallery app would
        // answer.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(image))
    }

    /** Opens settings, then account and security. */
    private fun openAccount() {
        assertTrue(press("K7"))
        assertTrue(press("账号与安全"))
        // vThirdLoginBind showing proves the account page opened, which a guest is refused with a
        // toast.
        assertTrue(shows("vThirdLoginBind"))
    }

    /** Account page -> change the password with the old one: the form, filled in. */
    private fun fillOldPasswordForm(old: String, new: String, again: String) {
        assertTrue(press("btnPasswordSetting"))
        pressSheetRow("通过旧密码修改")
        screen.type("etOldPassword", old)
        screen.type("etPassword", new)
        screen.type("etSecondPassword", again)
    }

    /** Taps a row of the bottom sheet on top. */
    private fun pressSheetRow(title: String) {
        // Only B7 views with exactly this title count, and first throws if the sheet on top has no
        // such row.
        val row = screen.views().first { screen.idName(it) == "B7" && (it as TextView).text.toString() == title }
        // clickable() climbs to the row's clickable ancestor, since the title text may not hold
        // the listener itself.
        tapView(clickable(row)!!)
    }

    private fun tapView(view: View, follow: Boolean = true) {
        // After an earlier tap on this view, it sleeps until 350 ms past that tap. For example, a
        // tap 100 ms ago means a 250 ms sleep, and maxOf keeps the wait from going negative.
        pressedAt[view]?.let { Thread.sleep(maxOf(0L, it + 350 - System.currentTimeMillis())) }
        // The time is recorded before the click. The WeakHashMap lets views that are gone be
        // dropped.
        pressedAt[view] = System.currentTimeMillis()
        view.performClick()
        // With follow, screen.idle opens any started activities. Otherwise only the main looper
        // runs, leaving a started intent for answerWeChat or answerGallery to take.
        if (follow) screen.idle(600) else shadowOf(Looper.getMainLooper()).idle()
    }

    // ---- F1 ---------------------------------------------------------------------------------

    @Test
    fun aGuestSeesTheLoginPromptAndTappingTheAvatarOpensLogin() {
        openMine()
        // A guest has userStatus 1, against the 2 that the login helpers wait for.
        assertEquals(1, UserConstants.userData!!.userStatus)
        assertTrue(texts().contains("点击登录"))
        // vh is absent for a guest, and after login it holds the nickname, as the next test
        // checks.
        assertFalse(shows("vh"))
        assertFalse(shows("o8")) // the VIP title
        assertTrue(press("t6"))
        // Pressing t6 as a guest starts LoginActivity.
        assertTrue(screen.opened.any { it is LoginActivity })
    }

    @Test
    fun afterLoginTheTabShowsTheNicknameAndTheVipStatusFromTheBackend() {
        // The backend is started before its request count is read, so before is an index into the
        // same log.
        Backend.start(screen.app)
        val before = Backend.server.requests.size
        openMine()
        // This is a lambda so that each wait recounts the push reports sent after before.
        val reports = { Backend.server.requests.drop(before).count { it.startsWith("POST /api/push/reportUserPushDevice") } }
        assertTrue(screen.waitFor(20_000) { reports() == 1 }) // after agreeing
        val mobile = logInFromMine()
        // The push id is reported again, for the user now signed in.
        assertTrue(screen.waitFor(20_000) { reports() == 2 })
        assertTrue(screen.waitFor(20_000) { shows("vh") })
        // The default nickname is 睡眠用户 followed by the mobile's last four digits, so 13800001234
        // gives 睡眠用户1234.
        assertEquals("睡眠用户${mobile.takeLast(4)}", text("vh"))
        assertFalse(texts().contains("点击登录"))
        assertTrue(Backend.server.requests.any { it.startsWith("GET /api/asset/getVipExpiredTimeStamp") })
        assertFalse(shows("o8")) // a new user is not VIP

        // Made VIP on another device, then signed in again: the title shows with the login.
        Backend.server.addRedeemCode("MINE7DAYS", 7)
        // The code is redeemed through the repository, not the UI, so the tab only learns of the
        // change at the next login.
        runBlocking { assertTrue(PayRepository(RetrofitClient.createService(PayService::class.java)).redeemVip("MINE7DAYS").last() is BaseResponseResult.Success) }
        assertTrue(press("K7"))
        assertTrue(press("btnExitLogin"))
        assertTrue(press("确定"))
        // Logout returns the user to guest status 1 with the login prompt showing.
        assertTrue(screen.waitFor(20_000) { UserConstants.userData?.userStatus == 1 && texts().contains("点击登录") })
        // The same mobile logs back in, and its VIP status is fetched along with the login.
        logInFromMine(mobile)
        assertTrue(screen.waitFor(20_000) { shows("o8") })
    }

    // ---- F2 ---------------------------------------------------------------------------------

    @Test
    fun profileEditsAreSavedToTheBackendAndShownOnTheTab() {
        openMine()
        logInFromMine()
        assertTrue(press("vh"))
        // The stored userId is read so the profile page's tvId can be compared with it.
        val id = UserConstants.userData!!.userId.toString()
        // The profile page counts as loaded only when its id row shows this user.
        assertTrue(screen.waitFor(20_000) { shows("hotNickName") && text("tvId") == id })

        assertTrue(press("hotNickName"))
        screen.type("et_input", "小松鼠")
        assertTrue(press("btn_confirm"))
        assertEquals("小松鼠", text("tvNickName"))

        assertTrue(press("hotSex"))
        pick(pickers().first(), 1) // 男 -> 女
        assertTrue(press("tv_complete"))
        assertEquals("女", text("tvSex"))

        assertTrue(press("hotBirth"))
        pick(pickers()[0], 1) // the year wheel: 2000 -> 2001
        assertTrue(press("tv_complete"))
        // Month and day keep their defaults, so only the year changes.
        assertEquals("2001-01-01", text("tvBirth"))

        assertTrue(press("hotHeight"))
        pick(pickers().first(), 1) // 170 -> 171
        assertTrue(press("tv_complete"))
        assertEquals("171cm", text("tvHeight"))

        assertTrue(press("hotWeight"))
        // This moves the weight one row above its start. The resulting value is not fixed here, so
        // it is read back from the page and compared with what the backend saved.
        pick(pickers().first(), -1)
        assertTrue(press("tv_complete"))
        val weight = text("tvWeight").removeSuffix("kg").toInt()

        assertTrue(press("btnSave"))
        waitForToast("保存成功")
        val saved = backendUser()
        assertEquals("小松鼠", saved.nickName)
        // After picking 女, the backend stores gender 0.
        assertEquals(0, saved.gender)
        assertEquals("2001-01-01", saved.birthday)
        assertEquals(171, saved.height)
        assertEquals(weight, saved.weight)
        // The tab follows the refreshed user.
        assertTrue(screen.waitFor(20_000) { shows("vh") && text("vh") == "小松鼠" })
    }

    @Test
    fun anAvatarPickedFromTheGalleryIsUploadedShownAndSaved() {
        openMine()
        val mobile = logInFromMine()
        // The storage permissions are granted up front, so pressing the avatar goes straight to
        // the gallery pick.
        shadowOf(screen.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        assertTrue(press("t6"))
        // The page has loaded this user's profile (and its avatar) before a new one is picked.
        assertTrue(screen.waitFor(20_000) { shows("hotAvatar") && text("tvNickName") == "睡眠用户${mobile.takeLast(4)}" })
        // Extra idling lets the profile's own avatar finish loading, so it cannot overwrite the
        // picked one later.
        screen.idle(300)
        val before = Backend.server.requests.size
        // follow = false keeps the gallery intent queued for answerGallery.
        assertTrue(press("hotAvatar", follow = false))
        answerGallery(galleryImage())
        assertTrue(screen.waitFor(20_000) { Backend.server.requests.drop(before).any { it.startsWith("POST /api/oss/upload") } })
        val avatar = view("ivAvatar") as ImageView
        // A bitmap width of 8 means the 8x8 image from galleryImage is now the drawable.
        assertTrue(screen.waitFor(20_000) { (avatar.drawable as? BitmapDrawable)?.bitmap?.width == 8 })

        assertTrue(press("btnSave"))
        waitForToast("保存成功")
        // The saved avatar points at the uploaded file under /oss/upload/.
        assertTrue(backendUser().avatar!!.contains("/oss/upload/"))
    }

    // ---- F3 / F8 / F9 -----------------------------------------------------------------------

    @Test
    fun settingsForAGuestAskForLoginHideLogoutAndCheckForUpdates() {
        openMine()
        assertTrue(press("K7"))
        assertTrue(texts().containsAll(listOf("睡眠监测设置", "账号与安全", "消息通知", "清除缓存", "检查更新", "关于我们")))
        // A guest's settings have no logout button.
        assertFalse(shows("btnExitLogin"))
        assertTrue(press("消息通知"))
        waitForToast("敬请期待")
        assertTrue(press("账号与安全"))
        // A guest is stopped at account and security with a toast, and the page does not open.
        waitForToast("请先登录")
        assertFalse(shows("btnPasswordSetting"))

        assertTrue(press("检查更新"))
        assertTrue(screen.waitFor(20_000) { Backend.server.requests.any { it.startsWith("GET /api/app/checkUpgrade") } })
        // The toast carries the current version, meaning the check found nothing newer.
        waitForToast("已是最新版本 当前版本: v1.0.0")
    }

    @Test
    fun clearCacheListsTheSizesAndDeletesTheCachedAudio() {
        openMine()
        val audio = File(screen.app.cacheDir, "audio/music/cached.mp3")
        audio.parentFile!!.mkdirs()
        // 2048 bytes under the cache's audio/music folder are what the list below shows as 2KB.
        audio.writeBytes(ByteArray(2048))
        assertTrue(press("K7"))
        assertTrue(press("清除缓存"))
        assertTrue(screen.waitFor(20_000) { texts().contains("2KB") })
        assertTrue(texts().containsAll(listOf("助眠音频", "鼾声音频", "梦话音频", "磨牙音频", "咳嗽音频", "呼吸暂停音频")))

        assertTrue(press("btn_clear_all"))
        waitForToast("清理完成")
        // Clearing all deletes the file itself, and the listed size goes with it.
        assertFalse(audio.exists())
        assertFalse(texts().contains("2KB"))
    }

    @Test
    fun aboutShowsTheVersionAndOpensThePrivacyPolicyPage() {
        openMine()
        assertTrue(press("K7"))
        assertTrue(press("关于我们"))
        assertEquals("当前版本：v1.0.0", text("tv_version"))
        val privacy = view("tv_privacy") as TextView
        val spanned = privacy.text as Spanned
        // This finds the ClickableSpan whose covered text, trimmed, is 隐私政策, and first throws if
        // there is none.
        val link = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).first {
            spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString().trim() == "隐私政策"
        }
        // The span is clicked directly, since a span has no view of its own to tap.
        link.onClick(privacy)
        screen.idle(600)
        assertTrue(screen.waitFor(20_000) { texts().contains("松鼠睡眠隐私政策") })
        val web = screen.views().filterIsInstance<WebView>().first()
        // The page loads the policy page named after this build's channel id.
        assertTrue(shadowOf(web).lastLoadedUrl!!.endsWith("api/agreement/private/${ChannelIdExt.channelId}.html"))
    }

    // ---- F4 / F5 ----------------------------------------------------------------------------

    @Test
    fun accountAndSecurityShowsTheMaskedPhoneAndTheThirdPartyBindings() {
        openMine()
        val mobile = logInFromMine()
        openAccount()
        // The masked phone keeps the mobile's first three digits and hides the rest behind *.
        assertTrue(text("tvPhoneSuffix").startsWith(mobile.take(3)) && text("tvPhoneSuffix").contains("*"))
        assertEquals("去设置", text("btnPasswordSetting")) // an SMS-code user has no password yet
        // Once a first password is set, the page offers to change it.
        assertTrue(press("btnPasswordSetting"))
        screen.type("etPassword", "night5678")
        screen.type("etSecondPassword", "night5678")
        // On the first-password form btnLogin is the confirm, and no old password is asked for.
        assertTrue(press("btnLogin"))
        waitForToast("修改成功")
        assertTrue(screen.waitFor(20_000) { text("btnPasswordSetting") == "密码修改" })
        // btnBindPhone only shows for an account without a phone, and an SMS-code user already has
        // one.
        assertFalse(shows("btnBindPhone"))
        assertTrue(press("vThirdLoginBind"))
        assertTrue(screen.waitFor(20_000) { shows("tvWechatAccount") })
        assertEquals("未绑定", text("tvWechatAccount"))
        assertEquals("未绑定", text("tvAliAccount"))
        // No QQ row is offered among the third-party accounts.
        assertFalse(shows("vBgQq"))
    }

    @Test
    fun thePasswordIsChangedWithTheOldOneAndAWrongOldOneIsRefused() {
        openMine()
        val mobile = newMobile()
        // The user is registered with a password beforehand, so the page offers a change rather
        // than a first setting.
        registered(mobile, "sleep1234")
        logInFromMine(mobile)
        openAccount()
        assertEquals("密码修改", text("btnPasswordSetting"))
        fillOldPasswordForm("sleep1234", "night5678", "night5678")
        assertTrue(press("btnLogin"))
        waitForToast("修改成功")
        // The form closing, so that etOldPassword is no longer shown, marks the change as done.
        assertTrue(screen.waitFor(20_000) { !shows("etOldPassword") })

        // The old password no longer passes.
        fillOldPasswordForm("sleep1234", "dream2468", "dream2468")
        assertTrue(press("btnLogin"))
        waitForToast("原密码错误")
    }

    @Test
    fun newPasswordsThatDifferOrBreakTheFormatKeepConfirmDisabled() {
        openMine()
        val mobile = newMobile()
        registered(mobile, "sleep1234")
        logInFromMine(mobile)
        openAccount()
        // The two new entries differ by their last character, which shows the mismatch error.
        // press returns false because btnLogin stays disabled.
        fillOldPasswordForm("sleep1234", "night5678", "night5679")
        assertEquals("两次输入的密码不一致", text("tvPasswordError"))
        assertFalse(press("btnLogin"))
        screen.type("etPassword", "12345678")
        screen.type("etSecondPassword", "12345678")
        assertEquals("请输入8-16位英文字母、数字、字符组合的密码（不能是纯数字）", text("tvPasswordError"))
        // Eight matching digits still fail the rule that a password cannot be only digits.
        assertFalse(press("btnLogin")) // digits only
    }

    @Test
    fun thePasswordIsResetWithAnSmsCodeAfterAWrongCodeIsRefused() {
        openMine()
        val mobile = newMobile()
        registered(mobile, "sleep1234")
        logInFromMine(mobile)
        openAccount()
        assertTrue(press("btnPasswordSetting"))
        pressSheetRow("通过验证码修改")
        assertTrue(press("tvGainCode"))
        // The wait lasts until the backend has recorded a code for this mobile, which is then read
        // and typed.
        assertTrue(screen.waitFor(20_000) { Backend.server.lastSmsCode(mobile) != null })
        val code = Backend.server.lastSmsCode(mobile)!!
        screen.type("etPassword", "awake9876")
        screen.type("etSecondPassword", "awake9876")
        // The typed code always differs from the real one: 222222 when the real code is 111111,
        // else 111111.
        screen.type("etCode", if (code == "111111") "222222" else "111111")
        assertTrue(press("btnLogin"))
        waitForToast("验证码错误")

        screen.type("etCode", code)
        assertTrue(press("btnLogin"))
        waitForToast("修改成功")
        val login = LoginRepository(RetrofitClient.createService(LoginService::class.java))
        // A password login through the repository with the new password proves the backend changed
        // it.
        assertTrue(runBlocking { login.loginPassword(getPlatformInfo(screen.app), mobile, "awake9876").last() } is BaseResponseResult.Success)
    }

    // ---- F6 ---------------------------------------------------------------------------------

    @Test
    fun thePhoneIsChangedAfterTheOldOneIsConfirmedAndTheNewOneChecked() {
        openMine()
        val mobile = logInFromMine()
        openAccount()
        assertTrue(press("btnAccountPhone"))
        pressSheetRow("通过手机号验证")
        // A fresh number differs from the account's own, so the old-phone check refuses it.
        screen.type("etCheckPhone", newMobile())
        assertTrue(press("btnCheckPhone"))
        waitForToast("手机号码不正确")
        screen.type("etCheckPhone", mobile)
        assertTrue(press("btnCheckPhone"))
        assertEquals("请输入新的手机号码", text("tvPrompt"))

        // Seven digits fail the format check before any code is sent.
        screen.type("etNewPhone", "1234567")
        assertTrue(press("tvGainCode"))
        waitForToast("手机号格式错误")
        screen.type("etNewPhone", mobile)
        assertTrue(press("tvGainCode"))
        // The account's current number is refused as the new one.
        waitForToast("新手机号不能为当前手机号")

        val newMobile = newMobile()
        screen.type("etNewPhone", newMobile)
        assertTrue(press("tvGainCode"))
        assertTrue(screen.waitFor(20_000) { Backend.server.lastSmsCode(newMobile) != null })
        screen.type("etCode", Backend.server.lastSmsCode(newMobile)!!)
        assertTrue(press("btnConfirm"))
        waitForToast("更换成功")
        // The backend now holds the new number for this user.
        assertEquals(newMobile, backendUser().phoneNumber)
    }

    @Test
    fun aWeChatAccountCannotDropItsOnlyLoginAndBindsAPhone() {
        openMine()
        // nanoTime makes the code unique, so WeChat answers as a new user and a new account is
        // made.
        logInWithWeChatFromMine("wxcode-bind-${System.nanoTime()}")
        openAccount()
        assertTrue(shows("btnBindPhone"))
        assertEquals("微信", text("tvPreLoginType"))
        // Without a phone, the page shows the account's nickname in place of a number.
        assertEquals(UserConstants.userData!!.nickName, text("tvNoPhoneAccountName"))

        // Unbinding WeChat would leave no way to log in.
        assertTrue(press("vThirdLoginBind"))
        // The wait lasts until the WeChat row shows an account name, meaning anything other than
        // 未绑定.
        assertTrue(screen.waitFor(20_000) { shows("tvWechatAccount") && text("tvWechatAccount") != "未绑定" })
        assertTrue(press("vBgWechat"))
        assertTrue(press("解绑"))
        // Unbinding is refused because no phone is bound, and WeChat is the only way to log in.
        waitForToast("请先绑定手机号，至少保留一种登录方式")
        assertTrue(press("ivBack"))

        assertTrue(press("btnBindPhone"))
        assertTrue(press("e2"))
        waitForToast("请输入手机号")
        screen.type("i4", "1234")
        // e2 checks its fields in order: an empty phone, then a malformed one, then a code that is
        // too short, each with its own toast, before any code is sent.
        assertTrue(press("e2"))
        waitForToast("手机号格式不正确")
        val mobile = newMobile()
        screen.type("i4", mobile)
        screen.type("b4", "12")
        assertTrue(press("e2"))
        waitForToast("请输入正确的验证码")
        // Pressing sg makes the backend record a code for this mobile, which is then typed.
        assertTrue(press("sg"))
        assertTrue(screen.waitFor(20_000) { Backend.server.lastSmsCode(mobile) != null })
        screen.type("b4", Backend.server.lastSmsCode(mobile)!!)
        assertTrue(press("e2"))
        // i4 disappearing means the bind page closed after a successful bind.
        assertTrue(screen.waitFor(20_000) { !shows("i4") })
        assertEquals(mobile, backendUser().phoneNumber)
    }

    @Test
    fun weChatIsBoundAndUnboundFromThirdPartyAccounts() {
        openMine()
        logInFromMine()
        openAccount()
        assertTrue(press("vThirdLoginBind"))
        assertTrue(screen.waitFor(20_000) { shows("tvWechatAccount") })
        screen.idle(600)
        // The WeChat row is pressed with follow = false, so its request stays queued for
        // answerWeChat.
        answerWeChat("wxcode-third-${System.nanoTime()}") { assertTrue(press("vBgWechat", follow = false)) }
        assertTrue(screen.waitFor(20_000) { text("tvWechatAccount").startsWith("微信用户") })
        // In the backend's auth items, authStatus 1 marks WeChat as bound, and it reads 0 after
        // unbinding.
        assertEquals(1, backendAuth().authItems.first { it.authType == BindAuthType.WECHAT.value }.authStatus)

        assertTrue(press("vBgWechat"))
        assertTrue(texts().contains("当前手机号已绑定微信，解绑后将无法使用微信登录此账号，是否解绑？"))
        assertTrue(press("解绑"))
        assertTrue(screen.waitFor(20_000) { text("tvWechatAccount") == "未绑定" })
        assertEquals(0, backendAuth().authItems.first { it.authType == BindAuthType.WECHAT.value }.authStatus)
    }

    @Test
    fun cancellingTheAccountAsksForAReasonThenLeavesAGuest() {
        openMine()
        logInFromMine()
        // The signed-in user is kept to compare ids once the account is cancelled.
        val user = UserConstants.userData!!
        openAccount()
        assertTrue(press("ivMenu"))
        pressSheetRow("账号注销")
        // The first step's confirm is held back for five seconds.
        assertFalse(view("btnBeforeConfirm").isEnabled)
        // The idle runs 5.5 s, past the five-second hold, before the button is checked again.
        screen.idle(5500)
        assertTrue(screen.waitFor(20_000) { view("btnBeforeConfirm").isEnabled })
        assertTrue(press("btnBeforeConfirm"))

        assertTrue(press("btnConfirm"))
        waitForToast("请选择注销原因")
        // Picking vc still leaves the confirm asking for a typed reason, and pressing p4 then lets
        // it go through.
        assertTrue(press("vc"))
        assertTrue(press("btnConfirm"))
        waitForToast("请输入注销原因")
        assertTrue(press("p4"))
        assertTrue(press("btnConfirm"))
        waitForToast("注销成功")
        // Cancellation leaves a new guest user with a different userId and clears preLoginInfo.
        val guest = UserConstants.userData!!
        assertEquals(1, guest.userStatus)
        assertTrue(guest.userId != user.userId)
        assertNull(UserConstants.preLoginInfo)
        assertFalse(shows("btnPasswordSetting"))
        assertTrue(screen.waitFor(20_000) { texts().contains("点击登录") })
    }

    // ---- F7 ---------------------------------------------------------------------------------

    @Test
    fun logoutAfterConfirmationLeavesAGuestAndResetsTheHomeState() {
        openMine()
        logInFromMine()
        // The user is kept so that preLoginInfo can be compared with it after logout.
        val user = UserConstants.userData!!
        assertTrue(press("K7"))
        assertTrue(press("btnExitLogin"))
        assertTrue(texts().contains("确定退出登录吗？"))
        val before = Backend.server.requests.size
        assertTrue(press("确定"))
        assertTrue(screen.waitFor(20_000) { UserConstants.userData?.userStatus == 1 })
        // Logout keeps the last user as preLoginInfo, while cancellation clears it.
        assertEquals(user.userId, UserConstants.preLoginInfo!!.userId)
        assertTrue(screen.waitFor(20_000) { !shows("btnExitLogin") && texts().contains("点击登录") })
        // HomeActivity resets on logout: the user info and VIP status are fetched again.
        assertTrue(screen.waitFor(20_000) {
            // Only requests sent after the confirm tap count, so the queries from the earlier
            // login cannot satisfy the wait.
            Backend.server.requests.drop(before).let { sent ->
                sent.any { it.startsWith("GET /api/user/getUserInfo") } &&
                    sent.any { it.startsWith("GET /api/asset/getVipExpiredTimeStamp") }
            }
        })
    }

    // ---- F10 --------------------------------------------------------------------------------

    @Test
    fun theOptimiseRowAboveTheMusicBarOpensTheOptimiseList() {
        openMine()
        // The music bar is present on the Mine tab before the optimise row is tapped.
        assertTrue(shows("music_bar"))
        assertTrue(screen.tap("一键优化"))
        // The 一键优化 row opens a list that includes the battery optimisation entry.
        assertTrue(screen.waitFor { texts().contains("忽略电池优化") })
    }

    @Test
    fun helpTopicsAndATopicsTextComeFromTheBackend() {
        openMine()
        assertTrue(screen.tap("帮助与反馈"))
        // The topic list is filled from the backend, so the wait lasts until a known topic title
        // appears.
        assertTrue(screen.waitFor(20_000) { texts().contains("如何使用会员兑换码？") })
        assertTrue(texts().containsAll(listOf("如何开始睡眠监测？", "为什么监测中途停止了？")))
        assertTrue(press("如何使用会员兑换码？"))
        assertTrue(screen.waitFor(20_000) { shows("tv_topic_content") })
        assertEquals("如何使用会员兑换码？", text("tv_topic_title"))
        // The topic's text is loaded for the chosen title and shown under it.
        assertTrue(text("tv_topic_content").startsWith("进入“我的-会员中心”"))
    }

    @Test
    fun feedbackChecksItsFieldsUploadsAnImageAndIsSubmitted() {
        openMine()
        logInFromMine()
        assertTrue(press("帮助与反馈"))
        assertTrue(press("btn_feed_back"))
        // Submit checks its fields in order: problem type, then description, then contact. Each
        // missing field stops it with its own toast.
        assertTrue(press("btn_submit"))
        waitForToast("请选择问题类型")
        assertTrue(press("rbSleep"))
        assertTrue(press("btn_submit"))
        waitForToast("请描述您的问题")
        screen.type("et_content", "监测到一半停止了")
        assertTrue(press("btn_submit"))
        waitForToast("请填写联系方式")
        screen.type("et_connect", "sleepy@example.com")

        val images = view("rv_img") as androidx.recyclerview.widget.RecyclerView
        val before = Backend.server.requests.size
        // The last child of rv_img is tapped to add an image. follow = false keeps the gallery
        // pick queued for answerGallery.
        tapView(clickable(images.getChildAt(images.childCount - 1))!!, follow = false)
        answerGallery(galleryImage())
        assertTrue(screen.waitFor(20_000) { Backend.server.requests.drop(before).any { it.startsWith("POST /api/oss/upload") } })
        // itemCount reaching 2 shows that the uploaded image was added to the list.
        assertTrue(screen.waitFor(20_000) { images.adapter!!.itemCount == 2 })

        assertTrue(press("btn_submit"))
        waitForToast("反馈成功")
        // before was taken before the upload, so the submit request is searched for in the same
        // window.
        assertTrue(Backend.server.requests.drop(before).any { it.startsWith("POST /api/feedback/submit") })
        // The feedback form closes once the submission succeeds.
        assertFalse(shows("et_content"))
    }
}
