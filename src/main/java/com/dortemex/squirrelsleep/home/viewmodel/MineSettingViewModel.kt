/*
 * Backs the settings screen: checkAppConfig fetches upgrade info from AppConfigRepository and
 * publishes it on appUpgrade, while logout sends device info to UserInfoRepository. On a
 * successful logout it swaps the global UserConstants user state, then calls the caller's
 * callback. Both methods collect a repository flow of BaseResponseResult inside launch and send
 * failure messages to toastFlow. Loading results change no state.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.home.model.AppUpgradeResponse
import com.dortemex.squirrelsleep.home.model.userInfo
import com.dortemex.squirrelsleep.home.repository.AppConfigRepository
import com.dortemex.squirrelsleep.home.repository.UserInfoRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import javax.inject.Inject

@HiltViewModel
class MineSettingViewModel @Inject constructor(
    private val userInfoRepo: UserInfoRepository,
    private val appConfigRepository: AppConfigRepository
): BaseViewModel() {

    /**
     * Private mutable holder; appUpgrade exposes it read-only, so only this view model posts
     * upgrade results.
     */
    private val upgradeLiveData = MutableLiveData<AppUpgradeResponse>()
    val appUpgrade: LiveData<AppUpgradeResponse> = upgradeLiveData

    /**
     * With no replay and one slot of extra buffer, tryEmit never suspends. A message emitted while
     * nothing collects is lost, and one emitted while the slot is still full makes tryEmit return
     * false and is dropped.
     */
    var toastFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)

    fun checkAppConfig() {
        launch {
            appConfigRepository.checkUpgrade().collect { result ->
                when (result) {
                    is BaseResponseResult.Success -> {
                        // The nullable type check also passes when value is null, so a null result
                        // is posted and observers receive null.
                        if (result.value is AppUpgradeResponse?) {
                            // postValue may be called from any thread; if several posts land
                            // before the main thread runs, observers see only the last one.
                            upgradeLiveData.postValue(result.value as AppUpgradeResponse?)
                        } else {
                            ClassCastException().message?.let { toastFlow.tryEmit(it) }
                        }
                    }

                    is BaseResponseResult.Failure -> {
                        (result.value as Throwable).message?.let { toastFlow.tryEmit(it) }
                    }

                    is BaseResponseResult.Loading -> {
                        val showLoading = result.value as Int
                    }
                }
            }
        }
    }

    fun logout(onSuccess: () -> Unit) {
        launch {
            val currentDeviceInfo = getPlatformInfo(null)
            userInfoRepo.logout(currentDeviceInfo).collect { result: BaseResponseResult<Any> ->
                when (result) {
                    is BaseResponseResult.Success -> {
                        // Only a LoginUserData payload counts as success; any other value, null
                        // included, gives the same toast as a failed request.
                        if (result.value is LoginUserData) {

                            val loginResponse = result.value as LoginUserData
                            // Order matters here. The outgoing user's data is saved as pre-login
                            // info and its cached profile dropped before setUserData replaces it
                            // with the logout response.
                            UserConstants.preLoginInfo = UserConstants.userData
                            // The cached profile is keyed by the user id as a string; with no
                            // current user or no id, nothing is removed.
                            UserConstants.userData?.userId?.let {
                                userInfo.removeEntry(it.toString())
                            }
                            UserConstants.userData = loginResponse
                            // onSuccess runs only after UserConstants holds the logout response,
                            // so the callback already sees the new user state.
                            onSuccess()
                        } else {
                            toastFlow.tryEmit("登出失败，请重试")
                        }
                    }

                    is BaseResponseResult.Failure -> {
                        val error = result.value as Throwable
                        // The throwable is not shown; every failure gives the same fixed retry
                        // message.
                        toastFlow.tryEmit("登出失败，请重试")
                    }

                    is BaseResponseResult.Loading -> {
                        val showLoading = result.value as Int
                    }
                }
            }
        }
    }

}
