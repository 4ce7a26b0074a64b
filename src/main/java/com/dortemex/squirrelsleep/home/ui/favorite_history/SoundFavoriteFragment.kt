/*
 * Shows the user's favorited sounds, music tracks or playlists as one list, picking the kind from
 * an integer argument. initViews sets up the RecyclerView, its adapter and an empty-state view,
 * then initData asks the shared CollectionViewModel to load that kind and observes the matching
 * LiveData. Each emission replaces every adapter row with items that carry their own play and
 * cancel callbacks. A play tap on VIP content first checks membership through HomeViewModel and
 * then plays through MusicPlayViewModel, opens a sign-up dialog, or navigates to login. A cancel
 * tap tells CollectionViewModel to remove the favorite and drops the row from the adapter.
 */
package com.dortemex.squirrelsleep.home.ui.favorite_history

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.adapter.FavoriteAdapter
import com.dortemex.squirrelsleep.home.adapter.SoundEffectItem
import com.dortemex.squirrelsleep.home.adapter.SoundListItem
import com.dortemex.squirrelsleep.home.adapter.SoundMusicItem
import com.dortemex.squirrelsleep.home.databinding.FragmentSoundFavoriteBinding
import com.dortemex.squirrelsleep.home.model.GetCollectionAudioGroupResponse
import com.dortemex.squirrelsleep.home.model.checkLocalCollectionChanged
import com.dortemex.squirrelsleep.home.ui.home.DialogPlaylistDescFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel
import com.dortemex.squirrelsleep.base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * The Hilt_SoundFavoriteFragment superclass is generated by Hilt from this annotation and extends
 * BaseFragment, so injection happens before the base class lifecycle code runs.
 */
@AndroidEntryPoint(BaseFragment::class)
class SoundFavoriteFragment : Hilt_SoundFavoriteFragment<FragmentSoundFavoriteBinding>() {
    override fun getPageName(): String = "SoundFavoriteFragment"

    companion object {
        const val FAVORITE_TYPE_KEY = "FAVORITE_TYPE"
        const val TYPE_SOUND = 0
        const val TYPE_MUSIC = 1
        const val TYPE_GROUP = 2
        /**
         * The Bundle is put into arguments before the type is written into it. This still works
         * because the fragment holds the same Bundle object, not a copy.
         */
        fun newInstance(type: Int): SoundFavoriteFragment {
            val args = Bundle()
            val fragment = SoundFavoriteFragment()
            fragment.arguments = args
            args.putInt(FAVORITE_TYPE_KEY, type)
            return fragment
        }
    }

    /**
     * This is read again on every access. A missing key makes getInt return 0, and null arguments
     * fall back to TYPE_SOUND, so both cases show sounds. Any value other than 0, 1 or 2 matches
     * no branch in initData: nothing is loaded and the empty view stays up.
     */
    private val favoriteType: Int
        get() = arguments?.getInt(FAVORITE_TYPE_KEY) ?: TYPE_SOUND

    /**
     * All three view models are scoped to the activity, so this fragment shares their state with
     * other fragments in the same activity.
     */
    private val musicPlayViewModel by activityViewModels<MusicPlayViewModel>()
    private val homeViewModel by activityViewModels<HomeViewModel>()
    private val collectionViewModel by activityViewModels<CollectionViewModel>()


    /**
     * The adapter must be set before initData runs. Each observer casts rv.adapter to
     * FavoriteAdapter, and a null cast would silently skip every setItems call.
     */
    override fun initViews() {
        binding?.let {
            it.rv.setPadding(0, dp(7), 0, dp(7))
            it.rv.layoutManager = LinearLayoutManager(requireContext())
            // The empty view is visible from the start, so the page looks empty until the first
            // emission arrives.
            it.gEmpty.isVisible = true
            it.rv.adapter = FavoriteAdapter()
        }
        initData(binding)
    }

    private fun initData(binding: FragmentSoundFavoriteBinding?) {
        binding?.let {
            when (favoriteType) {
                TYPE_SOUND -> {
                    // The load is started before the observer is attached. Every later emission of
                    // sounds rebuilds the whole row list.
                    collectionViewModel.getCollectionSound()
                    observeLiveData(collectionViewModel.sounds) { soundList ->
                        val adapter = (it.rv.adapter as? FavoriteAdapter)
                        if (soundList.isEmpty()) {
                            it.gEmpty.isVisible = true
                            adapter?.setItems(emptyList())
                        } else {
                            it.gEmpty.isVisible = false
                            // Inside the item lambdas, `it` is the tapped sound entry, not the
                            // binding. That is why the empty view is reached through the binding
                            // parameter by name.
                            adapter?.setItems(soundList.map { soundData ->
                                SoundEffectItem(soundData,
                                    ivPlayClick = {
                                        val action: () -> Unit = {
                                            musicPlayViewModel.playSounds(
                                                it.soundList,
                                                it.collectionSoundId,
                                                it.collectionSoundName
                                            )
                                        }
                                        // VIP sounds require a membership check before playing
                                        if (it.soundList.find { sound -> sound.vipFlag != 0 } != null) {
                                            // The membership check is asynchronous, so playback or
                                            // the dialogs happen later, in the callback of
                                            // getVipExpiredTimeStamp.
                                            homeViewModel.launch {
                                                homeViewModel.getVipExpiredTimeStamp { vipInfo ->
                                                    if (!vipInfo.hasVip()) {
                                                        // With no active VIP, a userStatus of exactly 2 gets
                                                        // the sign-up dialog, whose callback then opens the
                                                        // membership center. Every other status, including
                                                        // null userData, goes to the login route instead.
                                                        if (UserConstants.userData?.userStatus == 2) {
                                                            FragmentExt.showDialogFragment(
                                                                DialogSignUpForMembershipFragment.newInstance(0) {
                                                                    FragmentExt.showDialogFragment(
                                                                        DialogMembershipCenterFragment.newInstance(0),
                                                                        childFragmentManager,
                                                                        "DialogMembershipCenterFragment"
                                                                    )
                                                                },
                                                                childFragmentManager,
                                                                "DialogSignUpForMembershipFragment"
                                                            )
                                                        } else {
                                                            Navigations.navigate("/login/main")
                                                        }
                                                    } else {
                                                        action()
                                                    }
                                                }
                                            }
                                        } else {
                                            action()
                                        }
                                    },
                                    cancelFavoriteClick = {
                                        collectionViewModel.collectionCancelById(listOf(it.collectionSoundId)) {
                                            // In this branch the row is removed only inside the
                                            // callback of collectionCancelById. The music and
                                            // playlist branches call cancelIds and remove the row
                                            // at once.
                                            adapter?.removeItem(it) {
                                                // This binding is the initData parameter, captured
                                                // by the closure, because `it` here is the sound
                                                // item.
                                                binding.gEmpty.isVisible = true
                                            }
                                        }
                                    })
                            })
                        }
                    }
                }

                // In the music branch the rows come from the collections LiveData, keyed by
                // audioId.
                TYPE_MUSIC -> {
                    collectionViewModel.getCollectionMusic()
                    observeLiveData(collectionViewModel.collections) { musicList ->

                        // Empty when every item fails the local collection check
                        val needRefresh = musicList.all {
                            // checkLocalCollectionChanged is compared with == false here and !=
                            // false in the filters, so a null result counts as kept. For example,
                            // results [false, null] give needRefresh false and one row; [false,
                            // false] give true. An empty list also gives true, because all() on an
                            // empty list is true.
                            checkLocalCollectionChanged(it.audioId) == false
                        }

                        val adapter = (it.rv.adapter as? FavoriteAdapter)
                        // When needRefresh is true, the list is cleared and only the empty view
                        // shows.
                        if (needRefresh) {
                            it.gEmpty.isVisible = true
                            adapter?.setItems(emptyList())
                        } else {
                            it.gEmpty.isVisible = false
                            // The rows are the filtered list, and playback below builds configs
                            // from the same filtered items. The tapped audio's index is looked up
                            // there, and if it has no config the playlist starts at 0.
                            adapter?.setItems(musicList.filter { data ->
                                // Skip items that fail the local collection check
                                checkLocalCollectionChanged(data.audioId) != false
                            }.map { musicData ->
                                SoundMusicItem(musicData,
                                    ivPlayClick = { audio ->
                                        val action: () -> Unit = {
                                            val configs = musicList.filter { data ->
                                                checkLocalCollectionChanged(data.audioId) != false
                                            }.map { it.changeToAudioConfig() }
                                                .filterNotNull()
                                            val index =
                                                configs.indexOfFirst { audio.audioId == it.audioId }
                                            musicPlayViewModel.playPlaylist(
                                                configs,
                                                if (index < 0) 0 else index
                                            )
                                        }
                                        // VIP audio requires a membership check before playing
                                        if (audio.vipFlag != 0) {
                                            // Unlike the sound branch, which gates on any VIP
                                            // sound in the group, this gate uses only the tapped
                                            // audio's own vipFlag.
                                            homeViewModel.launch {
                                                homeViewModel.getVipExpiredTimeStamp { vipInfo ->
                                                    if (!vipInfo.hasVip()) {
                                                        if (UserConstants.userData?.userStatus == 2) {
                                                            FragmentExt.showDialogFragment(
                                                                DialogSignUpForMembershipFragment.newInstance(0) {
                                                                    FragmentExt.showDialogFragment(
                                                                        DialogMembershipCenterFragment.newInstance(0),
                                                                        childFragmentManager,
                                                                        "DialogMembershipCenterFragment"
                                                                    )
                                                                },
                                                                childFragmentManager,
                                                                "DialogSignUpForMembershipFragment"
                                                            )
                                                        } else {
                                                            Navigations.navigate("/login/main")
                                                        }
                                                    } else {
                                                        action()
                                                    }
                                                }
                                            }
                                        } else {
                                            // The action runs the filter again when tapped, on the
                                            // musicList from that emission. If the local check has
                                            // changed since the rows were built, the playlist can
                                            // differ from what is on screen.
                                            action()
                                        }
                                    },
                                    cancelFavoriteClick = {
                                        collectionViewModel.cancelIds(listOf(it.audioId))
                                        adapter?.removeItem(it) {
                                            // Only the adapter's callback shows the empty view.
                                            // cancelIds is not awaited before the row disappears.
                                            binding.gEmpty.isVisible = true
                                        }
                                    })
                            })
                        }
                    }
                }

                // Playlists use the same empty and filter rules as music, keyed by groupId.
                TYPE_GROUP -> {
                    collectionViewModel.getCollectionAudioGroup()
                    observeLiveData(collectionViewModel.audioGroups) { playlist ->

                        // Empty when every item fails the local collection check
                        val needRefresh = playlist.all {
                            // For example, an empty playlist list or one where every groupId check
                            // returns false leads to the empty state.
                            checkLocalCollectionChanged(it.groupId) == false
                        }

                        val adapter = (it.rv.adapter as? FavoriteAdapter)
                        if (needRefresh) {
                            it.gEmpty.isVisible = true
                            adapter?.setItems(emptyList())
                        } else {
                            it.gEmpty.isVisible = false
                            // Tapping the row body opens the playlist description instead of
                            // playing. The cancel tap removes the row the same way as in the music
                            // branch.
                            adapter?.setItems(playlist.filter { data ->
                                // Skip items that fail the local collection check
                                checkLocalCollectionChanged(data.groupId) != false
                            }.map { playlistData ->
                                SoundListItem(playlistData, rootClick = {
                                    showPlaylistDialog(it)
                                }, cancelFavoriteClick = {
                                    collectionViewModel.cancelIds(listOf(it.groupId))
                                    adapter?.removeItem(it) {
                                        binding.gEmpty.isVisible = true
                                    }

                                })
                            })
                        }
                    }
                }
            }

            // The empty-state button is wired once, whatever the type. The safe cast skips dismiss
            // when the parent is not a DialogFragment, but the home tab still switches.
            it.btnEmpty.setDelayClickListener {
                (parentFragment as? DialogFragment)?.dismiss()
                homeViewModel.setTabState(HomeTabSelected.HELP_FALL_ASLEEP)
            }
        }
    }

    /**
     * The dialog is shown in childFragmentManager, so it is tied to this fragment. It receives
     * only the groupId and not the whole response.
     */
    private fun showPlaylistDialog(data: GetCollectionAudioGroupResponse) {
        FragmentExt.showDialogFragment(
            DialogPlaylistDescFragment.newInstance(data.groupId),
            childFragmentManager,
            "dialog PlayList"
        )
    }
}
