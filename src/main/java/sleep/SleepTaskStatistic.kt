/*
 * Gathers one monitoring session's figures from the recorder and its observer. The start time, row
 * id, fall-asleep time and unlock count are copied once, when this object is built. maxVolume,
 * noiseSamples and recordFiles read the recorder anew on each use.
 */
package sleep

import analysis.SampleRecord
import app.sleep.SleepRecorder
import app.sleep.SleepObserver
import dao.SleepDaoImpl
import recordsound.RecordSoundFiles
import report.Preferences
import report.SegmentStatistic
import stage.StageAnalyzer
import kotlin.math.pow

/**
 * 一次监测的统计，结束监测时由它生成报告
 */
class SleepTaskStatistic(private val recorder: SleepRecorder) {
    /** 开始监测时间（毫秒），也是录音目录名 */
    var startTime: Long = recorder.sessionStartTime
    var endTime: Long = 0L
    /** 本次监测在 Sleep 表中的行 id，-1 表示尚未写入 */
    var sleepId: Long = recorder.sleepObserver?.recordId?.takeIf { it > 0L } ?: -1L
    /** 入睡时间（毫秒），0 表示未检测到入睡 */
    var fallAsleepTime: Long = recorder.sleepObserver?.sleepHelper?.sleepTime ?: 0L
    /** 清醒次数：监测中解锁屏幕的次数 */
    var awakeCount: Int = recorder.sleepObserver?.clearCount ?: 0
    val stageAnalyzer = StageAnalyzer()
    val segmentStatistic = SegmentStatistic()
    var report: Preferences? = null

    /**
     * 本次监测最大音量（平均振幅），由每分钟的最大分贝换算：分贝 = 25 * log10(振幅 + 1)
     */
    val maxVolume: Double
        get() {
            val sounds = recorder.decibelStats?.soundsByMinute?.values ?: return 0.0
            var max = 0.0
            for (sound in sounds) {
                // Inverts the decibel formula: a 50 dB minute gives 10^2 - 1 = 99.
                max = Math.max(max, 10.0.pow(sound.maxDecibel / 25.0) - 1.0)
            }
            return max
        }

    /** 每次分贝采样 */
    val noiseSamples: List<SampleRecord>
        get() = recorder.decibelStats?.samples?.let { synchronized(it) { ArrayList(it) } } ?: emptyList()

    /**
     * Falls back to a new RecordSoundFiles() when there is no observer.
     */
    fun recordFiles(): RecordSoundFiles = recorder.sleepObserver?.collectRecordings() ?: RecordSoundFiles()

    companion object {
        @JvmStatic
        fun getSleepDao(): SleepDaoImpl = SleepObserver.dao

        /**
         * 整理某类录音：文件较多时按时间间隔只保留较大的文件
         */
        @JvmStatic
        fun checkRecordFiles(startTime: Long, type: String): Int = SleepObserver.countFiles(startTime, type)
    }
}
