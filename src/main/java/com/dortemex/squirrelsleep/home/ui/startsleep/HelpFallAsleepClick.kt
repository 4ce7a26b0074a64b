package com.dortemex.squirrelsleep.home.ui.startsleep

import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected

/**
 * 开始睡眠, listener event
 */
internal fun SleepMonitorFragment.helpFallAsleepClick(): () -> Unit = {
    //助眠
    homeViewModel.setTabState(HomeTabSelected.HELP_FALL_ASLEEP)
}
