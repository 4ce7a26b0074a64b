package com.dortemex.squirrelsleep.home.ui.report

import android.graphics.Color

// ========== 分级方法 ==========

// 0=<13, 1=≥13
fun classifyChildAge(age: Int): Int {
    return if (age < 13) 0 else 1
}

// 0=<25, 1=25-39, 2=≥40
fun classifyAgeTier(age: Int): Int {
    return when {
        age < 25 -> 0
        age < 40 -> 1
        else -> 2
    }
}

// 按年龄段分级，返回 0-3
fun classifyBedtimeByAge(age: Int, bedtimeMs: Long): Int {
    // In ms, 7h is 25,200,000, 8h is 28,800,000, 9h is 32,400,000 (the literal below) and 10h is
    // 36,000,000. Ages -1 to 64 use the 7/9/10h cuts and all others use 7/8/9h. For example, 8.5h
    // (30,600,000) gives 1 at age 30 and 2 at age 70.
    val sevenAO = 7 * 3600000L   // 7小时
    val eightAO = 8 * 3600000L   // 8小时
    val ten9AO = 10 * 3600000L  // 10小时
    return when {
        age in infantAges -> when {
            bedtimeMs < sevenAO -> 0
            bedtimeMs < 32400000L -> 1
            bedtimeMs < ten9AO -> 2
            else -> 3
        }
        age in otherAges -> when {
            bedtimeMs < sevenAO -> 0
            bedtimeMs < 32400000L -> 1
            bedtimeMs < ten9AO -> 2
            else -> 3
        }
        else -> when {
            bedtimeMs < sevenAO -> 0
            bedtimeMs < eightAO -> 1
            bedtimeMs < 32400000L -> 2
            else -> 3
        }
    }
}

// 1-25岁分级：<1h, 1-2h, 2-2.5h, ≥2.5h
fun classifyDurationByAge(age: Int, durationMin: Int): Int {
    if (age in infantAges) {
        return when {
            durationMin < 60 -> 0
            durationMin < 120 -> 1
            durationMin < 150 -> 2
            else -> 3
        }
    } else if (age in otherAges) {
        return when {
            durationMin < 60 -> 0
            durationMin < 108 -> 1
            durationMin < 138 -> 2
            else -> 3
        }
    } else {
        // For example, 100 min gives 1 at age 20 or 30 but 2 at age 70.
        return when {
            durationMin < 42 -> 0
            durationMin < 90 -> 1
            durationMin < 108 -> 2
            else -> 3
        }
    }
}

/**
 * These top-level lists are built when this file's class loads, before any classifier can read
 * them. Membership checks use List.contains, a linear scan.
 */
val infantAges = (1..25).toList()
/**
 * Holds ages 26 to 64 plus 0 and -1. Any other age, such as 65 or -2, falls to the else tables.
 */
val otherAges: List<Int> = (26..64).toList().toMutableList().apply {
    add(0)
    add(-1)
}

// 0=>30, 1=11-30, 2=≤10
fun classifyCountLevel(count: Int): Int {
    // Boundaries fall to the lower tier: 30 gives 1 and 10 gives 2. Zero and negative counts give
    // 2.
    return when {
        count > 30 -> 0
        count > 10 -> 1
        else -> 2
    }
}

// 0=<7h, 1=7-9h, 2=9-10h, 3=≥10h（毫秒）
fun classifyTimeOfDay(age: Int, hour24Ms: Long): Int {
    return when {
        hour24Ms < 25200000L -> 0
        hour24Ms < 32400000L -> 1
        hour24Ms < 36000000L -> 2
        else -> 3
    }
}

// 0=>30, 1=≤30
fun classifyUpperThreshold(count: Int): Int {
    return if (count > 30) 0 else 1
}

// 0=<30, 1=30-59, 2=≥60
fun classifyScoreBand(score: Int): Int {
    return when {
        score < 30 -> 0
        score < 60 -> 1
        else -> 2
    }
}

// 0=≥20, 1=<20
fun classifyMinimumCheck(value: Int): Int {
    // Larger values map to the lower index: 20 gives 0 and 19 gives 1.
    return if (value >= 20) 0 else 1
}

// 0=>30, 1=≤30
fun classifyLowerThreshold(value: Int): Int {
    return if (value > 30) 0 else 1
}

// ========== 标签 + 颜色 映射 ==========

// --- 四等级: 缺乏/适合/充足/过多 ---
val labelsFourLevels = arrayOf("缺乏", "适合", "充足", "过多")
/**
 * Each colors array pairs index for index with the labels above it, so keep its length and order
 * equal to the classifier's result range. parseColor throws on a malformed string, which would
 * fail the first access to anything in this file.
 */
val colorsFourLevels = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#DEBF88"),
    Color.parseColor("#20B3A1"),
    Color.parseColor("#1759F2"),
)

// --- 三等级A: 较差/适合/较好 ---
val labelsThreeLevelsA = arrayOf("较差", "适合", "较好")
val colorsThreeLevelsA = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#DEBF88"),
    Color.parseColor("#20B3A1"),
)

// --- 三等级B: 较慢/正常/较快 ---
val labelsThreeLevelsB = arrayOf("较慢", "正常", "较快")
val colorsThreeLevelsB = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#DEBF88"),
    Color.parseColor("#20B3A1"),
)

// --- 两等级A: 缺乏/充足 ---
val labelsTwoLevelsA = arrayOf("缺乏", "充足")
val colorsTwoLevelsA = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#20B3A1"),
)

// --- 两等级B: 较多/正常 ---
val labelsTwoLevelsB = arrayOf("较多", "正常")
val colorsTwoLevelsB = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#20B3A1"),
)

// --- 三等级C: 较差/良好/较好 ---
val labelsThreeLevelsC = arrayOf("较差", "良好", "较好")
val colorsThreeLevelsC = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#DEBF88"),
    Color.parseColor("#20B3A1"),
)

// --- 两等级C: 异常/正常 ---
val labelsTwoLevelsC = arrayOf("异常", "正常")
val colorsTwoLevelsC = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#20B3A1"),
)

// --- 两等级D: 较低/较高 ---
val labelsTwoLevelsD = arrayOf("较低", "较高")
val colorsTwoLevelsD = arrayOf(
    Color.parseColor("#F86166"),
    Color.parseColor("#20B3A1"),
)
