/*
 * Data types that carry audio analysis toward apnea results. Classified AudioChunks group into
 * AudioSegments by snore state. A snore segment and the non-snore segment after it form a
 * SnoreSegment. An ApneaPhrase holds one non-snore segment with the snore segments on each side,
 * and ApneaEvent and ApneaStatistics hold the outcome. Segment times are Long milliseconds, since
 * durationSeconds divides their difference by 1000.
 */
package apnea

/**
 * 呼吸暂停事件
 * @param durationSeconds 从前一段鼾声开始到后一段鼾声结束的秒数
 */
data class ApneaEvent(
    val startTime: Long,
    val endTime: Long,
    val durationSeconds: Float,
    val severity: ApneaSeverity
)

/**
 * 呼吸暂停程度，按静默时长划分
 */
enum class ApneaSeverity {
    MILD,
    MODERATE,
    SEVERE
}

/**
 * 一次分类得到的音频块
 * @param decibel 相对满幅的分贝（静音为 -60）
 */
data class AudioChunk(
    val audioData: FloatArray,
    val timestamp: Long,
    val isSnore: Boolean,
    val maxProb: Float,
    val majorLabel: String,
    val decibel: Double
)

/**
 * 打鼾状态相同的连续音频块
 * @param endChunkIndex 不含
 */
data class AudioSegment(
    val startChunkIndex: Int,
    val endChunkIndex: Int,
    val startTime: Long,
    val endTime: Long,
    val majorLabel: String,
    val isSnore: Boolean,
    val averageDecibel: Double
) {
    /**
     * This is a getter in the class body, so it is worked out on each read and is left out of
     * equals, hashCode, toString and copy. For example, 1500 to 4000 gives 2.5.
     */
    val durationSeconds: Float
        get() = (endTime - startTime) / 1000f
}

/**
 * 一段鼾声与紧随其后的非鼾声分段
 */
data class SnoreSegment(
    val snoreSeg: AudioSegment,
    val nonSnoreSeg: AudioSegment,
    val mergedStart: Long,
    val mergedEnd: Long,
    val averageSnoreDecibel: Double
)

/**
 * 检测到的呼吸暂停：静默分段与其前后的鼾声
 */
data class ApneaPhrase(
    val headSnores: List<SnoreSegment>,
    val nonSnoreSegment: AudioSegment,
    val tailSnores: List<SnoreSegment>,
    val startTime: Long,
    val endTime: Long,
    val durationSeconds: Float
)

/**
 * 呼吸暂停统计
 * @param hourlyAverage 每小时次数
 * @param sleepAverage 睡眠期间每小时次数
 * @param averageDuration 平均时长（秒）
 * @param maxDurationSeconds 最长时长（秒）
 * @param durationVariance 时长方差
 */
data class ApneaStatistics(
    val apneaHypopneaCount: Int,
    val hourlyAverage: Float,
    val sleepAverage: Float,
    val averageDuration: Float,
    val maxDurationSeconds: Float,
    val durationVariance: Float = 0f
)
