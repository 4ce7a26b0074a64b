package com.dortemex.squirrelsleep.home.throwable

import com.dortemex.squirrelsleep.home.model.GetVipExpiredTimeStampResponse

/**
 * 携带 VIP 过期时间戳数据的异常
 *
 * @param data VIP 过期时间戳的响应数据
 * @param cause 异常的原因
 */
class PreVipExpiredTimeStampException(
    val data: GetVipExpiredTimeStampResponse,
    cause: Throwable? = null
) : Exception("preVipBefore", cause)
