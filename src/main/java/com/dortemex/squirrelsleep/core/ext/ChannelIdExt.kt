/*
 * Both values are read from resources on every access and widened from Int to Long.
 * defaultChannelId reads product_id, not channel_id.
 */
package com.dortemex.squirrelsleep.core.ext

import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.core.R

/**
 * The distribution channel and the product of this build, from the integer resources channel_id
 * and product_id. The backend keys agreements, login parameters and orders by them.
 */
object ChannelIdExt {
    val channelId: Long
        get() = Utils.getApp().resources.getInteger(R.integer.channel_id).toLong()

    val defaultChannelId: Long
        get() = Utils.getApp().resources.getInteger(R.integer.product_id).toLong()
}
