package com.sz.sleep.api.entity

import com.sz.sleep.api.entity.upload.SleepAllInfo

/**
 * 一条历史睡眠记录
 * @param key 存储键（sleep_data_yyyy-MM-dd HH:mm）
 * @param date 日期（yyyy-MM-dd）
 * @param startTime 开始时间文本
 * @param endTime 结束时间文本
 * @param duration 时长（毫秒）
 */
data class HistorySleepRecord(
    val key: String,
    val date: String,
    val startTime: String,
    val endTime: String,
    val startTimeMillis: Long,
    val endTimeMillis: Long,
    val duration: Long,
    val score: Int,
    val sleepAllInfo: SleepAllInfo
) {
    /**
     * 记录标识：开始时间文本，与报告生成时保存归属用户的 "sleep_record_<开始时间>" 一致
     */
    val id: String
        get() = startTime
}
