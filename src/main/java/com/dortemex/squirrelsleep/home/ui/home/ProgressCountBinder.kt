/*
 * Maps a countdown value onto mpbView: any positive value, 1 included since that branch is checked
 * first, shows that time; -1 and 0 hide the time display; -2 is passed through to
 * showShutdownTime; other negatives leave the view unchanged.
 */
package com.dortemex.squirrelsleep.home.ui.home

import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding

internal class ProgressCountBinder(
    private val binding: DialogFragmentPlaylistDescBinding
) : (Int) -> Unit {

    override fun invoke(current: Int) {
        when {
            current > 0 -> {
                binding.mpbView.showShutdownTime(current)
            }

            current in -1..1 -> {
                binding.mpbView.hideTimeSet()
            }

            current == -2 -> binding.mpbView.showShutdownTime(-2)
        }
    }
}
