/*
 * Immutable request data pairing a push platform code with its device token.
 */
package com.dortemex.squirrelsleep.home.model

data class ReportUserPushDeviceRequest(
    val pushPlatform: Int,
    val pushToken: String
)
