/*
 * Pairs a channel id and an agreement version with the platform info.
 */
package com.dortemex.squirrelsleep.home.model

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo

data class ReadAgreementRequest(
    val channelId: Long,
    val version: String,
    val platformInfo: PlatformInfo
)
