/*
 * Data class pairing platform info with a mobile number and password.
 */
package com.dortemex.squirrelsleep.login.model

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo

data class LoginPasswordRequest(
  val platformInfo: PlatformInfo,
  val mobile: String,
  val password: String
)
