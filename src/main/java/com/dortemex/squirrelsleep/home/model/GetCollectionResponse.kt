/*
 * Describes one collected audio item and can turn itself into an AudioConfig by a JSON round trip.
 */
package com.dortemex.squirrelsleep.home.model

import com.dortemex.squirrelsleep.core.network.config_moshi.moshi

data class GetCollectionResponse(
    val audioId: Long,
    val audioType: Int,
    val audioUrl: String,
    val coverUrl: String,
    val duration: Int,
    val iconUrl: String,
    val id: Int,
    val showTag: String,
    val title: String,
    val vipFlag: Int
) {
    /**
     * Serialises this item to JSON with the shared moshi instance, then parses that JSON as
     * AudioConfig, so only fields whose JSON names match carry over; nullable because fromJson is.
     */
    fun changeToAudioConfig(): AudioConfig? {
        return moshi.adapter(GetCollectionResponse::class.java).toJson(this)
            .run {
                moshi.adapter(AudioConfig::class.java).fromJson(this)
            }
    }

}
