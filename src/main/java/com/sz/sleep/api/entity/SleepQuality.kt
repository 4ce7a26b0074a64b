package com.sz.sleep.api.entity

/**
 * 睡眠质量
 * @param sleepDuration 睡眠时长（毫秒）
 * @param fallAsleepDuration 入睡耗时（毫秒）
 * @param awakeCount 清醒次数
 * @param sleepEfficiency 睡眠效率（百分比）
 * @param awakeDuration 清醒时长（毫秒）
 * @param inBedDuration 在床时长（毫秒）
 * @param qualityScore 质量得分
 */
data class SleepQuality(
    val sleepDuration: Long,
    val fallAsleepDuration: Long,
    val awakeCount: Int,
    val sleepEfficiency: Float,
    val awakeDuration: Long,
    val inBedDuration: Long,
    val qualityScore: Float
)
