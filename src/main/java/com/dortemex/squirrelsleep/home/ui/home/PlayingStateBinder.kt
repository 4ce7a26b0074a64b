/*
 * Forwards each playing flag to mpbView's setPlaying, so the view's play state follows the latest
 * value received.
 */
package com.dortemex.squirrelsleep.home.ui.home

import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding

internal class PlayingStateBinder(
    private val binding: DialogFragmentPlaylistDescBinding
) : (Boolean) -> Unit {

    override fun invoke(isPlaying: Boolean) {
        binding.mpbView.setPlaying(isPlaying)
    }
}
