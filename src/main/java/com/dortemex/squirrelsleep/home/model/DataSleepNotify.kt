package com.dortemex.squirrelsleep.home.model

/**
 * Same alarm fields as DataAlarm, minus volume, vibration and sleep-more settings.
 */
data class DataSleepNotify(
    /* 是否有闹醒 */
    val hasAwakeAlarm:Boolean,
    /* 闹醒时间(分钟) */
    val alarmTimeInMin:Int,
    /* 闹醒日期模式 */
    val alarmDayMode:Int,
    /* 闹醒日期 */
    val alarmDays:Int,
    /* 闹醒音乐 */
    val alarmMusic:String,
    /* 闹醒音乐 歌名 */
    val alarmMusicTitle:String,
    /* 单次闹醒的时间 */
    val onceLongTime:Long = 0
)
