/*
 * Drives binding and unbinding of third-party accounts. startBind gives LoginSdk a LoginContext,
 * and the answer comes back through bindCallback. That callback either reports a failure as a
 * message or, on success, sends the auth code to the repository and collects the result with the
 * ALI or WECHAT collector. Those collectors and UnbindResultCollector write into the internal
 * LiveData and event flow here, while the UI observes only the read-only views. The collectors
 * edit whatever authorization value is current, so data posted through postUserAuth is what they
 * rewrite.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortemex.login_core.login.ILoginGainAuthCode
import com.dortemex.login_core.login.LoginSdk
import com.dortemex.login_core.login.core.LoginContext
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.login_core.throwable.LoginException
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.home.model.GetUserAuthResponse
import com.dortemex.squirrelsleep.home.repository.AuthApiRepository
import com.dortemex.squirrelsleep.home.service.BindAuthType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

@HiltViewModel
class MineThirdAccountBindViewModel @Inject constructor(
    private val repository: AuthApiRepository,
) : BaseViewModel() {

    /**
     * Internal rather than private so the result collectors can write bind and unbind errors here.
     */
    internal val _bindMessage = MutableLiveData<String>()
    val bindMessages: LiveData<String> = _bindMessage

    /**
     * Starts true. Only the SDK-not-initialized failure clears it, and a successful auth code sets
     * it to true again.
     */
    private val _loadingState: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val loadingFlow: Flow<Boolean> = _loadingState

    /**
     * Bind and unbind collectors replace this with an edited copy via postValue. Posts made in
     * quick succession may reach observers only as the last one.
     */
    internal val _userAuthLiveData = MutableLiveData<GetUserAuthResponse>()
    val userAuthLiveData: LiveData<GetUserAuthResponse> = _userAuthLiveData

    /**
     * No replay and one extra buffer slot. A tryEmit with no subscriber returns true but the event
     * is lost. If a second event arrives before a slow subscriber drains the first, tryEmit
     * returns false and drops it.
     */
    internal val _bindEventFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val bindEventFlow: SharedFlow<Unit> = _bindEventFlow

    /**
     * Receives the login SDK's outcome for startBind. Failures only set the message, and success
     * starts the server-side bind.
     */
    private val bindCallback = object : ILoginGainAuthCode {
        override fun onFailure(code: Int, message: String, exception: Exception) {
            // Only the not-initialized case also clears the loading flag. Other failures leave it
            // as it was.
            when (exception) {
                is LoginException.SDKNotInitException -> {
                    _bindMessage.value = message
                    _loadingState.value = false
                }

                is LoginException.SDKLoginFailedException -> {
                    // 用户取消或拒绝授权时统一提示
                    when (message) {
                        "AliAuth_USER_CANCEL",
                        "WECHAT_USER_REJECT",
                        "WECHAT_USER_CANCEL" -> {
                            // For example, the message WECHAT_USER_CANCEL shows this fixed text.
                            // Any other SDKLoginFailedException message is shown as given.
                            _bindMessage.value = "用户取消登录"
                        }

                        else -> {
                            _bindMessage.value = message
                        }
                    }
                }

                else -> _bindMessage.value = message
            }
        }

        // authOpenId goes to the repository unchanged. ALI_AUTH and WE_CHAT_AUTH pick the matching
        // request and collector, and any other LoginType stops after setting loading to true.
        override fun onSuccess(authOpenId: String, authType: LoginType) {
            _loadingState.value = true
            launch {
                when (authType) {
                    LoginType.ALI_AUTH -> repository.bindAli(authOpenId)
                        .collect(BindAliResultCollector(this@MineThirdAccountBindViewModel, this@MineThirdAccountBindViewModel))

                    LoginType.WE_CHAT_AUTH -> repository.bindWechat(authOpenId)
                        .collect(BindWechatResultCollector(this@MineThirdAccountBindViewModel, this@MineThirdAccountBindViewModel))

                    else -> {}
                }
            }
        }
    }


    /**
     * Entry point for binding. The SDK gets viewModelScope, so its work is tied to this view
     * model's lifetime. bindType decides which branch of bindCallback runs on success, and
     * productId is passed as a string.
     */
    fun startBind(activity: Activity, platformInfo: PlatformInfo, bindType: LoginType) {
        LoginSdk.getAuthOpenId(
            LoginContext(
                loginType = bindType,
                coroutineScope = viewModelScope,
                productId = platformInfo.productId.toString(),
                platformInfo = platformInfo,
                activity = activity
            ), bindCallback
        )
    }

    /**
     * Uses postValue, so it can be called from any thread. Observers receive the value later on
     * the main thread.
     */
    fun postUserAuth(data: GetUserAuthResponse) {
        _userAuthLiveData.postValue(data)
    }


    /**
     * The type is given to the collector so that a successful unbind removes only that platform's
     * items.
     */
    fun unbindThirdAccount(type: BindAuthType) {
        launch {
            repository.unbind(type)
                .collect(UnbindResultCollector(this@MineThirdAccountBindViewModel, type, this@MineThirdAccountBindViewModel))
        }
    }
}
