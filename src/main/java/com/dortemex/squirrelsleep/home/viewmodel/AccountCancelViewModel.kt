/*
 * Runs the account-closing request and reports back through two callbacks instead of observable
 * state. On success, the global UserConstants.userData is replaced before the caller is told.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.home.repository.UserInfoRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Closes the account. The server answers with the guest user that takes its place, which becomes
 * the current user before onSuccess runs.
 */
@HiltViewModel
class AccountCancelViewModel @Inject constructor(
    private val userInfoRepository: UserInfoRepository,
) : BaseViewModel() {

    fun cancelAccount(
        reason: String,
        platformInfo: PlatformInfo,
        onError: (Throwable) -> Unit,
        onSuccess: () -> Unit,
    ) {
        launch {
            // Loading results are ignored, so a callback runs only for each Success or Failure the
            // repository emits.
            userInfoRepository.closeAccount(platformInfo, reason).collect { result ->
                when (result) {
                    is BaseResponseResult.Success -> {
                        // This is set before onSuccess, so any code that onSuccess runs already
                        // sees the guest user as current. The cast assumes that a Success from
                        // closeAccount carries a LoginUserData.
                        UserConstants.userData = result.value as LoginUserData
                        onSuccess()
                    }

                    is BaseResponseResult.Failure -> onError(result.value as Throwable)
                    is BaseResponseResult.Loading -> {}
                }
            }
        }
    }
}
