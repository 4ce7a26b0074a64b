/*
 * Drives the membership flows end to end under Robolectric, starting from the splash as a user
 * would, agreeing, reaching HomeActivity and usually logging in a user by SMS code before the
 * membership center dialog is opened from the Mine tab. The helpers build on each other:
 * openCenter runs openHome, logIn and enterCenter, while buy and payAndExpect move through the
 * agreement, pay-method and result dialogs in turn. Progress is checked on screen and also in the
 * Backend server's request log, read only from an index noted before each action. Whether a
 * payment succeeds is set by the static paid switches on PayTask and WXAPIFactory, which closeApp
 * turns off after every test.
 */
package com.dortemex.squirrelsleep

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.dortemex.login_core.wxapi.WXPayEntryActivity
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.home.HomeActivity
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentSelectPayMethodBinding
import com.dortemex.squirrelsleep.home.databinding.FragmentHomeMineBinding
import com.dortemex.squirrelsleep.home.repository.PayRepository
import com.dortemex.squirrelsleep.home.service.PayService
import com.dortemex.squirrelsleep.home.ui.mine.DialogMemberShipFailureFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMemberShipSuccessFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipAgreementConfirmFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipRedemptionFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSelectPayMethodFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment
import com.dortemex.squirrelsleep.home.ui.mine.HomeMineFragment
import com.dortemex.squirrelsleep.login.LoginActivity
import com.google.android.material.tabs.TabLayout
import com.mobile.auth.gatewayauth.LoginAuthActivity
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Membership (F11-F14) as a user meets it from the app's start: the center with its commodities,
 * VIP status and benefits, paying through the WeChat and Alipay stand-ins, redemption codes and
 * the upsell prompt of a VIP gate, against the stand-in backend (whose orders stay unpaid).
 */
@RunWith(RobolectricTestRunner::class)
class MembershipTest {

    /**
     * Robolectric gives each test a new application, but the app's statics (the signed-in user in
     * UserConstants) outlive it; each test starts, as after a fresh install, without a user.
     */
    @Before
    fun freshInstall() {
        // This must run before the first use of screen, which launches the app lazily, so the app
        // never sees a user from an earlier test.
        UserConstants.userData = null
    }

    @After
    fun closeApp() {
        // Both paid switches are static, so a test that turned them on would otherwise hand a
        // successful payment to the next test.
        WXAPIFactory.setPaid(false)
        PayTask.setPaid(false)
        AppScreen.closeAll()
    }

    /**
     * The app is launched lazily on the first access of screen, which comes after freshInstall has
     * cleared the user.
     */
    private val screen by lazy { AppScreen().launch() }
    /**
     * This is set by openHome, and fragments(), mine() and showing() all read it, so openHome must
     * run before any of them.
     */
    private lateinit var home: HomeActivity

    /** Agrees on the splash's privacy dialog and waits for the home page. */
    private fun openHome() {
        // The privacy dialog comes first after launch, and the home page is only reached once it
        // is agreed to.
        assertTrue(screen.tap("同意"))
        assertTrue(screen.waitFor { screen.opened.any { it is HomeActivity } })
        // last() takes the most recently opened HomeActivity in case more than one was started.
        home = screen.opened.filterIsInstance<HomeActivity>().last()
    }

    /** Taps the view showing text, or rather its nearest clickable parent (tabs, list rows). */
    private fun press(text: String): Boolean {
        // Only a TextView whose whole text equals text counts, and a missing view returns false so
        // the caller can assert on it or retry.
        val view = screen.views().firstOrNull { it is TextView && it.text.toString() == text } ?: return false
        var target: View? = view
        // The loop walks up the parents to the first clickable one, so a label inside a list row
        // clicks the row. If no ancestor is clickable, target ends as null and the text view
        // itself is clicked.
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: view).performClick()
        // Idling for 600 ms lets the work posted by the click, including dialog transitions, run
        // before the caller reads the screen.
        screen.idle(600)
        return true
    }

    /** Taps the tab (bottom bar or a page's tab row) whose label is text. */
    private fun tab(text: String): Boolean {
        // Every TabLayout on screen is searched, so the same helper works for the bottom bar and
        // for a page's inner tab row.
        for (layout in screen.views().filterIsInstance<TabLayout>()) {
            for (i in 0 until layout.tabCount) {
                val tab = layout.getTabAt(i) ?: continue
                // The label is taken from the first source that has one: a custom view that is a
                // TextView, else the first direct TextView child of a custom ViewGroup, else the
                // tab's own text. For example, a custom view holding [ImageView, TextView "我的"]
                // yields "我的".
                val label = (tab.customView as? TextView)?.text ?: (tab.customView as? ViewGroup)?.let { group ->
                    (0 until group.childCount).map { group.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull()?.text
                } ?: tab.text
                if (label?.toString() == text) {
                    // Clicking tab.view goes through the tab's own click handling, as a finger tap
                    // would.
                    tab.view.performClick()
                    screen.idle(600)
                    return true
                }
            }
        }
        // It returns false while no tab has this label, which lets waitFor keep retrying until a
        // tab row appears, as in the VIP sounds test.
        return false
    }

    /** From home, logs a new user in by SMS code through the Mine tab's login entry. */
    private fun logIn() {
        assertTrue(tab("我的"))
        // mine() binds the HomeMineFragment's view, so the Mine tab must have been selected first
        // for that fragment to exist.
        click(mine().tvToLogin)
        assertTrue(screen.waitFor { screen.opened.any { it is LoginActivity } })
        val login = screen.opened.filterIsInstance<LoginActivity>().last()
        // The login hands off from LoginActivity to LoginAuthActivity, and the views below are
        // only tapped once that activity is on top.
        assertTrue(screen.waitFor { screen.activity is LoginAuthActivity })
        assertTrue(screen.tap("iv_phone"))
        val mobile = newMobile()
        screen.tap("vPrivacy")
        screen.type("etCode", screen.gainCode(mobile))
        assertTrue(screen.tap("btnLogin"))
        // Login counts as finished only when LoginActivity is finishing and the stored user has
        // userStatus 2, which is the logged-in value these tests wait for.
        assertTrue(screen.waitFor { login.isFinishing && UserConstants.userData?.userStatus == 2 })
    }

    /**
     * This is used for views already taken from a binding, where press would have to find them by
     * their text.
     */
    private fun click(view: View) {
        view.performClick()
        screen.idle(600)
    }

    /** The Mine tab's views. */
    private fun mine() = FragmentHomeMineBinding.bind(fragments().filterIsInstance<HomeMineFragment>().first().requireView())

    /** Every fragment of the home page, nested ones included. */
    private fun fragments(): List<Fragment> = fragments(home.supportFragmentManager)

    /**
     * Only fragments whose dialog is showing are counted, and the last one wins. A dismissed
     * fragment still held by the manager is ignored, and null means none of type T is open.
     */
    private inline fun <reified T : DialogFragment> showing(): T? =
        fragments().filterIsInstance<T>().lastOrNull { it.dialog?.isShowing == true }

    private fun textOf(dialog: DialogFragment, id: String): String {
        // The id name is resolved at run time through getIdentifier in home's package. An unknown
        // name gives 0, findViewById then returns null, and reading its text throws.
        val view = dialog.requireView().findViewById<TextView>(dialog.resources.getIdentifier(id, "id", home.packageName))
        return view.text.toString()
    }

    /** The benefit titles of the center's grid, in the order shown. */
    private fun benefits(): List<String> {
        // The !! fails the test unless the center dialog is showing.
        val grid = showing<DialogMembershipCenterFragment>()!!.requireView()
            .findViewById<ViewGroup>(com.dortemex.squirrelsleep.home.R.id.rvMembershipBenefits)
        // The walk is depth first, so texts come out in view child order.
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Blank texts inside the cells are dropped, so only titles are compared.
        return texts(grid).filter { it.isNotBlank() }
    }

    /** A logged-in user opens the center from the Mine tab's VIP banner (entry 4) and it loads. */
    private fun openCenter(): DialogMembershipCenterFragment {
        openHome()
        logIn()
        return enterCenter()
    }

    private fun enterCenter(): DialogMembershipCenterFragment {
        // The request count is taken before the tap, so a VIP status query sent during login
        // cannot satisfy the wait below.
        val before = Backend.server.requests.size
        click(mine().bannerTvVipArcher)
        assertTrue(screen.waitFor {
            // Three things must hold together: the center is showing, its first commodity is
            // drawn, and a VIP expiry query was sent after the tap.
            showing<DialogMembershipCenterFragment>() != null && screen.texts().contains("月度会员") &&
                Backend.server.requests.drop(before).any { it.startsWith("GET /api/asset/getVipExpiredTimeStamp") }
        })
        return showing()!!
    }

    /** Ticks the agreement through its confirm dialog, or goes straight on when it is ticked. */
    private fun buy(center: DialogMembershipCenterFragment) {
        assertTrue(screen.tap("btnSignUpMembership"))
        // The confirm dialog only appears while the agreement box is unticked. Once it has been
        // agreed, the box stays ticked, so a second call goes straight to the pay dialog.
        if (showing<DialogMembershipAgreementConfirmFragment>() != null) assertTrue(screen.tap("同意并继续"))
        assertTrue(screen.waitFor { showing<DialogSelectPayMethodFragment>() != null })
        // Agreeing through the confirm dialog must also tick the center's checkbox.
        assertTrue(center.requireView().findViewById<CheckBox>(com.dortemex.squirrelsleep.home.R.id.cbReadAndAgreeAgreement).isChecked)
    }

    /** Confirms the pay dialog and waits for the result dialog of type T; closes it. */
    private inline fun <reified T : DialogFragment> payAndExpect() {
        // Only requests sent after this index are searched for the order creation.
        val before = Backend.server.requests.size
        click(DialogFragmentSelectPayMethodBinding.bind(showing<DialogSelectPayMethodFragment>()!!.requireView()).btnPayConfirm)
        assertTrue(screen.waitFor { showing<T>() != null })
        // A pre-create order request is sent for every payment, whether the result is success or
        // failure.
        assertTrue(Backend.server.requests.drop(before).any { it.startsWith("POST /api/order/preCreate") })
        // The pay dialog must have closed by the time the result dialog shows.
        assertTrue(showing<DialogSelectPayMethodFragment>() == null)
        // The result says which it is.
        assertTrue(screen.texts().contains(if (T::class == DialogMemberShipSuccessFragment::class) "会员开通成功" else "支付失败，会员未开通"))
        // tv_got_it closes the result dialog, and the next line checks that it really went.
        assertTrue(screen.tap("tv_got_it"))
        assertTrue(showing<T>() == null)
    }

    /** Pays, sees the success result and waits for the VIP status to be asked again. */
    private fun payAndExpectVipRefreshed() {
        // The count is taken before paying, so only a VIP status query sent after the success
        // result counts as a refresh.
        val before = Backend.server.requests.size
        payAndExpect<DialogMemberShipSuccessFragment>()
        assertTrue(screen.waitFor { Backend.server.requests.drop(before).any { it.startsWith("GET /api/asset/getVipExpiredTimeStamp") } })
    }

    @Test
    fun theCenterShowsCommoditiesVipStatusAndBenefitsAndAsksForTheAgreementFirst() {
        val center = openCenter()
        // Commodities in showRank order, the first preselected; the user is not VIP yet.
        assertTrue(screen.texts().containsAll(listOf("当前未开通睡眠超人VIP", "立即开通", "月度会员", "¥18")))
        val packages = center.requireView().findViewById<RecyclerView>(com.dortemex.squirrelsleep.home.R.id.rvMembershipPackage)
        // The preselection shows as isSelected on the first row's view.
        assertTrue(packages.getChildAt(0).isSelected)
        // The second package may lie off screen, so the list is scrolled and idled before its
        // texts are read.
        packages.scrollToPosition(1)
        screen.idle()
        assertTrue(screen.texts().containsAll(listOf("年度会员", "¥108")))
        // From the Mine tab the benefits keep their listed order.
        assertEquals(listOf("睡眠监测", "睡眠报告", "助眠音乐", "无限收藏", "智能闹钟", "免广告"), benefits())
        // Buying with the agreement unticked asks for it first; cancelling goes no further.
        assertTrue(screen.tap("btnSignUpMembership"))
        assertTrue(showing<DialogMembershipAgreementConfirmFragment>() != null)
        assertTrue(screen.tap("取消"))
        assertTrue(showing<DialogMembershipAgreementConfirmFragment>() == null)
        assertTrue(showing<DialogSelectPayMethodFragment>() == null)
        // Cancelling leaves the box unticked, which is why the first buy in the other tests goes
        // through the confirm dialog.
        assertFalse(center.requireView().findViewById<CheckBox>(com.dortemex.squirrelsleep.home.R.id.cbReadAndAgreeAgreement).isChecked)
    }

    @Test
    fun alipayUnpaidShowsTheFailureResultAndPaidTheSuccessResultAndRefreshesVip() {
        val center = openCenter()
        buy(center)
        // Both methods are listed (paymentType 3), Alipay first and selected.
        val texts = screen.texts()
        // indexOf gives -1 for a missing text. The range check needs Alipay at index 0 or more and
        // strictly before WeChat, so it fails if either label is absent or their order is
        // reversed.
        assertTrue(texts.indexOf("支付宝") in 0 until texts.indexOf("微信"))
        // PayTask's paid switch is still off at this point, so the Alipay payment ends in the
        // failure dialog.
        payAndExpect<DialogMemberShipFailureFragment>()

        // From here PayTask reports the payment as made, so the same flow ends in the success
        // dialog.
        PayTask.setPaid(true)
        // The agreement is still ticked from the first attempt, so buy goes straight to the pay
        // dialog this time.
        buy(center)
        payAndExpectVipRefreshed()
        // The backend's order stays unpaid, so the refreshed status is still not VIP.
        assertTrue(screen.texts().contains("当前未开通睡眠超人VIP"))
    }

    @Test
    fun weChatUnpaidShowsTheFailureResultAndPaidTheSuccessResultAndRefreshesVip() {
        val center = openCenter()
        buy(center)
        // press climbs from the 微信 label to its clickable row to switch the pay method.
        assertTrue(press("微信"))
        // This records how many activities were open before paying, so only those opened by the
        // payment are checked below.
        val opened = screen.opened.size
        payAndExpect<DialogMemberShipFailureFragment>()
        // WeChat answered in the app's pay entry page.
        assertTrue(screen.opened.drop(opened).any { it is WXPayEntryActivity })

        // WeChat now reports the payment as made, so the second attempt ends in success.
        WXAPIFactory.setPaid(true)
        buy(center)
        assertTrue(press("微信"))
        payAndExpectVipRefreshed()
        assertTrue(screen.texts().contains("当前未开通睡眠超人VIP"))
    }

    @Test
    fun redeemingACodeMakesTheUserVip() {
        openCenter()
        assertTrue(screen.tap("vCoupon"))
        val dialog = showing<DialogMembershipRedemptionFragment>()!!
        // The code is given to the backend just before it is typed, so the redemption below is the
        // first use of it.
        Backend.server.addRedeemCode("SLEEP7DAYS", 7)
        screen.type("etCode", "SLEEP7DAYS")
        assertTrue(screen.tap("btnRedemption"))
        screen.waitForToast("兑换成功")
        // The dialog must close and the center must show an expiry line starting with 有效期至.
        assertTrue(screen.waitFor { dialog.dialog?.isShowing != true && screen.texts().any { it.startsWith("有效期至 ") } })
        assertTrue(screen.texts().contains("立即续费"))
        // The code entry is only for users who never had VIP.
        assertTrue(screen.views().none { screen.idName(it) == "vCoupon" })
    }

    @Test
    fun aVipSoundsPromptCountsDownFiveSecondsThenOpensTheCenter() {
        openHome()
        logIn()
        assertTrue(tab("助眠"))
        // Calling tab() inside waitFor retries until the inner 白噪音 tab row exists and the 篝火 sound
        // has loaded.
        assertTrue(screen.waitFor { tab("白噪音") && screen.texts().contains("篝火") })
        // A logged-in user who is not VIP taps a VIP sound, which opens the sign-up prompt.
        assertTrue(press("篝火"))
        assertTrue(screen.waitFor { showing<DialogSignUpForMembershipFragment>() != null })
        val prompt = showing<DialogSignUpForMembershipFragment>()!!
        // From a VIP sound (entry 0) the prompt lists these three benefits.
        assertEquals(listOf("助眠音乐", "睡眠监测", "睡眠报告"),
            listOf("tv_main_first", "tv_main_second", "tv_main_third").map { textOf(prompt, it) })
        // Its button counts the seconds down, then the prompt closes and the center opens by itself.
        val seconds = mutableListOf<Int>()
        // The start time is kept to check the countdown's wall-clock length after it ends.
        val started = System.currentTimeMillis()
        // The wait is allowed 8 s, enough for a five-second countdown plus the center opening.
        // Each poll records the button's seconds digit whenever it differs from the last one
        // recorded.
        assertTrue(screen.waitFor(8000) {
            // prompt.view becomes null once the prompt is gone. The regex captures the single
            // digit, so "立即开通会员 (4s)" yields 4.
            if (prompt.view != null) Regex("^立即开通会员 \\((\\d)s\\)$").find(textOf(prompt, "btn_subscribe_vip_content"))?.let {
                val second = it.groupValues[1].toInt()
                // Only changes are recorded, so polls reading 5, 5, 4, 4, 3 give [5, 4, 3].
                if (seconds.lastOrNull() != second) seconds += second
            }
            showing<DialogMembershipCenterFragment>() != null
        })
        // This needs at least three recorded seconds, each from 1 to 5, strictly falling. For
        // example, [5, 4, 3] passes, while [3, 5] or [5, 4] fails.
        assertTrue("counted $seconds", seconds.size >= 3 && seconds.all { it in 1..5 } && seconds.zipWithNext().all { (a, b) -> a > b })
        // At least 3.5 s of wall-clock time must pass before the center appears, so the countdown
        // cannot have been cut short.
        assertTrue(System.currentTimeMillis() - started >= 3500)
        assertTrue(prompt.dialog?.isShowing != true)
        assertTrue(screen.waitFor { screen.texts().contains("月度会员") })
        // Entered from a VIP sound, the center puts the music benefit first.
        assertEquals(listOf("助眠音乐", "无限收藏", "睡眠监测", "睡眠报告", "智能闹钟", "免广告"), benefits())
    }

    @Test
    fun anUnknownOrAlreadyUsedCodeShowsTheBackendsMessage() {
        openCenter()
        assertTrue(screen.tap("vCoupon"))
        val dialog = showing<DialogMembershipRedemptionFragment>()!!
        screen.type("etCode", "NOSUCHCODE")
        assertTrue(screen.tap("btnRedemption"))
        // A code the backend never received is refused, and the dialog stays open for another try.
        screen.waitForToast("兑换码无效")
        assertTrue(dialog.dialog?.isShowing == true)

        // A code the backend was given, meanwhile redeemed by the same account on another device.
        Backend.server.addRedeemCode("SLEEP30DAYS", 30)
        // The code is redeemed through the app's own PayRepository and RetrofitClient without the
        // UI. last() waits for the flow's final result.
        val elsewhere = runBlocking {
            PayRepository(RetrofitClient.createService(PayService::class.java)).redeemVip("SLEEP30DAYS").last()
        }
        // The code is only refused later if this outside redemption succeeded.
        assertTrue(elsewhere is BaseResponseResult.Success)
        screen.type("etCode", "SLEEP30DAYS")
        Thread.sleep(350) // a second tap on the same view within 300 ms is dropped
        assertTrue(screen.tap("btnRedemption"))
        screen.waitForToast("兑换码已被使用")
        assertTrue(dialog.dialog?.isShowing == true)
    }

    @Test
    fun aGuestIsAskedToLogInFirst() {
        openHome()
        assertTrue(tab("我的"))
        // A guest tapping the VIP banner is sent to login instead of the center.
        click(mine().bannerTvVipArcher)
        assertTrue(screen.waitFor { screen.opened.any { it is LoginActivity } })
        assertTrue(showing<DialogMembershipCenterFragment>() == null)
        // Back to the home page, as a guest leaves the login pages.
        repeat(3) { if (screen.activity !is HomeActivity) screen.back() }
        assertTrue(screen.activity is HomeActivity)

        // A VIP gate sends a guest to log in instead of showing its prompt.
        val logins = screen.opened.count { it is LoginActivity }
        assertTrue(tab("助眠"))
        assertTrue(screen.waitFor { tab("白噪音") && screen.texts().contains("篝火") })
        assertTrue(press("篝火"))
        assertTrue(screen.waitFor { screen.opened.count { it is LoginActivity } > logins })
        assertTrue(showing<DialogSignUpForMembershipFragment>() == null)
    }
}
