package com.dortemex.squirrelsleep.home.ui.startsleep

import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.toWeekDay
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding

/**
 * 开始睡眠, listener event
 */
fun timeTextUpdater(binding: FragmentSleepMonitorBinding): (Long) -> Unit = { timeMillis ->
    //UI设置时间
    val timeText = TimeUtils.format(timeMillis, "HH:mm M月d日").split(" ")
    binding.tvNowTime.text = timeText[0]
    //M月D日 以及周几
    binding.tvDate.text = timeText[1] + " " + timeMillis.toWeekDay()
}
