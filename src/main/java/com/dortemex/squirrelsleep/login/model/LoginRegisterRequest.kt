/*
 * Data class holding platform info, mobile number, password and SMS code together.
 */
package com.dortemex.squirrelsleep.login.model

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo

data class LoginRegisterRequest(
  val platformInfo: PlatformInfo,
  val mobile: String,
  val password: String,
  val smsCode: String
)
