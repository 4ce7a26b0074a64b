/*
 * Shows the current playlist in a bottom-anchored dialog where the user can delete entries, jump
 * to an entry, and switch between single-track and whole-list repeat. The list is rebuilt from the
 * MusicPlayViewModel playlist LiveData, and a separate playing-state flow marks the active row.
 * Both view models are activity-scoped, so removals and mode changes here act on the same playback
 * state as the screen that opened the dialog. When the playlist becomes null or empty, this dialog
 * closes, and so does a DialogMusicDescFragment parent if there is one.
 */
package com.dortemex.squirrelsleep.home.ui.fallasleep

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
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.MusicBean
import com.dortemex.squirrelsleep.home.adapter.MusicsAdapter
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMusicListBinding
import com.dortemex.squirrelsleep.home.media.MediaManager
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel

class DialogMusicPlayListFragment : BaseDialogFragment(R.layout.dialog_fragment_music_list) {


    /**
     * Activity-scoped, so this instance is the one other fragments of the same activity see.
     */
    private val musicPlayViewModel: MusicPlayViewModel by activityViewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()

    companion object {
        // Arguments are an empty Bundle; the fragment reads nothing from them.
        fun newInstance(): DialogMusicPlayListFragment {
            val args = Bundle()
            val fragment = DialogMusicPlayListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reported to the base dialog as Gravity.BOTTOM.
     */
    override val gravity: Int get() {
        return Gravity.BOTTOM
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentMusicListBinding.bind(view)
        binding.rv.layoutManager=LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false)
        // The adapter is created once here; later playlist and playing-state updates cast it back
        // and mutate it instead of replacing it.
        binding.rv.adapter=MusicsAdapter()

        observeLiveData(musicPlayViewModel.playlistWithIndexLive) {
            // A null playlist closes this dialog and a DialogMusicDescFragment parent; runCatching
            // swallows any exception thrown while dismissing.
            if (it==null){
                runCatching {
                    dismiss()
                    (parentFragment as? DialogMusicDescFragment)?.dismiss()
                }
                return@observeLiveData
            }
            (binding.rv.adapter as? MusicsAdapter)?.apply {
                if (it.second.isNotEmpty()){
                    // Every row starts with isPlaying = false; the playing-state flow below sets
                    // the playing row afterwards.
                    setItems(it.second.map {audioConfig->
                        MusicBean(audioConfig,
                            isPlaying = false,
                            onDeleteClick = { musicBean ->
                                if (musicBean.isPlaying) {
                                    ToastUtils.showShort("正在播放中的音乐不可删除哦！")
                                    false
                                } else {
                                    // `it` here is still the emitted playlist pair, so this is the
                                    // size at the last emission. With one item, removing it
                                    // empties the list, so removal runs with checkEmpty = true,
                                    // both dialogs close, and the callback returns true.
                                    val playlistSize = it.second.size
                                    if (playlistSize <= 1) {
                                        musicPlayViewModel.removeAudio(
                                            musicBean.audioConfig,
                                            checkEmpty = true
                                        )
                                        dismiss()
                                        (parentFragment as? DialogMusicDescFragment)?.dismiss()
                                        true
                                    } else {
                                        // With more than one item, removal waits for the
                                        // asynchronous VIP lookup and passes the VIP result as
                                        // checkEmpty. The callback returns false at once, before
                                        // the removal happens; the list refreshes when the
                                        // playlist LiveData emits again.
                                        homeViewModel.launch{
                                            homeViewModel.getVipExpiredTimeStamp {
                                                val isVip = it.hasVip()
                                                musicPlayViewModel.removeAudio(
                                                    musicBean.audioConfig,
                                                    checkEmpty = isVip
                                                )
                                            }
                                        }

                                        false
                                    }
                                }
                            }) { audioConfig ->
                            val playMusic = {
                                musicPlayViewModel.moveToAudio(audioConfig)
                            }
                            // Tracks with a nonzero vipFlag play only if the VIP lookup reports
                            // hasVip(); tracks with vipFlag 0 play at once through moveToAudio.
                            if (audioConfig.vipFlag != 0) {
                                homeViewModel.launch{
                                    homeViewModel.getVipExpiredTimeStamp {
                                        if (it.hasVip()) {
                                            playMusic()
                                        } else {
                                            // A non-VIP user whose userStatus is 2 gets the
                                            // sign-up dialog. Its onTimeOverAndClickAction then
                                            // opens the membership center, also on
                                            // childFragmentManager. Any other user, including one
                                            // with no userData, is sent to the "/login/main"
                                            // route.
                                            if (UserConstants.userData?.userStatus == 2) {
                                                FragmentExt.showDialogFragment(
                                                    DialogSignUpForMembershipFragment.newInstance(
                                                        enterPageType = 0,
                                                        onTimeOverAndClickAction = {
                                                            FragmentExt.showDialogFragment(
                                                                DialogMembershipCenterFragment.newInstance(
                                                                    enterPageType = 0
                                                                ),
                                                                childFragmentManager,
                                                                "DialogMembershipCenterFragment"
                                                            )
                                                        }
                                                    ),
                                                    childFragmentManager,
                                                    "DialogSignUpForMembershipFragment"
                                                )
                                            } else {
                                                Navigations.navigate("/login/main")
                                            }
                                        }
                                    }
                                }

                            } else {
                                playMusic()
                            }
                            // The click is always reported as handled with true, even while the
                            // VIP lookup is still pending or ends without playback.
                            true
                        }
                    })
                }else{
                    runCatching {
                        dismiss()
                        (parentFragment as? DialogMusicDescFragment)?.dismiss()
                    }
                }
            }

        }
        // The row for the current audio is marked playing by audioId only when that audio is
        // non-null and the state's second flag is true.
        observeFlow(musicPlayViewModel.soundPlayingState){
            // When this condition fails, nothing is cleared, so the last marked row keeps its
            // playing state.
            val playingAudio = it.first.second
            if (playingAudio!=null&&it.second){
                (binding.rv.adapter as? MusicsAdapter)?.setPlayingAudio(playingAudio.audioId)
            }
        }
        binding.ivPointDown.setDelayClickListener {
            // Closes only this dialog; unlike the empty-playlist path, a DialogMusicDescFragment
            // parent stays open.
            dismiss()
        }
        // The selected state of the icon stands for MODE_REPEAT_ONE. Any other mode shows it
        // unselected.
        binding.ivScheduleMode.isSelected= musicPlayViewModel.getPlayMode()==MediaManager.MODE_REPEAT_ONE
        binding.ivScheduleMode.setDelayClickListener {
            // The new mode is the inverse of the current selection. For example, a selected icon
            // (repeat one) turns isSingleMode false, which shows the list-loop toast and sets
            // MODE_REPEAT_ALL.
            val isSingleMode = !binding.ivScheduleMode.isSelected
            if (isSingleMode){
                ToastUtils.showShort("当前为: 单首循环")
                musicPlayViewModel.setPlayMode(MediaManager.MODE_REPEAT_ONE)
            }else{
                ToastUtils.showShort("当前为: 列表循环")
                musicPlayViewModel.setPlayMode(MediaManager.MODE_REPEAT_ALL)
            }
            // The icon is updated only after the view model has received the new mode, so the next
            // tap reads the flipped state.
            binding.ivScheduleMode.isSelected=isSingleMode
        }
    }
}
