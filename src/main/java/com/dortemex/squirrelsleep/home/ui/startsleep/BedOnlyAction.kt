/*
 * Shows only the bed image on the monitor screen by hiding the music groups and the rewind and
 * forward controls. It always loads gif_sleep_bed as a still bitmap, unlike BedAndMusicAction,
 * which animates it while music plays.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.view.View
import com.bumptech.glide.Glide
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding

internal class BedOnlyAction(
    private val binding: FragmentSleepMonitorBinding,
    private val fragment: SleepMonitorFragment
) : () -> Unit {
    override fun invoke() {
        binding.run {
            gNoMusic.visibility = View.GONE
            gMusic.visibility = View.GONE
            gvMusic.visibility = View.GONE
            vMusic.visibility = View.GONE
            imgBed.visibility = View.VISIBLE
            Glide.with(fragment).asBitmap().load(R.drawable.gif_sleep_bed).into(binding.imgBed)
            vRewind.visibility = View.GONE
            vForward.visibility = View.GONE
        }
    }
}
