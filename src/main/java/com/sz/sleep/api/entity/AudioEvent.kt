package com.sz.sleep.api.entity

/**
 * 音频事件：监测中检测到并保存的一段声音（鼾声、梦话、咳嗽等）
 * @param type 声音类型编号
 * @param time 时间文本
 * @param timeMillis 时间戳（毫秒）
 * @param path 音频文件路径
 * @param size 文件大小或时长
 * @param typeName 类型名称
 */
data class AudioEvent(
    val type: Int,
    val time: String,
    val timeMillis: Long,
    val path: String,
    val size: Long,
    val typeName: String
)
