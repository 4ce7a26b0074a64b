/*
 * Builds a callback that shows the playing flag on the pause button through its selected state and
 * its pause or play icon.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding

/**
 * 开始睡眠, listener event
 */
fun pauseIconUpdater(binding: FragmentSleepMonitorBinding): (Boolean) -> Unit = {
    if (it) {
        // pauseToggleClick reads this selected state.
        binding.vPause.isSelected = false
    } else {
        binding.vPause.isSelected = true
    }
    //更新ui
    binding.vPause.setImageResource(if (it) R.drawable.ic_music_pause else R.drawable.ic_music_play)
}
