package com.dortemex.squirrelsleep.home.model

/**
 * Alarm settings as one value; onceLongTime defaults to 0 when a caller omits it, every other
 * field is required.
 */
data class DataAlarm(
    /* 是否有闹醒 */
    val hasAwakeAlarm:Boolean,
    /* 闹醒时间(分钟) */
    val alarmTimeInMin:Int,
    /* 闹醒日期模式 */
    val alarmDayMode:Int,
    /* 闹醒日期 */
    val alarmDays:Int,
    /* 闹醒音量 */
    val alarmVolume:Int,
    /* 闹醒音乐 */
    val alarmMusic:String,
    /* 闹醒音乐名称 */
    val alarmMusicTitle:String,
    /* 是否震动 */
    val isVibrate:Boolean,
    /* 是否睡了更多 */
    val isSleepMoreConfig:Boolean,
    /* 睡了更多时长 */
    val sleepMoreConfig:Int,
    /* 单次闹醒的时间 */
    val onceLongTime:Long = 0)
