package com.sz.sleep.api.entity

/**
 * 睡眠障碍统计
 * @param averageMoveFrequency 每小时体动次数
 * @param apneaHypopneaCount 呼吸暂停次数
 * @param hourlyAverage 每小时呼吸暂停次数
 * @param sleepAverage 睡眠期间平均每小时呼吸暂停次数
 * @param maxDurationSeconds 最长呼吸暂停（秒）
 * @param durationVariance 呼吸暂停时长方差
 */
data class SleepDisorders(
    val moveCount: Int,
    val averageMoveFrequency: Float,
    val dreamEventCount: Int,
    val grindTeethEventCount: Int,
    val coughEventCount: Int,
    val apneaHypopneaCount: Int,
    val hourlyAverage: Float,
    val sleepAverage: Float,
    val maxDurationSeconds: Float,
    val durationVariance: Float
)
