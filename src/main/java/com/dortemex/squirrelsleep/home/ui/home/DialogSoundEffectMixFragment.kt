/*
 * Shows the sound-effect mix now playing as a dialog anchored to the bottom of the screen. It
 * lists each playing audio with its own volume control, mirrors the play/pause and shutdown-timer
 * state, and lets the user save the mix as a collection or remove that collection. All playback
 * and collection state lives in view models scoped to the host activity, so the dialog only
 * observes their streams and calls back into them. The playlist observer rebuilds selectedVolumes,
 * which the collection button later turns into lists of volumes and ids. The playlistId observer
 * decides whether that button saves or cancels, and it records the id that a cancel uses.
 */
package com.dortemex.squirrelsleep.home.ui.home

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.formatSeconds
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.AudioEffectMixAdapter
import com.dortemex.squirrelsleep.home.adapter.AudioEffectMixItem
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentSoundEffectMixBinding
import com.dortemex.squirrelsleep.home.ui.DialogScheduleShutdownFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * The three view models come from activityViewModels, so this dialog shares their instances, and
 * so their playback state, with any other fragment of the same activity.
 */
@AndroidEntryPoint(BaseDialogFragment::class)
class DialogSoundEffectMixFragment : Hilt_DialogSoundEffectMixFragment(R.layout.dialog_fragment_sound_effect_mix) {
    private val adapter = AudioEffectMixAdapter()
    private val musicPlayViewModel by activityViewModels<MusicPlayViewModel>()
    private val homeViewModel by activityViewModels<HomeViewModel>()
    private val collectionViewModel by activityViewModels<CollectionViewModel>()
    /**
     * Set only when playlistId emits a positive value and never reset, so it keeps the last
     * positive id. The cancel branch reads it only while ivCollection is selected, which happens
     * only after such an emission.
     */
    var collectionId: Long = 0
    /**
     * Maps audioId to volume for the current mix. mutableMapOf keeps insertion order, so iterating
     * keys and values separately yields lists that match by index.
     */
    var selectedVolumes: MutableMap<Long, Int> = mutableMapOf()

    companion object {
        const val ARG_AUDIO_EFFECT_MIX_ID = "AUDIO_EFFECT_MIX_ID"
        // The bundle is always empty; the dialog gets all of its state from the shared view
        // models.
        fun newInstance(): DialogSoundEffectMixFragment {
            val args = Bundle()
            val fragment = DialogSoundEffectMixFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentSoundEffectMixBinding.bind(view)
        binding.ivPointDown.setDelayClickListener { dismiss() }
        // The playlist is cleared before dismiss, and the playlist observer would also dismiss
        // once it sees the list empty.
        binding.tvClearAll.setDelayClickListener {
            musicPlayViewModel.clearPlaylist()
            dismiss()
        }

        // first holds the shutdown timer's seconds, where a negative value means no timer is set;
        // second is the progress value for prShutDown.
        observeLiveData(musicPlayViewModel.progressState) { response ->
            //定时关闭计时
            if (response.first >= 0) {
                formatSeconds(response.first)
            }
            //定时关闭
            if (response.first < 0) {
                binding.ivShutDown.backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#3C4981"))
                binding.ivShutDown.imageTintList =
                    ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                binding.tvShutDown.text = "定时未设置"
            } else {
                binding.ivShutDown.backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#3C4981"))
                binding.ivShutDown.imageTintList =
                    ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                val formatTime = formatSeconds(response.first)
                binding.tvShutDown.text = "$formatTime"
            }
            //进度
            if (response.second < 0) {
                binding.prShutDown.setProgress(listOf(0), listOf(Color.parseColor("#2C3569")))
            } else {
                binding.prShutDown.setProgress(listOf(response.second), listOf(Color.parseColor("#4A70F5")))
            }
        }
        observeFlow(musicPlayViewModel.playingState) {
            // isSelected mirrors the playing flag, and the click handler below reads it to choose
            // between pause and resume.
            binding.ivPlayOrPause.isSelected = it
        }
        binding.ivPlayOrPause.setDelayClickListener {
            if (binding.ivPlayOrPause.isSelected) {
                musicPlayViewModel.pausePlayback()
            } else {
                musicPlayViewModel.resumePlayback()
            }
        }
        // The icon and its label both open the schedule dialog under the child fragment manager,
        // with the same tag.
        listOf(binding.ivShutDown, binding.tvShutDown).forEach {
            it.setDelayClickListener {
                val fragment = DialogScheduleShutdownFragment.newInstance()
                FragmentExt.showDialogFragment(fragment, childFragmentManager, "shutdown")
            }
        }

        binding.rvMix.adapter = adapter
        binding.rvMix.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        observeLiveData(musicPlayViewModel.currentPlaylistLive) { list ->
            selectedVolumes.clear()
            selectedVolumes.putAll(list.map { it.audioId to it.soundVolume })
            // An empty playlist leaves nothing to mix, so the dialog closes itself instead of
            // showing an empty list.
            if (list.isEmpty()) {
                dismiss()
            } else {
                adapter.setItems(
                    list.map {
                        // The first callback removes this audio from the mix. The second records
                        // the new volume in selectedVolumes, writes it onto the audio object, and
                        // hands that audio back to the view model so playback picks up the change.
                        AudioEffectMixItem(it, {
                            musicPlayViewModel.removeMixAudio(it)
                        }, {audio, volume ->
                            selectedVolumes[audio.audioId] = volume
                            audio.soundVolume = volume
                            musicPlayViewModel.handleAudioType(audio)
                        })
                    }
                )
            }

        }

        observeFlow(musicPlayViewModel.playlistId) { response ->
            if (response == null || response <= 0) {
                binding.ivCollection.isSelected = false
            } else {
                binding.ivCollection.isSelected = true
                collectionId = response
            }
        }

        binding.ivCollection.setDelayClickListener {
            if (!binding.ivCollection.isSelected) {
                // A local function, so that the direct path and the asynchronous VIP path open the
                // same naming dialog. On success, the returned id and name go back into the view
                // model.
                fun action() {
                    val fragment = DialogNameForAudioEffectFragment.newInstance(
                        selectedVolumes.map { it.value },
                        selectedVolumes.map { it.key }
                    ) { name, id ->
                        ToastUtils.showShort("收藏成功")
                        musicPlayViewModel.updatePlaylistInfo(id, name)
                    }
                    FragmentExt.showDialogFragment(fragment, childFragmentManager, "DialogNameForAudioEffectFragment")
                }
                // Only a userStatus of 2 may save; any other value, or missing user data, sends
                // the user to the login route.
                if (UserConstants.userData?.userStatus == 2) {
                    // Both values come from the collectionType 2 entry. If counts has not loaded,
                    // the count falls back to 0 and the limit to 20, so the save goes through.
                    val soundEffectLimitCount =
                        collectionViewModel.counts.value?.find { e -> e.collectionType == 2 }?.collectionCount ?: 0
                    val userSoundEffectLimitCount =
                        collectionViewModel.counts.value?.find { e -> e.collectionType == 2 }?.limit ?: 20
                    // Collection limit reached: only members may save more mixes
                    if (soundEffectLimitCount >= userSoundEffectLimitCount) {
                        homeViewModel.launch {
                            // The expiry lookup runs inside homeViewModel.launch, so the dialog
                            // opens only after it answers. A VIP may save past the limit.
                            homeViewModel.getVipExpiredTimeStamp {
                                if (!it.hasVip()) {
                                    if (UserConstants.userData?.userStatus == 2) {
                                        val fragment =
                                            DialogSignUpForMembershipFragment.newInstance(2) {
                                                val fragment =
                                                    DialogMembershipCenterFragment.newInstance(2)
                                                FragmentExt.showDialogFragment(
                                                    fragment,
                                                    childFragmentManager,
                                                    "DialogMembershipCenterFragment"
                                                )
                                            }
                                        FragmentExt.showDialogFragment(
                                            fragment,
                                            childFragmentManager,
                                            "DialogSignUpForMembershipFragment"
                                        )
                                    } else Navigations.navigate("/login/main")
                                } else {
                                    action()
                                }
                            }
                        }
                    } else {
                        action()
                    }
                } else {
                    Navigations.navigate("/login/main")
                }
            } else {
                // Cancelling deletes the collection by the stored collectionId. After success,
                // resetPlaylistId gets the same id, which should lead playlistId to deselect the
                // button.
                collectionViewModel.collectionCancelById(listOf(collectionId)) {
                    ToastUtils.showShort("已取消收藏")
                    musicPlayViewModel.resetPlaylistId(collectionId)
                }
            }
        }
    }

    /**
     * Gravity.BOTTOM places the dialog at the bottom edge of the screen.
     */
    override val gravity: Int get() = Gravity.BOTTOM
}
