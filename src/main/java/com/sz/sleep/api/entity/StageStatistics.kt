package com.sz.sleep.api.entity

/**
 * 睡眠阶段统计：各阶段时长（毫秒）与占比
 */
data class StageStatistics(
    val deepSleepDuration: Long,
    val lightSleepDuration: Long,
    val remSleepDuration: Long,
    val awakeDuration: Long,
    val deepSleepRatio: Float,
    val lightSleepRatio: Float,
    val remSleepRatio: Float,
    val awakeRatio: Float
)
