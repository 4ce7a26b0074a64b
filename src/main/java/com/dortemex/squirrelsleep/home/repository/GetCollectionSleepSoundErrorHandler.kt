/*
 * Turns an exception from the sleep sound collection request into one Failure emitted into the
 * flow's collector. A screen therefore sees either the R.string.V4 connection text or the raw
 * exception.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.StringUtils.getString
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetCollectionSleepResponse
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps errors of the sleep sound collection flow to failure results.
 */
class GetCollectionSleepSoundErrorHandler {
    /**
     * Example: a ConnectException while offline becomes failure(NetWorkConnectionException with
     * the R.string.V4 text), while a ResponseCodeException keeps its server message.
     */
    suspend operator fun invoke(
        collector: FlowCollector<BaseResponseResult<List<GetCollectionSleepResponse>>>,
        e: Throwable,
    ) {
        // Only connection and unknown-host errors become a connection failure with the string
        // resource message; every other error, certificate ones included, is emitted unchanged and
        // nothing is logged.
        when (e) {
            is ConnectException, is UnknownHostException -> collector.emit(
                BaseResponseResult.failure(
                    NetWorkException.NetWorkConnectionException(
                        getString(
                            R.string.V4
                        )
                    )
                )
            )

            else -> collector.emit(
                BaseResponseResult.failure(e)
            )
        }
    }
}
