/*
 * Carries a single authTypeCode string, the only value this request holds.
 */
package com.dortemex.squirrelsleep.home.model

data class UnbindAuthCodeRequest(
    val authTypeCode: String,
)
