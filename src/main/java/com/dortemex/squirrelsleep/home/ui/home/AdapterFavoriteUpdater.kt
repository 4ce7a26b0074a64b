/*
 * Pushes one audio item's favorite flag into the playlist list by wrapping the id and flag as a
 * one-element list for the adapter's batch update; nothing happens when the adapter is unset or of
 * another type.
 */
package com.dortemex.squirrelsleep.home.ui.home

import com.dortemex.squirrelsleep.home.adapter.PlayListDescAdapter
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding

internal class AdapterFavoriteUpdater(
    private val binding: DialogFragmentPlaylistDescBinding
) : (Long, Boolean) -> Unit {

    override fun invoke(audioId: Long, collected: Boolean) {
        (binding.rv.adapter as? PlayListDescAdapter)?.updateFavoriteStatus(
            listOf(audioId to collected)
        )
    }
}
