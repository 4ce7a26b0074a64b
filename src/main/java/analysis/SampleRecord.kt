package analysis

/**
 * 一次分贝采样
 */
data class SampleRecord(
    val decibel: Double,
    val time: Long
)
