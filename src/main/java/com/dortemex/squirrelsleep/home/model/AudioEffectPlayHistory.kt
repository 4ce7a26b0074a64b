/*
 * Records one play session as its play time, the tracks played and a title. Equality identifies
 * tracks by audioId alone, so two histories match even when their tracks differ in volume or other
 * metadata.
 */
package com.dortemex.squirrelsleep.home.model

data class AudioEffectPlayHistory(
    val playTime: Long,
    val music: List<AudioConfig>,
    val title:String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AudioEffectPlayHistory

        if (playTime != other.playTime) return false
        // tracks are compared by their audio ids only
        if (music.map { it.audioId } != other.music.map { it.audioId }) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        var result = playTime.hashCode()
        // Hashes the same audioId list that equals compares, keeping equal histories' hashes
        // alike.
        result = 31 * result + music.map { it.audioId }.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }


}
