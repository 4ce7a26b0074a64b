/*
 * Hosts the login screen. On create it requests login parameters and passes each non-null result
 * to the one-key LoginSdk setup. It also adds the code, password and register fragments, hidden,
 * into one container so that the LoginViewModel's login method value can switch which one is
 * shown. View-model flows and live data drive the rest: a false privacy value requests the
 * parameters again, a true loading value shows a toast and finishes, and toast messages are
 * displayed. The SDK callback records privacy consent and may start one-key login automatically,
 * and onDestroy releases the SDK.
 */
package com.dortemex.squirrelsleep.login

import android.os.Bundle
import android.os.SystemClock
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.dortemex.login_core.login.LoginConfig
import com.dortemex.login_core.login.LoginSdk
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.squirrelsleep.base.BaseActivity
import com.dortemex.squirrelsleep.base.model.GetLoginParamsResponse
import com.dortemex.squirrelsleep.core.ext.ActivityExt
import com.dortemex.squirrelsleep.core.ext.BaseUrlDelegate
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.showAltIconToast
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.login.databinding.ActivityLoginBinding
import com.dortemex.squirrelsleep.login.ui.DialogPreLoginFragment
import com.dortemex.squirrelsleep.login.ui.LoginInWithCodeFragment
import com.dortemex.squirrelsleep.login.ui.LoginInWithPasswordFragment
import com.dortemex.squirrelsleep.login.ui.LoginRegisterFragment
import com.dortemex.squirrelsleep.login.ui.OneKeyXmlUiConfig
import com.dortemex.squirrelsleep.login.viewmodel.LoginConfigViewModel
import com.dortemex.squirrelsleep.login.viewmodel.LoginMethod
import com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
@Route(path = "/login/main")
class LoginActivity : Hilt_LoginActivity<ActivityLoginBinding>() {

    /**
     * Elapsed-realtime timestamp set in onCreate; the SDK callback compares against it so
     * automatic one-key login can only happen in the first 3000 ms.
     */
    private var launchTime: Long = 0

    /**
     * This is lateinit, so reading it before it is assigned throws; onCreate calls
     * injectViewModels just before its first use.
     */
    @VMScope("loginConfig")
    lateinit var loginConfigViewModel: LoginConfigViewModel
    private val loginViewModel by viewModels<LoginViewModel>()

    private val url by BaseUrlDelegate
    /**
     * Each fragment property first looks up an existing fragment by tag, so after recreation the
     * instance restored by the fragment manager is reused instead of a duplicate;
     * commitLoginFragments uses the same tags.
     */
    private val codeFragment by lazy { supportFragmentManager.findFragmentByTag("CODE") ?: LoginInWithCodeFragment() }
    private val passwordFragment by lazy { supportFragmentManager.findFragmentByTag("PASSWORD") ?: LoginInWithPasswordFragment() }
    private val registerFragment by lazy { supportFragmentManager.findFragmentByTag("REGISTER") ?: LoginRegisterFragment() }

    override fun getPageName() = "LoginActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchTime = SystemClock.elapsedRealtime()
        injectViewModels()
        // Requests parameters once on start; the results arrive through loginParamsFlow, which is
        // collected below.
        loginConfigViewModel.getLoginParams()
        // Whenever the privacy flag is false, parameters are requested again, which runs the SDK
        // setup again through the collector.
        observeFlow(loginViewModel.privacyStateFlow) { isAgreed ->
            if (!isAgreed) {
                loginConfigViewModel.getLoginParams()
            }
        }

        // A true value shows a toast and closes the activity.
        observeFlow(loginViewModel.loadingFlow) { isLoading ->
            if (isLoading) {
                ActivityExt.showToast(this, "登录成功")
                finish()
            }
        }

        val loginParamsFlow: StateFlow<GetLoginParamsResponse?> = loginConfigViewModel.loginParamsFlow
        // Collection runs in lifecycleScope until the activity is destroyed; a null value is
        // skipped, and each new non-null value initializes the SDK again.
        lifecycleScope.launch {
            loginParamsFlow.collect { params ->
                params?.let { startOneKeyWithParams(it) }
            }
        }

        // The fragments must be added before the login-method observer below shows or hides them.
        commitLoginFragments()

        observeLiveData(loginViewModel.toastMessageData) { msg ->
            showAltIconToast(msg)
        }

        // Hides all three fragments and then shows the selected one; any other method value falls
        // back to the code fragment.
        observeLiveData(loginViewModel.loginMethodData) { method ->
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .hide(codeFragment)
                .hide(passwordFragment)
                .hide(registerFragment)
                .show(when (method) {
                    LoginMethod.LOGIN_WITH_CODE -> codeFragment
                    LoginMethod.LOGIN_WITH_PASSWORD -> passwordFragment
                    LoginMethod.REGISTER_AND_LOGIN -> registerFragment
                    else -> codeFragment
                })
                .commit()
        }

        // A pre-login type of Ali, QQ or WeChat opens the pre-login dialog; the same set also
        // blocks the automatic one-key login in the SDK callback.
        if (loginViewModel.preLoginType in setOf(LoginType.ALI_AUTH, LoginType.QQ_LOGIN, LoginType.WE_CHAT_AUTH)) {
            FragmentExt.showDialogFragment(DialogPreLoginFragment.newInstance(), supportFragmentManager, "PreLogin")
        }
    }

    // Adds all login fragments hidden, retrying up to three times on failure
    private fun commitLoginFragments() = runCatching {
        // runCatching wraps the whole body, so an exception rethrown after the last attempt, or
        // one thrown by setPlatformInfo, is captured in the returned Result, which onCreate does
        // not read.
        loginViewModel.setPlatformInfo(getPlatformInfo(this))
        var succeed = false
        val maxRetries = 3
        // After a successful commit, later iterations take the else branch and break. An
        // InterruptedException also ends the loop, while other exceptions are retried until the
        // third attempt rethrows.
        retry@ for (i in 0 until maxRetries) {
            if (!succeed && !Thread.currentThread().isInterrupted) {
                try {
                    val transaction = supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    val tags = arrayOf("CODE", "PASSWORD", "REGISTER")
                    val fragments = arrayOf(codeFragment, passwordFragment, registerFragment)
                    for ((tag, fragment) in tags.zip(fragments)) {
                        val existedFragment = supportFragmentManager.findFragmentByTag(tag)
                        if (existedFragment != null) {
                            // When the tag already holds the same instance (the lazy lookup found
                            // it), nothing is added; a different instance is removed and replaced.
                            // For example, after recreation all three tags match, so an empty
                            // transaction is committed.
                            if (existedFragment != fragment) {
                                transaction.remove(existedFragment)
                                    .add(binding.container.id, fragment, tag)
                                    .hide(fragment)
                            }
                        } else {
                            transaction.add(binding.container.id, fragment, tag).hide(fragment)
                        }
                    }
                    transaction.commit()
                    succeed = true
                } catch (e: Exception) {
                    when (e) {
                        is InterruptedException -> break@retry
                        else -> if (i + 1 >= maxRetries) {
                            throw e
                        }
                    }
                }
            } else {
                break
            }
        }
    }

    /**
     * Builds a LoginConfig from the response fields; the agreement URLs append a path to the base
     * url, for example url + "api/agreement/user/" + channelId + ".html".
     */
    private fun startOneKeyWithParams(it: GetLoginParamsResponse) = with(it) {
        val config = LoginConfig.Builder()
            .withWeChatAppId(wxAppid)
            .withServerUrl(url)
            .withAliApiId(aliAppId)
            .withAliApiName(aliApiname)
            .withQqAppId(qqAppid)
            .withQqAppKey(qqAppkey)
            .withOneKeyAppSecretInfo(onekeySecret)
            .withPrivacyPolicyUrl("${url}api/agreement/private/${ChannelIdExt.channelId}.html")
            .withUserAgreementUrl("${url}api/agreement/user/${ChannelIdExt.channelId}.html")
            .withUiConfig(OneKeyXmlUiConfig(this@LoginActivity))
            .config
        LoginSdk.initialize(this@LoginActivity, config) { agreed ->
            loginViewModel.setPrivacyAgreed(agreed)
            if (agreed) {
                val now = SystemClock.elapsedRealtime()
                // One-key login starts automatically only within 3 seconds of launch
                val oneTime = launchTime + 3000
                // For example, a launchTime of 10000 gives a cutoff of 13000. A callback at 12500
                // starts one-key login and logs a click event, while one at 13500 does neither.
                if (now < oneTime
                    && loginViewModel.preLoginType !in setOf(
                        LoginType.ALI_AUTH,
                        LoginType.QQ_LOGIN,
                        LoginType.WE_CHAT_AUTH
                    )) {
                    loginViewModel.loginWithOneKeyLogging(this@LoginActivity)
                    val params = HashMap<String, Any>()
                    params["page_name"] = getPageName()
                    params["action"] = "click"
                    params["btn_name"] = "login"
                    VolcanoLoggerTracker.getInstance().trackEvent("page_event", params)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the LoginSdk.initialize call made with this activity in
        // startOneKeyWithParams.
        LoginSdk.release(this)
    }

}
