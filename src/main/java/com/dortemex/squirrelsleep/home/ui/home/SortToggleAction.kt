/*
 * Flips the sort icon's selected state and asks the playlist adapter to reverse its items; the
 * icon still flips when the adapter is absent or of another type.
 */
package com.dortemex.squirrelsleep.home.ui.home

import com.dortemex.squirrelsleep.home.adapter.PlayListDescAdapter
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding

internal class SortToggleAction(
    private val binding: DialogFragmentPlaylistDescBinding
) : () -> Unit {

    override fun invoke() {
        binding.ivSort.isSelected = !(binding.ivSort.isSelected)
        (binding.rv.adapter as? PlayListDescAdapter)?.reverseItems()
    }
}
