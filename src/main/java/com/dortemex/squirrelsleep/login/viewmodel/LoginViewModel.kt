/*
 * Runs the login screen: it keeps UI state in LiveData and StateFlow fields, sends phone-code,
 * password and register requests through LoginRepository, and starts Ali auth, one-key and WeChat
 * logins through LoginSdk. Each repository flow is collected by a nested FlowCollector that turns
 * every BaseResponseResult into a toast, the resend countdown, or a call to finishLogin. SDK
 * logins report back through a LoginCallback instead. Every successful path ends in finishLogin,
 * which saves the user and the login type in UserConstants, refreshes push registration, raises
 * the loading flag and tracks a page event. Platform info is fetched once and cached, unless
 * setPlatformInfo supplies it first.
 */
package com.dortemex.squirrelsleep.login.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.login_core.login.LoginCallback
import com.dortemex.login_core.login.LoginSdk
import com.dortemex.login_core.login.core.LoginContext
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.login_core.throwable.LoginException
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.JPushRegisterID
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.login.R
import com.dortemex.squirrelsleep.login.repository.LoginRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val repository: LoginRepository
) : BaseViewModel() {

    /**
     * Length of the SMS resend countdown; SendSmsCodeCollector puts this value into _sendSmsCode
     * when a code is sent.
     */
    val countdownSeconds = 60

    private var platformInfo: PlatformInfo? = null

    private val _privacyAgreed = MutableLiveData(false)
    private val _toastMessage = MutableLiveData<String>()
    /**
     * Seconds left before another code can be requested; 0 means no countdown is running.
     */
    private val _sendSmsCode = MutableStateFlow(0)
    private val _loginMethod = MutableLiveData<LoginMethod>(LoginMethod.LOGIN_WITH_CODE)
    private val _showLoading = MutableStateFlow(false)
    /**
     * Starts true, turns false when the SDK reports it is not initialized, and turns true again on
     * any SDK login success.
     */
    private val _showPrivacy = MutableStateFlow(true)

    val privacyAgreedData: LiveData<Boolean> = _privacyAgreed
    val toastMessageData: LiveData<String> = _toastMessage
    val countdownFlow: Flow<Int> = _sendSmsCode
    val loadingFlow: Flow<Boolean> = _showLoading
    val loginMethodData: LiveData<LoginMethod> = _loginMethod
    val privacyStateFlow: Flow<Boolean> = _showPrivacy

    // 上次使用的登录方式
    val preLoginType: LoginType by lazy {
        // Turns the stored ordinal back into a LoginType. values() is already in ordinal order, so
        // the sort keeps the order; a stored 2 gives the third constant. The value is read once
        // per instance, so a later finishLogin in the same ViewModel does not change it, and a
        // stored index outside the enum's range throws on first access.
        LoginType
            .values()
            .sortedBy { it.ordinal }
            .let {
                it[UserConstants.preLoginType]
            }
    }

    /**
     * Handles the result of sending a code: on success it starts the countdown, on failure it
     * shows the error message as a toast.
     */
    class SendSmsCodeCollector(private val viewModel: LoginViewModel) :
        FlowCollector<BaseResponseResult<Any?>> {

        override suspend fun emit(value: BaseResponseResult<Any?>) {
            handleResult(value)
        }

        private fun handleResult(result: BaseResponseResult<Any?>) {
            when (result) {
                is BaseResponseResult.Success -> {
                    val data = result.value

                    if (data != null && data !is Any) {
                        val exception = ClassCastException()
                        LogUtils.e(exception.stackTraceToString())
                        viewModel._toastMessage.value =
                            exception.message ?: StringUtils.getString(R.string.E5)
                        return
                    }

                    // Starting at 60 makes countdownFlow emit 60, then 59 and so on.
                    viewModel._sendSmsCode.value = viewModel.countdownSeconds

                    // Ticks once a second and lowers the value on the main dispatcher until it
                    // reaches 0, so starting from 60 the loop ends after about sixty seconds.
                    viewModel.launch(Dispatchers.Default) {
                        while (viewModel._sendSmsCode.value > 0) {
                            delay(1000L)
                            withContext(Dispatchers.Main) {
                                viewModel._sendSmsCode.let {
                                    it.value = it.value - 1
                                }
                            }
                        }
                    }
                }

                is BaseResponseResult.Loading -> {}
                is BaseResponseResult.Failure -> {
                    // A Failure is expected to carry a Throwable; when its message is null, the E5
                    // string resource is shown instead.
                    val exception = result.value as Throwable
                    LogUtils.e(exception.stackTraceToString())
                    viewModel._toastMessage.value = exception.message ?: StringUtils.getString(R.string.E5)
                }
            }
        }
    }

    /**
     * Handles the code-login result: on success the value must be a LoginUserData, which is passed
     * to finishLogin as SEND_CODE.
     */
    class VerifySmsCodeCollector(private val viewModel: LoginViewModel) :
        FlowCollector<BaseResponseResult<Any?>> {

        override suspend fun emit(value: BaseResponseResult<Any?>) {
            handleResult(value)
        }

        private fun handleResult(result: BaseResponseResult<Any?>) {
            when (result) {
                is BaseResponseResult.Success -> {
                    val data = result.value

                    // A ClassCastException made with no arguments has a null message, so this
                    // branch always shows the E5 string.
                    if (data !is LoginUserData) {
                        viewModel._toastMessage.value =
                            ClassCastException().message ?: StringUtils.getString(R.string.E5)
                        return
                    }

                    viewModel.finishLogin(loginUserData = data, LoginType.SEND_CODE, isRegister = false)
                }

                is BaseResponseResult.Loading -> {}
                is BaseResponseResult.Failure -> {
                    viewModel._toastMessage.value =
                        (result.value as Throwable).message ?: StringUtils.getString(R.string.E5)
                }
            }
        }
    }

    /**
     * Same handling as VerifySmsCodeCollector, but finishLogin records the login as
     * PASSWORD_LOGIN.
     */
    class LoginPasswordCollector(private val viewModel: LoginViewModel) :
        FlowCollector<BaseResponseResult<Any?>> {

        override suspend fun emit(value: BaseResponseResult<Any?>) {
            handleResult(value)
        }

        private fun handleResult(result: BaseResponseResult<Any?>) {
            when (result) {
                is BaseResponseResult.Success -> {
                    val data = result.value

                    if (data !is LoginUserData) {
                        viewModel._toastMessage.value =
                            ClassCastException().message ?: StringUtils.getString(R.string.E5)
                        return
                    }

                    viewModel.finishLogin(loginUserData = data, LoginType.PASSWORD_LOGIN, isRegister = false)
                }

                is BaseResponseResult.Loading -> {}
                is BaseResponseResult.Failure -> {
                    viewModel._toastMessage.value =
                        (result.value as Throwable).message ?: StringUtils.getString(R.string.E5)
                }
            }
        }
    }

    /**
     * Same handling again, but it passes REGISTER_AND_LOGIN with isRegister true, so the tracked
     * event names the register button.
     */
    class RegisterLoginCollector(private val viewModel: LoginViewModel) :
        FlowCollector<BaseResponseResult<Any?>> {

        override suspend fun emit(value: BaseResponseResult<Any?>) {
            handleResult(value)
        }

        private fun handleResult(result: BaseResponseResult<Any?>) {
            when (result) {
                is BaseResponseResult.Success -> {
                    val data = result.value

                    if (data !is LoginUserData) {
                        viewModel._toastMessage.value =
                            ClassCastException().message ?: StringUtils.getString(R.string.E5)
                        return
                    }

                    viewModel.finishLogin(
                        loginUserData = data,
                        loginType = LoginType.REGISTER_AND_LOGIN,
                        isRegister = true
                    )
                }

                is BaseResponseResult.Loading -> {}
                is BaseResponseResult.Failure -> {
                    viewModel._toastMessage.value =
                        (result.value as Throwable).message ?: StringUtils.getString(R.string.E5)
                }
            }
        }
    }

    // 获取设备信息
    private fun ensurePlatformInfo(): PlatformInfo {
        // The first call builds the info with getPlatformInfo(null) and caches it, so later calls
        // return the same object.
        return platformInfo ?: getPlatformInfo(null).also { platformInfo = it }
    }

    /**
     * Replaces the cached info; login calls made afterwards send this value to the repository and
     * the SDK.
     */
    fun setPlatformInfo(platformInfo: PlatformInfo) {
        this.platformInfo = platformInfo
    }

    // 登录回调
    private val loginCallback = object : LoginCallback {
        // A successful SDK login goes through the same finishLogin as the repository logins, with
        // the auth type that the SDK reports.
        override fun onSuccess(token: String, authType: LoginType, userData: LoginUserData) {
            _showPrivacy.value = true
            finishLogin(loginUserData = userData, authType, false)
        }

        // Picks the toast text based on the exception type; the message is logged in every case.
        override fun onFailure(code: Int, message: String, exception: Exception) {
            LogUtils.e(exception)
            when (exception) {
                is LoginException.SDKNotInitException -> {
                    _toastMessage.value = message
                    // Setting the flag to false lets the screen react to an SDK that is not ready,
                    // beyond just showing the toast.
                    _showPrivacy.value = false
                }

                is LoginException.SDKLoginFailedException -> {
                    when (message) {
                        "AliAuth_USER_CANCEL", "WECHAT_USER_CANCEL", "WECHAT_USER_REJECT" -> {
                            _toastMessage.value = "用户取消登录"
                        }

                        else -> {
                            _toastMessage.value = message
                        }
                    }
                }

                is LoginException.OneKeyNotAvailableException -> {}
                else -> {
                    _toastMessage.value = message
                }
            }
        }
    }

    /**
     * Shared final step for every login path; isRegister only changes the tracked btn_name.
     */
    private fun finishLogin(
        loginUserData: LoginUserData,
        loginType: LoginType,
        isRegister: Boolean = false
    ) {
        UserConstants.userData = loginUserData
        // Stores whether the platform info has an oaid, not the oaid itself.
        UserConstants.userOaid = ensurePlatformInfo().oaid != null
        // The ordinal stored here is what preLoginType reads back in a later instance.
        UserConstants.preLoginType = loginType.ordinal
        UserConstants.preLoginInfo = loginUserData

        // 刷新推送信息
        JPushRegisterID.emitRegistrationId()

        // The loading flag is set to true here, and nothing in this class sets it back to false.
        _showLoading.value = true
        hashMapOf<String, Any>().apply {
            this["page_name"] = LoginViewModel::class.java.simpleName
            this["action"] = "click"
            this["btn_name"] = if (isRegister) "register" else "login"
        }.also {
            // Tracks a "page_event" with the page name, a "click" action and either "register" or
            // "login" as the button name.
            VolcanoLoggerTracker.getInstance().trackEvent("page_event", it)
        }

    }

    // 注册并登录
    fun registerLogin(phone: String, password: String, smsCode: String) {
        // Builds the request with the cached platform info and sends each emitted result to
        // RegisterLoginCollector.
        launch {
            repository.registerLogin(
                ensurePlatformInfo(),
                phone,
                password,
                smsCode
            ).collect(RegisterLoginCollector(this@LoginViewModel))
        }
    }

    // 发送验证码
    fun sendSmsCode(phone: String) {
        launch {
            // This request needs only the phone number and no platform info.
            repository
                .sendSmsCode(phone)
                .collect(SendSmsCodeCollector(this@LoginViewModel))
        }
    }

    // 阿里云认证
    fun loginWithAliAuth(context: Activity) {
        val productId = ensurePlatformInfo().productId
        // The second ensurePlatformInfo call returns the object cached by the first one, so
        // productId and platformInfo come from the same instance.
        val loginContext = LoginContext(
            loginType = LoginType.ALI_AUTH,
            coroutineScope = viewModelScope,
            productId = productId.toString(),
            platformInfo = ensurePlatformInfo(),
            activity = context
        )

        // The callback is the shared loginCallback, so failures become toasts.
        LoginSdk.startLogin(loginContext, loginCallback)
    }

    // 一键登录
    fun loginWithOneKey(context: Activity) {
        val productId = ensurePlatformInfo().productId

        val loginContext = LoginContext(
            loginType = LoginType.AUTH_ONE_KEY,
            coroutineScope = viewModelScope,
            productId = productId.toString(),
            platformInfo = ensurePlatformInfo(),
            activity = context
        )

        // Failures here go through loginCallback, where OneKeyNotAvailableException shows nothing.
        LoginSdk.startLogin(loginContext, loginCallback)
    }

    // 一键登录，失败时只记录日志
    fun loginWithOneKeyLogging(context: Activity) {
        val productId = ensurePlatformInfo().productId

        val loginContext = LoginContext(
            loginType = LoginType.AUTH_ONE_KEY,
            coroutineScope = viewModelScope,
            productId = productId.toString(),
            platformInfo = ensurePlatformInfo(),
            activity = context
        )

        // Uses its own callback: success behaves like loginCallback, but failures are only logged,
        // with no toast and no change to the privacy flag.
        LoginSdk.startLogin(
            loginContext,
            object : LoginCallback {
                override fun onSuccess(
                    token: String,
                    authType: LoginType,
                    userData: LoginUserData
                ) {
                    _showPrivacy.value = true
                    finishLogin(loginUserData = userData, authType, false)
                }

                override fun onFailure(
                    code: Int,
                    message: String,
                    exception: Exception
                ) {
                    LogUtils.e(code, message, exception.stackTraceToString())
                }
            }
        )
    }

    fun showNotSupported(context: Activity) {
        // Shows a fixed "not supported yet" toast.
        _toastMessage.value = "暂不支持"
    }

    // 微信登录
    fun loginWithWeChat(context: Activity) {
        val productId = ensurePlatformInfo().productId
        val loginContext = LoginContext(
            loginType = LoginType.WE_CHAT_AUTH,
            coroutineScope = viewModelScope,
            productId = productId.toString(),
            platformInfo = ensurePlatformInfo(),
            activity = context
        )

        // The WeChat cancel and reject codes reach the shared callback and show the "user
        // cancelled login" text.
        LoginSdk.startLogin(loginContext, loginCallback)
    }

    // 验证码登录
    fun verifySmsCode(phone: String, smsCode: String) {
        // The phone and code are checked on the server side through the repository, and the
        // collector finishes the login on success.
        launch {
            repository
                .verifySmsCode(
                    ensurePlatformInfo(),
                    phone,
                    smsCode
                ).collect(VerifySmsCodeCollector(this@LoginViewModel))
        }
    }

    // 登录模式更改
    fun setLoginMethod(method: LoginMethod) {
        // The screen observes loginMethodData to switch between login forms; it starts as
        // LOGIN_WITH_CODE.
        _loginMethod.value = method
    }

    // 更改授权协议的勾选状态
    fun setPrivacyAgreed(agreed: Boolean) {
        // Only records whether the agreement box is checked; no login method here reads this flag.
        _privacyAgreed.value = agreed
    }


    // 密码登录
    fun loginPassword(phone: String, password: String) {
        // The password login follows the same launch-and-collect pattern as registerLogin, using
        // LoginPasswordCollector.
        launch {
            repository.loginPassword(
                ensurePlatformInfo(),
                phone,
                password
            ).collect(LoginPasswordCollector(this@LoginViewModel))
        }
    }
}
