package com.dortemex.squirrelsleep.home.model

/**
 * Only oldPassword may be null; mobile and newPassword are always required.
 */
data class SetNewPasswordByOldPasswordRequest(
//mobile	手机号
//newPassword	新密码
//oldPassword	原密码
    val mobile: String,
    val newPassword: String,
    val oldPassword: String?
)
