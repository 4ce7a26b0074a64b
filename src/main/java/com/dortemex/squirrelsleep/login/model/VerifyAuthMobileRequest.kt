/*
 * Data class with read-only fields pairing a product id and mobile number.
 */
package com.dortemex.squirrelsleep.login.model

data class VerifyAuthMobileRequest(
  val productId: String,
  val mobile: String
)
