/*
 * Data class holding product id, mobile number, verification code and password.
 */
package com.dortemex.squirrelsleep.login.model

data class ForgetChangePasswordRequest(
  val productId: String,
  val mobile: String,
  val verifyCode: String,
  val password: String
)
