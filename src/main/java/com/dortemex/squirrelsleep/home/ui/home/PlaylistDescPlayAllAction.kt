/*
 * Click action that starts the shared player on all of the group's audio from index 0, labelled
 * with the group name.
 */
package com.dortemex.squirrelsleep.home.ui.home

import com.dortemex.squirrelsleep.home.model.PlaylistDescModel

class PlaylistDescPlayAllAction(private val fragment: DialogPlaylistDescFragment, private val playlistDesc: PlaylistDescModel) :
    () -> Unit {
    override fun invoke() {
        fragment.musicPlayViewModel.playPlaylist(
            playlistDesc.getAllAudioConfig(), 0, playlistDesc.groupName
        )
    }
}
