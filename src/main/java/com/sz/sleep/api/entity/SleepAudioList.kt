package com.sz.sleep.api.entity

/**
 * 按日期键保存的音频数据
 */
data class SleepAudioList(
    val audioList: List<SleepAudio> = emptyList()
)
