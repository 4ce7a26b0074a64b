package model

/**
 * 每小时记下的一段声音
 * @param amplitude 该段的分贝峰值
 */
data class SoundSegment(
    @JvmField val amplitude: Int,
    @JvmField val timestamp: Long
)
