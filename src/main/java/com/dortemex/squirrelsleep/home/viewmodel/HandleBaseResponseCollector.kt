package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.SpecialDateListItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Routes each result to the view model; only a successful list reaches specialDates, and
 * other successes change nothing.
 */
class HandleBaseResponseCollector<T>(private val viewModel: HomeAlarmClockViewModel) :
    FlowCollector<BaseResponseResult<T>> {

    override suspend fun emit(value: BaseResponseResult<T>) {
        handleResult(value)
    }

    suspend fun handleResult(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success -> with(result) {
                // Generic element types are erased at runtime, so only List is checked; the
                // SpecialDateListItem cast is unchecked.
                when (value) {
                    is List<*> -> (value as List<SpecialDateListItem>).let {
                        viewModel.specialDates = it
                    }
                    else -> ClassCastException()
                }
            }
            // failures and loading progress are only type-checked here
            is BaseResponseResult.Failure -> with(result) {
                value as Throwable
            }
            is BaseResponseResult.Loading -> with(result) {
                value as Int
            }
        }
    }
}
