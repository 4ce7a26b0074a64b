/*
 * Rebuilds every request with five common headers, read afresh on each call, so a sign-in or
 * sign-out shows on the next request.
 */
package com.dortemex.squirrelsleep.core.network.interceptor

import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.core.R
import com.dortemex.squirrelsleep.core.config.GlobalConfig
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the parameters every backend call carries as headers: the signed-in user's token (empty
 * before initUser), the channel, the product, the app version and the platform.
 */
class CommonParamsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces a same-named header the caller set; a missing user or token sends an
        // empty token header rather than none.
        val request = chain.request().newBuilder()
            .header("token", UserConstants.userData?.token.orEmpty())
            .header("channelId", ChannelIdExt.channelId.toString())
            .header("productId", Utils.getApp().resources.getInteger(R.integer.product_id).toString())
            .header("version", GlobalConfig.VERSION)
            .header("platform", "android")
            .build()
        return chain.proceed(request)
    }
}
