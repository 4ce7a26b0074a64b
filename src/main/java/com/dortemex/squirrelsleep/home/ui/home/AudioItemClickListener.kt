/*
 * Handles a tap on an audio row of the playlist description dialog, and is passed in as a function
 * value. If the tapped audio is the one currently playing, it opens the music detail dialog, and
 * that dialog's favorite callback pushes the change back into the list adapter. Otherwise it
 * builds a deferred play action over the whole playlist, reversed when the sort icon is selected.
 * Free audio runs that action at once. Audio with a nonzero vipFlag first asks the home view model
 * for VIP state, then either plays or routes to login or the membership dialogs.
 */
package com.dortemex.squirrelsleep.home.ui.home

import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.adapter.PlayListDescAdapter
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.PlaylistDescModel
import com.dortemex.squirrelsleep.home.ui.fallasleep.DialogMusicDescFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment

/**
 *  @Description  : Top-level click listeners
 */
class AudioItemClickListener(
    private val fragment: DialogPlaylistDescFragment,
    private val binding: DialogFragmentPlaylistDescBinding,
    private val playlistDesc: PlaylistDescModel
) : (AudioConfig) -> Unit {
    override fun invoke(audioConfig: AudioConfig) {
        val currentSound = fragment.musicPlayViewModel.currentSound.value
        // Tapping the audio that is already playing opens its details
        if (currentSound != null && audioConfig.audioId == currentSound.audioId) {
            // The callback gets an audioId and a favorite flag from the detail dialog and updates
            // just that one entry; if the adapter is not a PlayListDescAdapter, the safe cast
            // gives null and nothing is updated.
            val musicDescFragment = DialogMusicDescFragment.newInstance { audioId, favorite ->
                (binding.rv.adapter as? PlayListDescAdapter)?.updateFavoriteStatus(
                    listOf(
                        Pair(
                            audioId,
                            favorite
                        )
                    )
                )
            }
            // It is shown on the fragment's childFragmentManager under the tag "musicDesc", so it
            // belongs to the playlist dialog's fragment tree.
            FragmentExt.showDialogFragment(musicDescFragment,
                fragment.childFragmentManager,
                "musicDesc"
            )
        } else {
            // Kept as a lambda so playback can wait until after the VIP check, and the sort state
            // is read only when it runs. The list and the index come from the same ordering: for
            // audios A, B, C with the sort icon selected, the list is C, B, A and tapping A gives
            // index 2. If no id matches, indexOfFirst yields -1.
            val action = {
                fragment.musicPlayViewModel.playPlaylist(
                    if (binding.ivSort.isSelected) playlistDesc.getAllAudioConfig().reversed() else playlistDesc.getAllAudioConfig(),
                    (if (binding.ivSort.isSelected) playlistDesc.getAllAudioConfig().reversed() else playlistDesc.getAllAudioConfig()).indexOfFirst { it.audioId == audioConfig.audioId },
                    playlistDesc.groupName
                )
            }
            // Any nonzero vipFlag, not only 1, counts as paid content here.
            if (audioConfig.vipFlag != 0) {
                fragment.homeViewModel.launch(block = {
                    fragment.homeViewModel.getVipExpiredTimeStamp { response ->
                        if (!response.hasVip()) {
                            // Without VIP, a null userData or a userStatus other than 2 goes to
                            // login. Otherwise the sign-up dialog opens, and its callback opens
                            // the membership center.
                            if (UserConstants.userData?.userStatus != 2) {
                                Navigations.navigate("/login/main")
                            } else {
                                FragmentExt.showDialogFragment(DialogSignUpForMembershipFragment.newInstance(0) {
                                    val fragmentMembershipCenter =
                                        DialogMembershipCenterFragment.newInstance(0)
                                    FragmentExt.showDialogFragment(fragmentMembershipCenter,
                                        fragment.childFragmentManager,
                                        "DialogMembershipCenterFragment"
                                    )
                                }, 
                                    fragment.childFragmentManager,
                                    "DialogSignUpForMembershipFragment"
                                )
                            }
                        } else {
                            // The user has VIP, so playback starts inside the response callback,
                            // only after the VIP lookup has answered.
                            action()
                        }
                    }
                })
            } else {
                action()
            }
        }

    }
}
