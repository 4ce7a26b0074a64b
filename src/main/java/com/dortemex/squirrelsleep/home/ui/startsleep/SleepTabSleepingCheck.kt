/*
 * Suspend predicate that is true only when the sleep tab is selected and sleepState is 1; another
 * tab with state 1 gives false.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected

/**
 * 开始睡眠, 当前在睡眠页且 sleepState 为 1 时为 true
 */
val sleepTabSleepingCheck: suspend (currentTab: HomeTabSelected, sleepState: Int) -> Boolean = { currentTab, sleepState ->
    if ((currentTab == HomeTabSelected.SLEEP) && sleepState == 1) {
        true
    } else {
        false
    }
}
