/*
 * Builds the click handler that opens the work-and-rest dialog on the parent fragment manager
 * under the tag workAndRest.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import com.dortemex.squirrelsleep.core.ext.FragmentExt

/**
 * 开始睡眠, listener event
 */
internal fun SleepMonitorFragment.workAndRestClick(): () -> Unit = {
    //作息与休息弹窗
    with(FragmentExt) {
        FragmentExt.showDialogFragment(DialogWorkAndRestFragment.newInstance(), parentFragmentManager, "workAndRest")
    }
}
