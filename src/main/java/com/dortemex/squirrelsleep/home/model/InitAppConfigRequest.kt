/*
 * Body of the start-up config request: channel, app version and platform details.
 */
package com.dortemex.squirrelsleep.home.model

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo

data class InitAppConfigRequest(
    val channelId: Long,
    val version: String,
    val platformInfo: PlatformInfo
)
