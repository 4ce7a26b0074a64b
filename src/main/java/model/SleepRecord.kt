package model

/**
 * 一段睡眠的分期
 * @param time 开始时间（秒）
 * @param stage 阶段名称：深睡、浅睡、清醒
 */
data class SleepRecord(
    val time: Long,
    val stage: String
)
