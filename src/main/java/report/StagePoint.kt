package report

/**
 * 某个时间开始的阶段或体动等级
 */
data class StagePoint(
    val time: Long,
    val stage: String
)
