package app.sleep

/**
 * 录音帧统计的观察者，每次开始录音时加入 HourlyStatsRecorder
 */
class AudioFrameListener : HourlyStatisticsListener
