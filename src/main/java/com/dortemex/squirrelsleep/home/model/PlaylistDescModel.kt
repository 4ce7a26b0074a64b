/*
 * Describes a playlist group with its counts, cover, name and audio configs keyed by Int, which
 * getAllAudioConfig returns sorted by ascending key.
 */
package com.dortemex.squirrelsleep.home.model

data class PlaylistDescModel(
    val audioCount: Int,
    val audioType: Int,
    val groupCoverUrl: String,
    val groupDesc: String,
    val groupId: Long,
    val groupName: String,
    val playCount: Int,
    val collectionFlag: Int,
    val voMap: Map<Int, AudioConfig>
) {
    companion object {
        /**
         * Fallback value where every numeric field is -1 except collectionFlag, which is 0.
         */
        val ERROR = PlaylistDescModel(
            -1, -1, "", "", -1L, "", -1, 0, emptyMap()
        )
    }

    fun getAllAudioConfig(): List<AudioConfig> {
        return voMap.toList()
            .sortedBy { it.first }
            .map { it.second }
    }

}
