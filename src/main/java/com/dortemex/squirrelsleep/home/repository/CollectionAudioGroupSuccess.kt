/*
 * Fetches the collected audio groups and drops some based on local state. A clean response is
 * emitted as a success; error codes or bad data are thrown rather than emitted.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetCollectionAudioGroupResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponseResult<List<GetCollectionAudioGroupResponse>>>.emitAudioGroups(repository: CollectionRepository) {
	val res = repository.collectionService.getAudioGroupCollection()
		.let { baseResponse ->
			baseResponse.copy(data = baseResponse.data?.filter {
				// Only an explicit false removes a group, while true or null keeps it. A null list
				// stays null and then fails the cast below.
				repository.isLocalCollectionChanged(it.groupId) != false
			}
			)
		}
	// Any nonzero code counts as an error, even when data is present.
	if (res.code != 0) {
		throw NetWorkException.ResponseCodeException(res.msg)
	}
	val data =
		res.data as? List<GetCollectionAudioGroupResponse> ?: throw ClassCastException(res.msg)
	
	emit(BaseResponseResult.Success(data))
}
