/*
 * Builds the click handler for the timer button, which opens the scheduled-shutdown dialog on the
 * parent fragment manager under the tag scheduleShutdown.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.home.ui.DialogScheduleShutdownFragment

/**
 * 开始睡眠, listener event
 */
internal fun SleepMonitorFragment.scheduleShutdownClick(): () -> Unit = {
    //定时关闭
    with(FragmentExt) {
        FragmentExt.showDialogFragment(DialogScheduleShutdownFragment.newInstance()!!, parentFragmentManager, "scheduleShutdown")
    }
}
