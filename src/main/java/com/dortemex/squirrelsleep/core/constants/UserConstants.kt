package com.dortemex.squirrelsleep.core.constants

import com.dortemex.squirrelsleep.core.ext.MMKVBooleanRemoveDelegate
import com.dortemex.squirrelsleep.core.ext.MMKVIntDelegate

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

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

    //特殊存储
    var userOaid: Boolean by MMKVBooleanRemoveDelegate("__oaid_", false)

    var preLoginType: Int by MMKVIntDelegate("_pre_login_type__", 0)

    /**
     * Kept under its own key, apart from userData.
     */
    var preLoginInfo: LoginUserData? by PreLoginUserDataDelegate("_pre_user_Data_")
}
