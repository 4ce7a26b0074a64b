package com.dortemex.squirrelsleep.home.model

/**
 * All four fields are non-null, so each must be supplied.
 */
data class SetNewPasswordByCodeRequest(
//    productId	产品id
//    mobile	手机号
//    verifyCode
//    password	密码

    val productId: String,
    val mobile: String,
    val verifyCode: String,
    val password: String
)
