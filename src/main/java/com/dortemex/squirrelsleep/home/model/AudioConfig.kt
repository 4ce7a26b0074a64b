/*
 * Holds one audio track's metadata plus a mutable playback volume, and lets Android pass it
 * between components as a Parcelable. writeToParcel and the parcel constructor must handle the
 * same fields in the same order. equals and hashCode are written out by hand over every field,
 * soundVolume included.
 */
package com.dortemex.squirrelsleep.home.model

import android.os.Parcel
import android.os.Parcelable

/**
 * soundVolume is the only var, so changing it after construction changes both equality and hash
 * code.
 */
data class AudioConfig(
    val audioDesc: String,
    val audioId: Long,
    val collectionFlag: Int = 0,
    val audioType: Int,
    val audioUrl: String,
    val coverUrl: String,
    val duration: Int,
    val collectionCount: Int,
    val iconUrl: String,
    val id: Int,
    val showTag: String = "",
    val title: String,
    val vipFlag: Int,
    var soundVolume: Int = 50
) : Parcelable {

    // soundVolume is not parceled and falls back to its default
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readInt()
    )

    /**
     * Writes must match the parcel constructor's reads one for one; reordering only one side
     * shifts values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(audioDesc)
        parcel.writeLong(audioId)
        parcel.writeInt(collectionFlag)
        parcel.writeInt(audioType)
        parcel.writeString(audioUrl)
        parcel.writeString(coverUrl)
        parcel.writeInt(duration)
        parcel.writeInt(collectionCount)
        parcel.writeString(iconUrl)
        parcel.writeInt(id)
        parcel.writeString(showTag)
        parcel.writeString(title)
        parcel.writeInt(vipFlag)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass lets only exact AudioConfig instances be equal; a null other fails
        // here.
        if (javaClass != other?.javaClass) return false

        other as AudioConfig

        if (audioId != other.audioId) return false
        if (collectionFlag != other.collectionFlag) return false
        if (audioType != other.audioType) return false
        if (duration != other.duration) return false
        if (collectionCount != other.collectionCount) return false
        if (id != other.id) return false
        if (vipFlag != other.vipFlag) return false
        if (soundVolume != other.soundVolume) return false
        if (audioDesc != other.audioDesc) return false
        if (audioUrl != other.audioUrl) return false
        if (coverUrl != other.coverUrl) return false
        if (iconUrl != other.iconUrl) return false
        if (showTag != other.showTag) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        // 31-multiplier fold seeded with the Long hash, covering every field equals checks, so
        // equal objects hash alike.
        var result = audioId.hashCode()
        result = 31 * result + collectionFlag
        result = 31 * result + audioType
        result = 31 * result + duration
        result = 31 * result + collectionCount
        result = 31 * result + id
        result = 31 * result + vipFlag
        result = 31 * result + soundVolume
        result = 31 * result + audioDesc.hashCode()
        result = 31 * result + audioUrl.hashCode()
        result = 31 * result + coverUrl.hashCode()
        result = 31 * result + iconUrl.hashCode()
        result = 31 * result + showTag.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + vipFlag
        return result
    }

    /**
     * Returning 0 declares no file descriptors in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AudioConfig> {
        /**
         * The secondary constructor turns any null string read into the text "null" via
         * toString(), and an object sent with soundVolume 80 returns with 50, no longer equal to
         * its source.
         */
        override fun createFromParcel(parcel: Parcel): AudioConfig {
            return AudioConfig(parcel)
        }

        override fun newArray(size: Int): Array<AudioConfig?> {
            return arrayOfNulls(size)
        }
    }
}
