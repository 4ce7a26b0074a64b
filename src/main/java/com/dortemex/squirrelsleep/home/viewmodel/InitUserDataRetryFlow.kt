/*
 * Wraps a user-data result flow so that each collection of the wrapper collects the source once,
 * through a RethrowFailureCollector around the caller's collector.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Makes a Failure of the user request come out of collect as its exception, so the retry
 * predicate around it sees it.
 */
internal class InitUserDataRetryFlow(
    private val flow: Flow<BaseResponseResult<LoginUserData>>
) : Flow<BaseResponseResult<LoginUserData>> {
    override suspend fun collect(collector: FlowCollector<BaseResponseResult<LoginUserData>>) {
        // A fresh wrapper is made on every collect, so a retry, which collects again, runs the
        // source request again.
        flow.collect(RethrowFailureCollector(collector))
    }
}
