package com.dortemex.squirrelsleep.home.throwable

import com.dortemex.squirrelsleep.home.model.GetVipExpiredTimeStampResponse

/**
 * VIP 时间戳为 null 的异常
 */
class NullTimeStampException(
    val data: GetVipExpiredTimeStampResponse,
    cause: Throwable? = null
) : Exception("NullTimeStamp", cause)
