package com.sz.sleep.api.entity

/**
 * 历史记录查询结果
 */
data class HistoryQueryResult(
    val success: Boolean,
    val message: String,
    val records: List<HistorySleepRecord> = emptyList(),
    val count: Int = 0
)
