/*
 * Passes a non-null pair to setMusicType with the string first, null in the middle and the int
 * last; a null pair is ignored.
 */
package com.dortemex.squirrelsleep.home.ui.home

import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding

internal class ProgressTextBinder(
    private val binding: DialogFragmentPlaylistDescBinding
) : (Pair<Int, String>?) -> Unit {

    override fun invoke(pair: Pair<Int, String>?) {
        pair ?: return

        binding.mpbView.setMusicType(pair.second, null, pair.first)
    }
}
