/*
 * One recorded night-time sound clip with its waveform image, and deletion of both files.
 */
package com.sz.sleep.api.entity

import java.io.File

/**
 * 一段夜间录音
 * @param timeMillis 开始时间戳（毫秒）
 * @param time 开始时间文本
 * @param timeLength 时长（毫秒）
 * @param audioPath 音频文件路径
 * @param length 文件大小（字节）
 * @param type 声音类型（1 梦话，2 鼾声，3 咳嗽，5 呼吸暂停/环境音）
 * @param decibel 分贝
 * @param wavePath 波形图路径
 */
data class SleepAudio(
    val timeMillis: Long,
    val time: String,
    val timeLength: Long,
    val audioPath: String,
    val length: Long,
    val type: Int,
    val decibel: Double,
    val wavePath: String
) {
    /**
     * Deletes only the file, not this record; false when it is missing or can't be removed.
     */
    fun deleteAudioFile(): Boolean = File(audioPath).delete()

    fun deleteWaveFile(): Boolean = File(wavePath).delete()
}
