package app.sleep

/**
 * 每小时分贝统计的观察者，加入 HourlyStatsRecorder.listeners
 */
interface HourlyStatisticsListener
