/*
 * Switches the monitor screen to the bed image by hiding every music view and the rewind and
 * forward controls, showing imgBed and clearing tvMusic's selection.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.view.View
import com.bumptech.glide.Glide
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding

internal class BedAndMusicAction(
    private val binding: FragmentSleepMonitorBinding,
    private val fragment: SleepMonitorFragment
) : () -> Unit {
    override fun invoke() {
        binding.run {
            gNoMusic.visibility = View.GONE
            gMusic.visibility = View.GONE
            gvMusic.visibility = View.GONE
            vMusic.visibility = View.GONE
            vRewind.visibility = View.GONE
            vForward.visibility = View.GONE
            imgBed.visibility = View.VISIBLE
            val manager = Glide.with(fragment)
            // A null playing state counts as not playing; Glide animates the drawable as a GIF
            // only while music plays, otherwise it decodes a still bitmap.
            val isPlaying =
                fragment.musicPlayViewModel.playingState.value == true
            val builder = if (isPlaying) {
                manager.asGif()
            } else {
                manager.asBitmap()
            }
            builder.load(R.drawable.gif_sleep_bed).into(binding.imgBed)
            tvMusic.isSelected = false
        }
    }
}
