package com.dortemex.squirrelsleep.core.constants

import com.dortemex.squirrelsleep.core.ext.MMKVBooleanRemoveDelegate
import com.dortemex.squirrelsleep.core.ext.MMKVIntDelegate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow

object UserConstants {

    //功能开关，默认开启
    @Volatile
    var isEnabled = true

    //用户信息
    private val userDataDelegate = UserDataDelegate("__user_Data_")
    val userDataStateFlow: StateFlow<LoginUserData?> = userDataDelegate.userState
    val userDataSharedFlow: SharedFlow<LoginUserData?> = userDataDelegate.userEvents

    /**
     * Reads and writes go through userDataDelegate, the same object that backs both flows above.
     */
    var userData: LoginUserData? by userDataDelegate

    /**
     * Tells each logout: the user changing from a signed-in one (userStatus 2) to a guest or to
     * none. The new user data is the value. Only changes made while it is collected are told.
     */
    val logoutFlow: Flow<LoginUserData?> = flow {
        var last = userData
        userDataSharedFlow.collect { current ->
            if (last?.userStatus == 2 && current?.userStatus != 2) emit(current)
            last = current
        }
    }

    //特殊存储
    var userOaid: Boolean by MMKVBooleanRemoveDelegate("__oaid_", false)

    var preLoginType: Int by MMKVIntDelegate("_pre_login_type__", 0)

    /**
     * Kept under its own key, apart from userData.
     */
    var preLoginInfo: LoginUserData? by PreLoginUserDataDelegate("_pre_user_Data_")
}
