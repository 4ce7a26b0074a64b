/*
 * Wraps a failed collection-count fetch in a Failure result and emits it to the collector that
 * expects the count list.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.model.GetCollectionCountResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * 获取总数失败 发送失败结果
 */
suspend fun FlowCollector<BaseResponseResult<List<GetCollectionCountResponse>>>.emitCollectionCountFailure(
    throwable: Throwable,
) {
    emit(value = BaseResponseResult.Failure(exception = throwable))
}
