/*
 * Exercises LoginActivity's routes in. Each test opens the page through the router, taps and types
 * via AppScreen, then reads results from UserConstants, toasts and the request log of
 * Backend.server. openLogin returns once the page has started the one-key auth page by itself.
 * openLoginForm leaves that page through iv_phone to reach the phone form. registered creates an
 * account straight through LoginRepository using the backend's last SMS code, and assertLoggedIn
 * is the shared end check.
 */
package com.dortemex.squirrelsleep

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.login_core.login.wechat.WxAuthCall
import com.dortemex.login_core.wxapi.WXEntryActivity
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.login.LoginActivity
import com.dortemex.squirrelsleep.login.R
import com.dortemex.squirrelsleep.login.repository.LoginRepository
import com.dortemex.squirrelsleep.login.service.LoginService
import com.mobile.auth.gatewayauth.LoginAuthActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Login and registration through LoginActivity against the stand-in backend: the page's start
 * (params, SDK, one-key), each way to log in, and the rules and error messages on the way.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @org.junit.After
    fun closeApp() = AppScreen.closeAll()

    /**
     * Lazy, so the app launches on the first use of screen in a test and not when the test class
     * is built.
     */
    private val screen by lazy { AppScreen().launch() }

    /** Opens the login page as the app does, through the router. */
    private fun openLogin(): LoginActivity {
        // The router starts LoginActivity. idle runs that start, so the newest LoginActivity in
        // opened is the one just launched.
        Navigations.navigate("/login/main")
        screen.idle()
        return screen.opened.filterIsInstance<LoginActivity>().last()
    }

    /** Opens the login page and leaves the one-key page it starts by itself by "other number". */
    private fun openLoginForm(): LoginActivity {
        val login = openLogin()
        assertTrue(screen.waitFor { screen.activity is LoginAuthActivity })
        val auth = screen.activity!!
        assertTrue(screen.tap("iv_phone"))
        // Tapping iv_phone must destroy the auth page and leave this same LoginActivity on top,
        // now showing the form.
        assertTrue(auth.isDestroyed && screen.activity === login)
        return login
    }

    /**
     * First EditText with that id name; throws when the current mode doesn't show the field.
     */
    private fun field(idName: String) = screen.views().filterIsInstance<EditText>().first { screen.idName(it) == idName }

    /** A user registered with this password through the backend, as another device would. */
    private fun registered(mobile: String, password: String) {
        val platformInfo = getPlatformInfo(screen.app)
        val repository = LoginRepository(RetrofitClient.createService(LoginService::class.java))
        // runBlocking waits for the last emission of each flow. The code is read from the backend
        // rather than typed, and the sendSmsCode result goes into the error if none was recorded.
        runBlocking {
            val sent = repository.sendSmsCode(mobile).last()
            val code = Backend.server.lastSmsCode(mobile) ?: error("no code: $sent")
            val result = repository.registerLogin(platformInfo, mobile, password, code).last()
            assertTrue(result is BaseResponseResult.Success)
        }
    }

    /** The stored user is logged in, "登录成功" was shown and the page is closing. */
    private fun assertLoggedIn(login: LoginActivity): LoginUserData {
        // The page finishes, "登录成功" was toasted, userStatus is 2 and a token is stored. The user
        // is returned for further checks.
        assertTrue(screen.waitFor { login.isFinishing })
        assertTrue(ShadowToast.showedToast("登录成功"))
        val user = UserConstants.userData!!
        assertEquals(2, user.userStatus)
        assertTrue(user.token.isNotEmpty())
        return user
    }

    @Test
    fun theLoginPageLoadsItsParamsInitialisesTheSdkAndStartsOneKeyLogin() {
        val login = openLogin()
        assertTrue(screen.waitFor { screen.activity is LoginAuthActivity })
        // Params arrive from getLoginParams, and their WeChat app id must be handed on to
        // WxAuthCall.
        val params = login.loginConfigViewModel.loginParamsFlow.value!!
        assertEquals("wx0000000000000001", params.wxAppid)
        assertEquals("stub-onekey-secret", params.onekeySecret)
        assertTrue(Backend.server.requests.any { it.startsWith("POST /api/login/getLoginParams") })
        assertEquals(params.wxAppid, WxAuthCall.wechatAppId)
        // The auth page is built from the app's one-key layout and config.
        assertTrue(screen.texts().containsAll(listOf("139****0000", "本机号码一键登录")))
    }

    @Test
    fun smsCodeLoginLogsInWithTheCodeTheBackendSent() {
        val login = openLoginForm()
        val mobile = newMobile()
        // Ticks the privacy box; the result isn't asserted.
        screen.tap("vPrivacy")
        val code = screen.gainCode(mobile)
        screen.waitForToast("验证码已发送")
        // The label counts down from 60 s and can't be tapped meanwhile.
        val label = screen.views().first { screen.idName(it) == "tvGainCode" } as TextView
        // During the countdown the label reads like "59s" and ignores taps.
        assertTrue(label.text.matches(Regex("\\d+s")) && !label.isClickable)
        screen.type("etCode", code)
        assertTrue(screen.tap("btnLogin"))
        val user = assertLoggedIn(login)
        assertEquals(mobile, user.phoneNumber)
        // The method used is remembered as the LoginType ordinal for the quick re-login dialog.
        assertEquals(LoginType.SEND_CODE.ordinal, UserConstants.preLoginType)
    }

    @Test
    fun passwordLoginLogsInARegisteredUser() {
        val mobile = newMobile()
        registered(mobile, "sleep1234")
        val login = openLoginForm()
        // Switches the form to password mode.
        assertTrue(screen.tap("tvChangePassword"))
        screen.tap("vPrivacy")
        screen.type("etPhone", mobile)
        screen.type("etPassword", "sleep1234")
        assertTrue(screen.tap("btnLogin"))
        assertEquals(mobile, assertLoggedIn(login).phoneNumber)
    }

    @Test
    fun registeringChecksThePhoneFirstThenRegistersAndLogsIn() {
        val taken = newMobile()
        registered(taken, "sleep1234")
        val login = openLoginForm()
        assertTrue(screen.tap("tvChangeRegister"))
        screen.tap("vPrivacy")
        // Leaving the phone field asks the backend whether the number is registered.
        screen.type("etPhone", taken)
        // Moving focus from etPhone to etPassword is what triggers the registration check.
        field("etPhone").requestFocus()
        field("etPassword").requestFocus()
        screen.waitForToast("该手机号已注册，请直接登录")

        val mobile = newMobile()
        val code = screen.gainCode(mobile)
        screen.type("etPassword", "night5678")
        screen.type("etSecondPassword", "night5678")
        screen.type("etCode", code)
        assertTrue(screen.tap("btnLogin"))
        val user = assertLoggedIn(login)
        assertEquals(mobile, user.phoneNumber)
        // Registering with a password leaves hasPassword at 1.
        assertEquals(1, user.hasPassword)
    }

    @Test
    fun aForgottenPasswordIsResetWithACodeAndTheNewOneLogsIn() {
        val mobile = newMobile()
        registered(mobile, "sleep1234")
        val login = openLoginForm()
        assertTrue(screen.tap("tvChangePassword"))
        screen.tap("vPrivacy")
        assertTrue(screen.tap("tvForgetPassword"))
        // The dialog checks that the number is registered when its phone field is left.
        screen.type("etPhone", newMobile())
        field("etPhone").requestFocus()
        field("etPassword").requestFocus()
        screen.waitForToast("该手机号未注册")

        // The code is sent to the registered number, which the reset below uses.
        val code = screen.gainCode(mobile)
        // Six characters are refused with the rule they miss: 8 to 16, not all digits.
        screen.type("etPassword", "abc123")
        screen.type("etSecondPassword", "abc123")
        assertTrue(screen.texts().contains("请输入8-16位英文字母、数字、字符组合的密码（不能是纯数字）"))
        screen.type("etPassword", "awake9876")
        screen.type("etSecondPassword", "awake9876")
        screen.type("etCode", code)
        // The number, typed last in its field, still decides the button.
        screen.type("etPhone", "")
        assertFalse(screen.views().first { screen.idName(it) == "btnLogin" }.isEnabled)
        screen.type("etPhone", mobile)
        assertTrue(screen.tap("btnLogin"))
        // A successful reset closes the dialog, so no etSecondPassword remains on screen.
        assertTrue(screen.waitFor { screen.views().none { screen.idName(it) == "etSecondPassword" } })

        // Back on the form, the new password must log the user in.
        screen.type("etPhone", mobile)
        screen.type("etPassword", "awake9876")
        assertTrue(screen.tap("btnLogin"))
        assertEquals(mobile, assertLoggedIn(login).phoneNumber)
    }

    @Test
    fun oneKeyLoginLogsInTheDevicesNumberOnceThePrivacyIsAgreed() {
        val login = openLogin()
        assertTrue(screen.waitFor { screen.activity is LoginAuthActivity })
        // The box starts unticked, so the auth page's alert asks for agreement, then logs in.
        assertTrue(screen.tap("本机号码一键登录"))
        assertTrue(screen.tap("同意并登录"))
        val user = assertLoggedIn(login)
        assertTrue(user.phoneNumber.startsWith("139"))
        assertEquals(LoginType.AUTH_ONE_KEY.ordinal, UserConstants.preLoginType)
    }

    @Test
    fun weChatLoginLogsInAndACancelInWeChatShowsItsToast() {
        val login = openLoginForm()
        screen.tap("vPrivacy")
        // WeChat answers in WXEntryActivity; here the user cancels there.
        screen.views().first { screen.idName(it) == "ivWechat" }.performClick()
        // Runs the click's work so the WeChat request shows up as a started activity.
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(screen.app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, answer.component!!.className)
        // The test plays WeChat's reply itself, opening WXEntryActivity with ERR_USER_CANCEL.
        screen.open(answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL))
        screen.waitForToast("用户取消登录")
        assertFalse(login.isFinishing)

        Thread.sleep(350) // a second tap on the same view within 300 ms is dropped
        // This tap gets the default reply from WeChat and completes the login.
        assertTrue(screen.tap("ivWechat"))
        val user = assertLoggedIn(login)
        assertTrue(user.nickName.startsWith("微信用户"))
        assertEquals(LoginType.WE_CHAT_AUTH.ordinal, UserConstants.preLoginType)
    }

    @Test
    fun alipayLoginLogsIn() {
        val login = openLoginForm()
        screen.tap("vPrivacy")
        // Alipay login completes in a single tap with the privacy box ticked.
        assertTrue(screen.tap("ivAliZhifubao"))
        val user = assertLoggedIn(login)
        assertTrue(user.nickName.startsWith("支付宝用户"))
        assertEquals(LoginType.ALI_AUTH.ordinal, UserConstants.preLoginType)
    }

    /**
     * Taps a view of the quick re-login dialog. LoginActivity shows it in onCreate, before its own
     * window is added, so AppScreen (which goes by the order windows were added) sees it below.
     */
    private fun tapInPreLoginDialog(login: LoginActivity, id: Int) {
        val dialog = login.supportFragmentManager.findFragmentByTag("PreLogin") as DialogFragment
        dialog.requireView().findViewById<View>(id).performClick()
        screen.idle(600)
    }

    @Test
    fun theQuickReloginDialogOffersTheLastLoginTypeAndQqIsNotSupported() {
        // Set before opening the page, so it shows the PreLogin dialog for that type.
        UserConstants.preLoginType = LoginType.WE_CHAT_AUTH.ordinal
        val login = openLogin()
        // The dialog replaces the automatic one-key login.
        assertTrue(screen.activity is LoginActivity)
        tapInPreLoginDialog(login, R.id.vPrivacy)
        tapInPreLoginDialog(login, R.id.btnLogin)
        assertTrue(assertLoggedIn(login).nickName.startsWith("微信用户"))

        // QQ_LOGIN is refused with "暂不支持" and the page stays open.
        UserConstants.preLoginType = LoginType.QQ_LOGIN.ordinal
        val again = openLogin()
        assertTrue(screen.activity is LoginActivity)
        tapInPreLoginDialog(again, R.id.vPrivacy)
        tapInPreLoginDialog(again, R.id.btnLogin)
        screen.waitForToast("暂不支持")
        assertFalse(again.isFinishing)
    }

    @Test
    fun withThePrivacyBoxUntickedLoggingInAsksForAgreementFirst() {
        openLoginForm()
        screen.type("etPhone", newMobile())
        screen.type("etCode", "123456")
        // Log size before the tap; no verifyCode request may follow while the box is unticked.
        val before = Backend.server.requests.size
        assertTrue(screen.tap("btnLogin"))
        assertTrue(screen.texts().contains("请阅读并同意《用户协议》和《隐私政策》"))
        assertTrue(Backend.server.requests.drop(before).none { it.contains("/api/login/verifyCode") })
        // Agreeing runs the login it held back: no code was sent to this number yet.
        assertTrue(screen.tap("同意并继续"))
        screen.waitForToast("请先获取验证码")
    }

    @Test
    fun aWrongCodeAWrongPasswordAndAMalformedPhoneShowTheirMessages() {
        val mobile = newMobile()
        registered(mobile, "sleep1234")
        openLoginForm()
        screen.tap("vPrivacy")
        // This number fails the phone format check before any code is checked.
        screen.type("etPhone", "12345678901")
        screen.type("etCode", "123456")
        assertTrue(screen.tap("btnLogin"))
        screen.waitForToast("手机号格式错误")

        val code = screen.gainCode(mobile)
        // Picks a code that surely differs from the real one: 222222 when the real code is 111111,
        // otherwise 111111.
        screen.type("etCode", if (code == "111111") "222222" else "111111")
        assertTrue(screen.tap("btnLogin"))
        screen.waitForToast("验证码错误")

        assertTrue(screen.tap("tvChangePassword"))
        screen.tap("vPrivacy")
        screen.type("etPhone", mobile)
        // A wrong password for a registered number gets the combined "手机号或密码错误" message.
        screen.type("etPassword", "sleep9999")
        assertTrue(screen.tap("btnLogin"))
        screen.waitForToast("手机号或密码错误")
    }
}
