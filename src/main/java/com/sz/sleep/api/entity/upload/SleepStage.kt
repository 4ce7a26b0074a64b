package com.sz.sleep.api.entity.upload

/**
 * 一个睡眠阶段
 * @param value 阶段，SleepStatusEnum 的值
 * @param timeStamp 开始时间（秒）
 * @param minutes 持续分钟数
 */
data class SleepStage(
    val value: Int,
    val timeStamp: Long,
    val minutes: Int
)
