package com.sz.sleep.api.entity

import com.sz.sleep.api.entity.upload.SleepAllInfo
import com.sz.sleep.api.entity.upload.SleepStage

/**
 * 睡眠报告
 * @param totalSleepDuration 监测总时长（毫秒）
 * @param sleepList 睡眠阶段
 * @param audioEvents 夜间声音事件
 */
data class SleepReport(
    val sleepAllInfo: SleepAllInfo,
    val totalSleepDuration: Long,
    val score: Int,
    val sleepList: List<SleepStage>,
    val audioEvents: List<AudioEvent>,
    val sleepQuality: SleepQuality,
    val stageStatistics: StageStatistics,
    val sleepDisorders: SleepDisorders
)
