/*
 * Stateless scoring formulas. scoreBedTime maps the clock time of a bed time to a score from 0.1
 * to 1.0, and computeScores sums the weighted distances of a Metrics instance from fixed targets;
 * the two can be called in any order.
 */
package com.sz.sleep.api.util

import java.util.Calendar
import java.util.Date
import kotlin.math.exp
import kotlin.math.max

object SleepUtil {



    /**
     * 计算入寝时间得分
     *
     * @param sleepBedTime 入寝时间
     * @return 得分
     */
    fun scoreBedTime(sleepBedTime:Date): Double{

        val calendar = Calendar.getInstance()
        calendar.time=sleepBedTime
        // Fractional hours in the default Calendar time zone, e.g. 22:30 gives 22.5.
        var t= calendar.get(Calendar.HOUR_OF_DAY).toDouble()+(calendar.get(Calendar.MINUTE)/60.0);

        when {
            // Branch order settles shared bounds: 22.0 scores 1.0 here and 20.0 scores 0.8 in the
            // next branch.
            t in 22.0..23.0 -> return 1.0
            t > 2 && t <= 20 -> return 0.8
            t in 20.0..22.0 -> {
                var sigma=1.0
                // Gaussian rise toward 22:00; at 21:00 the score is 0.8 + 0.2*exp(-0.5), about
                // 0.92.
                var score = 0.8 + 0.2 * exp(-(t - 22) * (t - 22) / (2 * sigma * sigma))
                return score
            }
            (t >= 0 && t <= 2) || (t > 23) -> {
                if (t in 0.0..2.0) {
                    // Hours after midnight are moved past 24 so the parabola continues from 23:00;
                    // 01:00 becomes 25 and scores 1 - 0.1*4 = 0.6.
                    t += 24
                }
                // The floor of 0.1 is reached at 02:00 (t = 26).
                val score = max(0.1, -0.1 * (t - 23) * (t - 23) + 1)
                return score
            }
            else -> return 0.0
        }
    }



    /**
     * 该方法用于根据性别和年龄计算睡眠状况得分和评分
     *
     * @param metrics 睡眠健康评估指标
     * @param isMale  是否为男性，true 表示男性，false 表示女性
     * @return 返回一个 Pair，包含评分（Double）和得分（Double）
     */
    fun computeScores(metrics: Metrics, isMale: Boolean): Pair<Double, Double> {
        // 根据性别确定各个指标的权重
        val w: List<Double> =
            if (isMale) listOf(2.2, 0.8, 0.5, 0.15) else listOf(1.6, 0.6, 0.3, 0.1)
        // Destructuring takes the four weights in order: sleep time, deep ratio, efficiency, awake
        // duration.
        val (w1, w2, w3, w4) = w

        // 深度睡眠占比的期望值
        val deepMid = 20.0

        var score = 0.0

        // 总睡眠时长得分计算
        score += w1 * (7.5 - metrics.getTotalSleepTimeValue())

        score += w2 * (deepMid - metrics.getDeepSleepRatioValue())

        // The first three terms grow when a measure falls below its target of 7.5, 20 or 90; the
        // awake term grows when the value is above 20.
        score += w3 * (90 - metrics.getSleepEfficiencyValue())
        // 夜间觉醒时长得分计算
        score += w4 * (metrics.getNightAwakeDurationValue() - deepMid)

        // 返回评分和得分
        return Pair(score + metrics.getUserAgeValue(), score)
    }
}
