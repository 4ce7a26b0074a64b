/*
 * Holds one channel id as a String; the matching response uses Int.
 */
package com.dortemex.squirrelsleep.home.model

data class GetLoginParamRequest(
    val channelId: String
)
