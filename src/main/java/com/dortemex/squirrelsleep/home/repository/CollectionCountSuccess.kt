/*
 * Loads collection counts from the service and emits them as a success.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetCollectionCountResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<List<GetCollectionCountResponse>>>.emitCollectionCount(repository: CollectionRepository) {
	val res = repository.collectionService.getCollectionCount()
	// A nonzero code throws with the server message, and data that is null or not a List throws
	// ClassCastException. On either path nothing is emitted.
	if (res.code != 0) {
		throw NetWorkException.ResponseCodeException(res.msg)
	}
	val data =
		res.data as? List<GetCollectionCountResponse> ?: throw ClassCastException(res.msg)
	
	emit(BaseResponseResult.Success(data))
}
