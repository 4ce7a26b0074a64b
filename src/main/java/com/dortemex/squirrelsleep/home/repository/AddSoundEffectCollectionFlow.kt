/*
 * Creates a flow that builds a sound-effect collection request for the current user from a name
 * and number pairs, sends it with collectionService.addSoundCollection, and emits the response
 * data on success. A non-zero code or a payload of the wrong type is thrown, carrying the server
 * message.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.GetCollectionSoundResponse
import com.dortemex.squirrelsleep.home.model.SoundCollection
import com.dortemex.squirrelsleep.home.model.SoundEffectCollectionItems
import com.dortemex.squirrelsleep.home.model.SoundEffectCollectionRequest
import kotlinx.coroutines.flow.flow

internal fun CollectionRepository.addSoundEffectCollectionFlow(
    soundEffectString: String,
    list: List<Pair<Number, Number>>
) = flow {
    val soundCollections = list.map {
        // Elements are swapped into the constructor: Pair(3, 42L) becomes SoundCollection(42L, 3),
        // first narrowed with toInt and second widened with toLong.
        SoundCollection(it.second.toLong(), it.first.toInt())
    }
    // userData!! fails the flow with NullPointerException when no user data is set.
    val request = SoundEffectCollectionRequest(
        SoundEffectCollectionItems(
            collectionSoundName = soundEffectString,
            soundCollections = soundCollections, userId = UserConstants.userData!!.userId
        )
    )

    // The call runs only when the flow is collected, and again on each new collection.
    val response = collectionService.addSoundCollection(request)
    if (response.code != 0) {
        throw NetWorkException.ResponseCodeException(response.msg)
    }
    // A null data field fails this check too and throws ClassCastException.
    if (response.data !is GetCollectionSoundResponse) {
        throw ClassCastException(response.msg)
    }
    emit(BaseResponseResult.success(response.data as GetCollectionSoundResponse))
}
