/*
 * Data class pairing platform info with a mobile number and SMS code.
 */
package com.dortemex.squirrelsleep.login.model

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo

data class MobileVerifyLoginRequest(
  val platformInfo: PlatformInfo,
  val mobile: String,
  val smsCode: String
)
