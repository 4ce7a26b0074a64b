package com.sz.sleep.api.entity

/**
 * 监测操作结果
 * @param success 是否成功
 * @param message 结果说明
 * @param data 附带数据：开始时为 SleepAllInfo，结束或查询时为 SleepReport
 */
data class MonitoringResult(
    val success: Boolean,
    val message: String,
    val data: Any? = null
)
