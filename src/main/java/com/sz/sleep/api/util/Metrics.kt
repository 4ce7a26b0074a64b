/*
 * Immutable holder for an age and four sleep measures, which SleepUtil.computeScores reads; each
 * get...Value method returns its constructor property unchanged.
 */
package com.sz.sleep.api.util

data class Metrics(
    val userAge: Int,
    val totalSleepTime: Double,
    val deepSleepRatio: Double,
    val sleepEfficiency: Double,
    val nightAwakeDuration: Double
) {
    fun getDeepSleepRatioValue(): Double{
        return deepSleepRatio
    }

    /**
     * computeScores compares this value with the same target of 20 that it uses for the deep sleep
     * ratio.
     */
    fun getNightAwakeDurationValue(): Double{
        return nightAwakeDuration
    }
    fun getSleepEfficiencyValue(): Double{
        return sleepEfficiency
    }
    fun getTotalSleepTimeValue(): Double{
        return totalSleepTime
    }
    fun getUserAgeValue(): Int{
        return userAge
    }
}
