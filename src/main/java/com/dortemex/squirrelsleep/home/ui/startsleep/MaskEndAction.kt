package com.dortemex.squirrelsleep.home.ui.startsleep

internal class MaskEndAction(
    private val fragment: SleepMonitorFragment
) : () -> Unit {
    override fun invoke() {
        // Ends the session; its result comes back through the view model's monitoring callback
        // (the report, or the under-30-minutes notice).
        fragment.sleepTrendsViewModel.stopSleep()
        fragment.sleepTrendsViewModel.restoreReport()
        fragment.homeViewModel.setSelectedIndex(0)
    }
}
