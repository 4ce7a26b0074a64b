/*
 * Data class wrapping one mobile number string, compared by its value.
 */
package com.dortemex.squirrelsleep.login.model

data class SendCodeRequest(
  val mobile: String
)
