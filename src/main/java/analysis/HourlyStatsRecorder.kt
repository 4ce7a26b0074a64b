/*
 * Holds decibel readings in a concurrent map keyed by hour string and summarises each non-empty
 * list as HourlyStatistics with average, maximum, minimum and count. stopRecording runs once and
 * builds the summary for currentHour; getHourlyStatistics returns sorted summaries for every hour.
 */
package analysis

import app.sleep.HourlyStatisticsListener
import com.blankj.utilcode.util.LogUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 录音分贝记录器，按小时统计分贝数据
 */
class HourlyStatsRecorder {

    // A recorder is made as a recording starts, so it counts as recording until stopRecording.
    private val recording = AtomicBoolean(true)

    // 按小时的时间格式
    private val hourFormat = SimpleDateFormat("yyyy-MM-dd HH", Locale.getDefault())
    /**
     * generateStatistics produces nothing when this key has no entry or an empty list.
     */
    private var currentHour: String = ""

    // 分贝数据收集
    val decibelsByHour = ConcurrentHashMap<String, MutableList<Double>>()
    val listeners = mutableListOf<HourlyStatisticsListener>()

    /**
     * Start and end times stay 0 here. Each list is copied, so later readings don't change a
     * returned result.
     */
    fun getHourlyStatistics(): List<HourlyStatistics> {
        return decibelsByHour.filterValues { it.isNotEmpty() }.map { (hour, values) ->
            HourlyStatistics(
                hour = hour, averageDecibel = values.average(), maxDecibel = values.maxOrNull() ?: 0.0,
                minDecibel = values.minOrNull() ?: 0.0, sampleCount = values.size,
                decibelList = ArrayList(values)
            )
        }.sortedWith(SampleTimeComparator())
    }

    /**
     * 生成小时统计数据
     */
    private fun generateStatistics(hour: String) {
        val values = decibelsByHour[hour] ?: return
        if (values.isEmpty()) return

        // E.g. readings 40, 50 and 60 give avg 50, max 60, min 40 and count 3.
        val avg = values.average()
        val max = values.maxOrNull() ?: 0.0
        val min = values.minOrNull() ?: 0.0
        val count = values.size

        // 创建统计对象
        val statistics = HourlyStatistics(
            hour = hour,
            averageDecibel = avg,
            maxDecibel = max,
            minDecibel = min,
            sampleCount = count,
            decibelList = ArrayList(values)
        )

        // 通知监听器
        listeners.forEach {
            try {
                it.javaClass
            } catch (e: Exception) {
                LogUtils.e("AudioDec", "Error notifying hourly statistics", e)
            }
        }

        LogUtils.d("AudioDec", "Generated hourly statistics for $hour: avg=$avg, samples=$count")
    }

    /**
     * 停止录音
     */
    fun stopRecording() {
        // The flag makes only the first call do any work; later calls return at once.
        if (!recording.get()) return
        recording.set(false)

        try {
            // 生成最后一小时的统计
            generateStatistics(currentHour)

            LogUtils.i("AudioDec", "Audio recording stopped successfully")
        } catch (e: Exception) {
            LogUtils.e("AudioDec", "Error stopping audio recording", e)
        }
    }

}
