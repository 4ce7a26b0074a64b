package com.dortemex.squirrelsleep.home.viewmodel

/**
 * 闹钟重复情况配置枚举
 */
enum class SleepAlarmDayConfigEnum(val value: Int) {
    /**
     * 仅响铃一次
     */
    ONCE(0),

    /**
     * 每天
     */
    EVERY_DAY(1),

    /**
     * 周一至周五
     */
    ONE_2_FIVE(2),

    /**
     * 法定工作日
     */
    LEGAL_WORKING_DAYS(3),

    /**
     * 自定义配置
     */
    CUSTOM_CONFIG(4)
}
