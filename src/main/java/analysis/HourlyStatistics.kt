package analysis

/**
 * 小时统计数据
 */
data class HourlyStatistics(
    val hour: String,
    val startTime: Long = 0L,
    val endTime: Long = 0L,
    val averageDecibel: Double,
    val maxDecibel: Double,
    val minDecibel: Double,
    val sampleCount: Int,
    val decibelList: List<Double>
)
