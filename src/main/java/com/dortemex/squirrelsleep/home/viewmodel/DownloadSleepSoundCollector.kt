/*
 * Reports download results with short toasts: a failure shows its throwable's message, and a
 * success whose value is not a String shows a ClassCastException's message, while string successes
 * and loading values show nothing.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

class DownloadSleepSoundCollector<T> : FlowCollector<BaseResponseResult<T>> {
    override suspend fun emit(value: BaseResponseResult<T>) {
        handleResult(value)
    }

    private fun handleResult(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success -> {
                if (result.value is String) {
                    val result = result.value as String
                } else {
                    ToastUtils.showShort(ClassCastException().message ?: "")
                }
            }

            is BaseResponseResult.Failure -> {
                // When the throwable has no message, an empty string is passed to the toast.
                ToastUtils.showShort((result.value as Throwable).message ?: "")
            }

            is BaseResponseResult.Loading -> {
            }

            else -> {}
        }
    }
}
