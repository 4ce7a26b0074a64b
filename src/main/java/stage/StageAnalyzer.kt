/*
 * Holds a movement curve and offers static helpers that pass curve thinning and stage
 * classification to SleepMonitor.
 */
package stage

import app.sleep2.SleepMonitor
import entity.SleepAcc
import report.Point
import report.StagePoint

/**
 * 由加速度数据得出体动曲线与睡眠分期
 */
class StageAnalyzer {
    /**
     * 平滑后的体动曲线，x 为序号
     */
    val points: MutableList<Point> = mutableListOf()

    companion object {
        /**
         * 抽稀曲线，只留下形状的转折点（按序号 x 与取值 y 计算距离）
         */
        @JvmStatic
        fun filterPoints(points: List<Point>): List<Point> {
            // Fewer than three points are copied back unchanged.
            if (points.size < 3) return ArrayList(points)
            val simplified = SleepMonitor.simplifyPoints(points.map { model.Point(it.x, it.y) })
            // Maps thinned points back to the originals by x to keep their time; if several share
            // an x the last wins, and unmatched ones are dropped.
            val byIndex = points.associateBy { it.x }
            return simplified.mapNotNull { byIndex[it.x] }
        }

        /**
         * 睡眠分期，time 为开始时间（秒）
         */
        @JvmStatic
        fun analyzeStages(accList: List<SleepAcc>): List<StagePoint> {
            return SleepMonitor.classifySleepStages(ArrayList(accList)).map { StagePoint(it.time, it.stage) }
        }
    }
}
