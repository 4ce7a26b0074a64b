/*
 * Builds the pause button's click handler, which uses the button's selected state (set by
 * pauseIconUpdater) to resume or pause playback and to show or hide the music wave.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.view.View

import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding

/**
 * 开始睡眠, listener event
 */
internal fun SleepMonitorFragment.pauseToggleClick(binding: FragmentSleepMonitorBinding): () -> Unit = {
    if (binding.vPause.isSelected) {
        // A selected button means playback is paused, so resume it.
        musicPlayViewModel.resumePlayback()
        binding.wmvMusic.visibility = View.VISIBLE
        binding.wmvMusic.startWave()
    } else {
        musicPlayViewModel.pausePlayback()
        binding.wmvMusic.visibility = View.GONE
        binding.wmvMusic.stopWave()
    }
}
