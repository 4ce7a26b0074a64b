/*
 * Holds one channel id as an Int, unlike the String-typed request.
 */
package com.dortemex.squirrelsleep.home.model

data class GetLoginParamsResponse(
    val channelId: Int
)
