package com.dortemex.squirrelsleep.home.model

/**
 * The app's start-up configuration; volcanoAppId sets up the analytics SDK.
 */
data class InitAppConfigResponse(
    val volcanoAppId: String = ""
)
