/*
 * Sleep curve holding movement points, stage points and segments; toSleepStages turns the stages
 * into upload rows.
 */
package report

import com.sz.sleep.api.entity.SleepStatusEnum
import com.sz.sleep.api.entity.upload.SleepStage

/**
 * 睡眠曲线
 * @param movements 体动点，stage 为体动等级
 */
class SleepCurve(val movements: List<StagePoint>) {
    /**
     * 睡眠分期，time 为开始时间（秒）
     */
    var stages: List<StagePoint> = emptyList()

    var segments: List<CurveSegment> = emptyList()

    /**
     * 分期转为上传格式：每段持续到下一段开始，最后一段持续到 endTimeMillis
     */
    fun toSleepStages(endTimeMillis: Long): List<SleepStage> {
        val result = ArrayList<SleepStage>()
        for (index in stages.indices) {
            val stage = stages[index]
            // Times are in seconds, so the closing end is endTimeMillis / 1000: stages at 1000 s
            // and 2800 s ending at 4,000,000 ms give 30 and 20 minutes.
            val end = if (index + 1 < stages.size) stages[index + 1].time else endTimeMillis / 1000L
            // Any label other than 深睡 or 清醒 counts as light.
            val value = when (stage.stage) {
                "深睡" -> SleepStatusEnum.DEEP.value
                "清醒" -> SleepStatusEnum.WAKE.value
                else -> SleepStatusEnum.LIGHT.value
            }
            // Integer division drops leftover seconds (119 s is 1 minute); a negative span becomes
            // 0.
            result.add(SleepStage(value, stage.time, ((end - stage.time) / 60L).toInt().coerceAtLeast(0)))
        }
        return result
    }
}

/**
 * 曲线上的一段
 * @param duration 时长（秒）
 */
data class CurveSegment(
    val startTime: Long,
    val duration: Int
)

/**
 * 曲线分段统计
 */
class SegmentStatistic {
    val segments: MutableList<CurveSegment> = mutableListOf()
}
