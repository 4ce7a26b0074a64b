/*
 * Acts as the catch handler for the user-data flow: instead of letting an upstream exception end
 * collection, it emits that exception downstream as a Failure result.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.LoginUserData
import kotlinx.coroutines.flow.FlowCollector

internal class InitUserDataRetryFailureHandler : suspend (
    FlowCollector<BaseResponseResult<LoginUserData>>, Throwable
) -> Unit {
    override suspend fun invoke(
        flowCollector: FlowCollector<BaseResponseResult<LoginUserData>>,
        firstCause: Throwable
    ) {
        flowCollector.emit(BaseResponseResult.Failure(firstCause))
    }
}
