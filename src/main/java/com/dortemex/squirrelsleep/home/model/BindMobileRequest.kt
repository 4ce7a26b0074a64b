/*
 * Request carrying mobile and verifyCode; productId defaults to ChannelIdExt.defaultChannelId
 * converted to a string.
 */
package com.dortemex.squirrelsleep.home.model

import com.dortemex.squirrelsleep.core.ext.ChannelIdExt

data class BindMobileRequest(
    val productId: String = ChannelIdExt.defaultChannelId.toString(),
    val mobile: String,
    val verifyCode: String
)
