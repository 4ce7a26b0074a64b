/*
 * Immutable data holder for one sleep-sound record: user, collection and record ids, audio and
 * waveform paths and URLs, duration, and create/update times.
 */
package com.dortemex.squirrelsleep.home.model

data class GetCollectionSleepResponse(
    val collectionId: Long,
    val createTime: Long,
    val createTimeAsDateTime: String,
    val id: Long,
    val sleepSoundDuration: Long,
    val sleepSoundOssPath: String,
    val sleepSoundWavePath: String,
    val sleepSoundWaveUrl: String,
    val sleepSoundTime: Long,
    val sleepSoundUrl: String,
    val updateTime: Long,
    val updateTimeAsDateTime: String,
    val userId: Long
)
