package com.dortemex.squirrelsleep.home.ui.startsleep

internal class MaskEndAction(
    private val fragment: SleepMonitorFragment
) : () -> Unit {
    override fun invoke() {
        fragment.sleepTrendsViewModel.readMonitorData()
        fragment.homeViewModel.setCurPage(0)
    }
}
