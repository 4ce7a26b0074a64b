/*
 * Wraps a VIP expiry-timestamp flow so that each collection routes results through
 * VipExpiredTimeStampRetryCollector. Failure results therefore become thrown exceptions that a
 * retry operator applied to this flow can catch.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetVipExpiredTimeStampResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class VipExpiredTimeStampRetryFlow(private val flow: Flow<BaseResponseResult<GetVipExpiredTimeStampResponse>>) :
    Flow<BaseResponseResult<GetVipExpiredTimeStampResponse>> {
    override suspend fun collect(collector: FlowCollector<BaseResponseResult<GetVipExpiredTimeStampResponse>>) {
        flow.collect(VipExpiredTimeStampRetryCollector(collector))
    }

}
