/*
 * Handles the result of cancelling a collection. A success whose value is a Map shows a toast and
 * refreshes the collection count, the remote sound list and the local sound list, in that order.
 * Other success values, failures and loading states produce no visible effect.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import kotlinx.coroutines.flow.FlowCollector

/** 取消收藏结果收集器 */
class CancelResultCollector<T>(
        private val viewModel: CollectionViewModel,
) : FlowCollector<BaseResponseResult<T>> {

    override suspend fun emit(value: BaseResponseResult<T>) {
        handleCancelResult(value)
    }

    private suspend fun handleCancelResult(result: BaseResponseResult<T>) {
        when (result) {
            is BaseResponseResult.Success -> {
                // T is erased, so only the runtime type is checked, and the map's contents are
                // never read.
                when (result.value) {
                    is Map<*, *> -> {
                        ToastUtils.showShort("已取消收藏")
                        viewModel.getCollectionCount()
                        viewModel.getCollectionSleepSound()
                        viewModel.getCollectionSleepSoundLocal()
                    }

                    else -> {
                        ClassCastException()
                    }
                }
            }

            is BaseResponseResult.Failure -> {
            }

            is BaseResponseResult.Loading -> {
            }
        }
    }
}
