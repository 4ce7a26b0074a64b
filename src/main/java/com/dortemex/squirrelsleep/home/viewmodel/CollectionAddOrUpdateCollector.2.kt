package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.collectionAddOrUpdateSuccess
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only a Success result reaches collectionAddOrUpdateSuccess. Loading and Failure are dropped, so
 * nothing is reported when the update fails.
 */
class CollectionAddOrUpdateCollector : FlowCollector<BaseResponseResult<Map<Long, String>>> {
    override suspend fun emit(value: BaseResponseResult<Map<Long, String>>) {
        when (value) {
            is BaseResponseResult.Loading -> {
            }

            is BaseResponseResult.Success -> {
                if (value.value is Map<*, *>) {
                    collectionAddOrUpdateSuccess(value.value)
                } else {
                    ClassCastException()
                }
            }

            is BaseResponseResult.Failure -> {
            }
        }
    }
}
