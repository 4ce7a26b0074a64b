/*
 * Shows the current user's play history as one list, newest first, which merges sound-effect mixes
 * and single music tracks. Both sources are JSON maps from user id to a list of entries, kept in
 * two MMKV-backed strings. onViewCreated sets up the list, the clear button and a mini player bar
 * that follows MusicPlayViewModel state, then fills the list through showHistoryItems and
 * buildHistoryItems. Clicking an item plays it after a VIP check for audio with a non-zero
 * vipFlag. Deleting an item removes it from the adapter and rewrites the stored JSON through the
 * remove helpers.
 */
package com.dortemex.squirrelsleep.home.ui.favorite_history

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.common.DialogOneMessageTwoButtonFragment
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.MMKVStringDelegate
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.network.config_moshi.listType
import com.dortemex.squirrelsleep.core.network.config_moshi.mapType
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.HistoryAdapter
import com.dortemex.squirrelsleep.home.adapter.HistoryItem
import com.dortemex.squirrelsleep.home.adapter.SoundEffectHistoryItem
import com.dortemex.squirrelsleep.home.adapter.SoundMusicHistoryItem
import com.dortemex.squirrelsleep.home.databinding.FragmentPlayHistoryBinding
import com.dortemex.squirrelsleep.home.media.model.MediaPlayHistory
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.AudioEffectPlayHistory
import com.dortemex.squirrelsleep.home.ui.DialogScheduleShutdownFragment
import com.dortemex.squirrelsleep.home.ui.fallasleep.DialogMusicDescFragment
import com.dortemex.squirrelsleep.home.ui.home.DialogSoundEffectMixFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel

class PlayHistoryFragment : BaseDialogFragment(R.layout.fragment_play_history) {

    /**
     * JSON text of a Map<Long, List<MediaPlayHistory>> keyed by user id; every read parses the
     * whole string again and every write replaces it.
     */
    var history by MMKVStringDelegate("_music_play_history_")
    /**
     * JSON text of a Map<Long, List<AudioEffectPlayHistory>> keyed by user id, handled the same
     * way as history.
     */
    var audioEffectHistory by MMKVStringDelegate("_audio_effect_play_history_")

    /**
     * Both view models are scoped to the host activity, so this dialog sees the same playback
     * state as the activity's other screens.
     */
    private val musicPlayViewModel by activityViewModels<MusicPlayViewModel>()
    private val homeViewModel by activityViewModels<HomeViewModel>()

    companion object {
        fun newInstance() = PlayHistoryFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentPlayHistoryBinding.bind(view)
        binding.rv.setPadding(14.dp, 7.dp, 14.dp, 7.dp)
        binding.rv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.rv.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        binding.rv.adapter = HistoryAdapter()
        // Custom animator used when rows are removed on delete or clear.
        binding.rv.itemAnimator = HistoryRemoveAnimator()

        binding.tvClear.setDelayClickListener {
            // The first callback (cancel) does nothing. On confirm, storage is cleared before the
            // adapter, and then the empty view and a toast are shown.
            val dialog = DialogOneMessageTwoButtonFragment.newInstance("确认清空播放历史吗?", "取消", "确定", {
            }, { _ ->
                clearCurrentUserHistory()
                (binding.rv.adapter as? HistoryAdapter)?.clear()
                binding.gEmpty.isVisible = true
                FragmentExt.showToastMessage(this@PlayHistoryFragment, "已清空历史记录")
            })
            FragmentExt.showDialogFragment(dialog, childFragmentManager, "clearHistory")
        }

        binding.ivBack.setDelayClickListener {
            dismiss()
        }

        observeFlow(musicPlayViewModel.playingState) { playing ->
            binding.mpbView.setPlaying(playing)
        }

        // The four callbacks are, in order: play/pause toggle, shutdown timer dialog, stop after
        // an error, and the info action.
        binding.mpbView.setOnMusicBarClickListener({ isPlay ->
            if (isPlay) musicPlayViewModel.resumePlayback()
            else musicPlayViewModel.pausePlayback()
        }, {
            FragmentExt.showDialogFragment(DialogScheduleShutdownFragment.newInstance(), childFragmentManager, "shutdown schedule")
        }, {
            musicPlayViewModel.stopAfterError()
        }, {
            // A non-empty current playlist means a sound-effect mix is active, so the mix dialog
            // opens. Otherwise a non-empty second part of playlistWithIndexLive opens the music
            // description. When both are empty, nothing happens.
            if (musicPlayViewModel.currentPlaylistLive.value != null && (musicPlayViewModel.currentPlaylistLive.value as? List<*>)?.isNotEmpty() == true) {
                FragmentExt.showDialogFragment(DialogSoundEffectMixFragment.newInstance(), childFragmentManager, "audioEffectMix")
            } else if (musicPlayViewModel.playlistWithIndexLive.value?.second?.isNotEmpty() == true) {
                val desc = DialogMusicDescFragment.newInstance()
                FragmentExt.showDialogFragment(desc, childFragmentManager, "musicDesc")
            }
        })
        // Countdown values: positive shows the remaining time, -1 and 0 (the range -1 until 1)
        // hide it, and -2 is passed through to showShutdownTime. Values below -2 fall through with
        // no effect.
        observeLiveData(musicPlayViewModel.shutDownCountdownLive) {
            when {
                it > 0 -> {
                    binding.mpbView.showShutdownTime(it)
                }

                it in -1 until 1 -> {
                    binding.mpbView.hideTimeSet()
                }

                it == -2 -> {
                    binding.mpbView.showShutdownTime(-2)
                }
            }
        }
        observeLiveData(musicPlayViewModel.notifyMessage) {
            it?.let {
                // The pair's second value is passed as the first argument and its first value as
                // the type.
                binding.mpbView.setMusicType(it.second, null, it.first)
            }
        }
        observeFlow(musicPlayViewModel.currentIndexAndSound) {
            // The bar is visible only while the second part of currentIndexAndSound is non-null.
            binding.mpbView.isVisible = it.second != null
        }
        observeFlow(musicPlayViewModel.currentSound) { sound ->
            sound?.let {
                binding.mpbView.setMusicType(null, sound.title, sound.audioType)
                binding.mpbView.loadCover(sound.coverUrl)
            } ?: run {
                // A null sound only stops the cover rotation; the last title and cover stay on the
                // bar.
                binding.mpbView.stopRotation()
            }
        }

        showHistoryItems(binding)
    }

    /**
     * Null (a failed build) and an empty list both show the empty group and clear the adapter.
     * Only a non-empty list hides it.
     */
    private fun showHistoryItems(binding: FragmentPlayHistoryBinding) {
        val newList = buildHistoryItems(binding)
        newList?.let { list ->
            if (list.isNotEmpty()) {
                binding.gEmpty.isVisible = false
                (binding.rv.adapter as? HistoryAdapter)?.let {
                    it.setItems(list)
                }
            } else {
                binding.gEmpty.isVisible = true
                (binding.rv.adapter as? HistoryAdapter)?.let {
                    it.setItems(emptyList())
                }
            }
        } ?: run {
            binding.gEmpty.isVisible = true
            (binding.rv.adapter as? HistoryAdapter)?.setItems(emptyList())
        }
    }

    /**
     * The outer runCatching covers the whole build. Each source also has its own runCatching, so
     * an empty string, a missing user entry or no signed-in user (the !! checks) drops only that
     * source's items. Each item is tagged with its playTime so the two sources can be merged by
     * time.
     */
    private fun buildHistoryItems(binding: FragmentPlayHistoryBinding): List<HistoryItem>? {
        val itemList = runCatching {
            val newItemList = mutableListOf<Pair<Long, HistoryItem>>()
            runCatching {
                moshi.adapter<Map<Long, List<AudioEffectPlayHistory>>>(mapType(Long::class.javaObjectType, listType(AudioEffectPlayHistory::class.java))).fromJson(audioEffectHistory)!![UserConstants.userData!!.userId]!!
                    .sortedByDescending { it.playTime }
                    .map { history ->
                        var tmpItem: SoundEffectHistoryItem? = null
                        // tmpItem is null when the item is built and is set in also, so the click
                        // handler can later select its own row in the adapter.
                        history.playTime to SoundEffectHistoryItem(history, { data ->
                            fun action() {
                                musicPlayViewModel.playAudios(data.music, data.title)
                                (binding.rv.adapter as? HistoryAdapter)?.let { tmpItem?.let { it1 -> it.select(it1) } }
                            }
                            // The VIP check runs if any track in the mix has a non-zero vipFlag.
                            // Without VIP, a user with userStatus 2 gets the sign-up dialog, whose
                            // callback opens the membership centre; any other user is sent to the
                            // login route. With VIP, action() plays the mix.
                            if (data.music.find { it.vipFlag != 0 } != null) {
                                homeViewModel.launch {
                                    homeViewModel.getVipExpiredTimeStamp { vipData ->
                                        if (!vipData.hasVip()) {
                                            if (UserConstants.userData?.userStatus == 2) {
                                                FragmentExt.showDialogFragment(DialogSignUpForMembershipFragment.newInstance(0) {
                                                    FragmentExt.showDialogFragment(DialogMembershipCenterFragment.newInstance(0), childFragmentManager, "DialogMembershipCenterFragment")
                                                }, childFragmentManager, "DialogSignUpForMembershipFragment")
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
                        }, { data ->
                            (binding.rv.adapter as? HistoryAdapter)?.let {
                                if (it.remove(data) <= 0) {
                                    binding.gEmpty.isVisible = true
                                }
                            }
                            // Storage removal matches by equality with this exact entry, so only
                            // that one play record goes.
                            removeAudioEffectHistoryItem(data.data)
                        }).also { tmpItem = it }
                    }
            }.onSuccess {
                newItemList.addAll(it)
            }
            runCatching {
                // Only entries whose music has audioType 1 are kept. Their order here does not
                // matter, because the merged list is sorted at the end.
                moshi.adapter<Map<Long, List<MediaPlayHistory>>>(mapType(Long::class.javaObjectType, listType(MediaPlayHistory::class.java))).fromJson(history)!![UserConstants.userData!!.userId]!!
                    .map { historyItem ->
                        historyItem.playTime to historyItem.music
                    }.filter { historyItem ->
                        historyItem.second.audioType == 1
                    }.let { musicList ->
                        musicList.map { historyItem ->
                            var tmpItem: SoundMusicHistoryItem? = null
                            historyItem.first to SoundMusicHistoryItem(historyItem.second, { data ->
                                fun action() {
                                    // Clicking a track plays the whole filtered music history as a
                                    // playlist, newest first, starting at the clicked track. For
                                    // example, plays at times 5, 9 and 7 give the order 9, 7, 5,
                                    // so clicking the track played at 7 starts at index 1. If
                                    // audioId is not found (-1), playback starts at 0.
                                    val playList = musicList.sortedByDescending { it.first }.map { it.second }
                                    musicPlayViewModel.playPlaylist(playList, playList.indexOfFirst { it.audioId == data.audioId }
                                        .takeIf { it >= 0 } ?: 0)
                                    (binding.rv.adapter as? HistoryAdapter)?.let { tmpItem?.let { it1 -> it.select(it1) } }
                                }
                                // Unlike the mix path, only this one track's vipFlag decides
                                // whether the VIP check runs.
                                if (data.vipFlag != 0) {
                                    homeViewModel.launch {
                                        homeViewModel.getVipExpiredTimeStamp { vipData ->
                                            if (!vipData.hasVip()) {
                                                if (UserConstants.userData?.userStatus == 2) {
                                                    FragmentExt.showDialogFragment(DialogSignUpForMembershipFragment.newInstance(0) {
                                                        FragmentExt.showDialogFragment(DialogMembershipCenterFragment.newInstance(0), childFragmentManager, "DialogMembershipCenterFragment")
                                                    }, childFragmentManager, "DialogSignUpForMembershipFragment")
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
                            }, { data ->
                                (binding.rv.adapter as? HistoryAdapter)?.let {
                                    if (it.remove(data) <= 0) {
                                        binding.gEmpty.isVisible = true
                                    }
                                }
                                // Storage removal matches by audioId, so every stored play of the
                                // same track is removed, not just this row.
                                removeMusicHistoryItem(data.data)
                            }).also { tmpItem = it }
                        }
                    }
            }.onSuccess {
                newItemList.addAll(it)
            }
            // Merges both sources by playTime, descending. For example, music at 500, an effect at
            // 300 and music at 100 show in that order.
            newItemList.sortedByDescending { it.first }
                .map { it.second }
        }
        // On failure the stack trace is logged and null is returned, which showHistoryItems treats
        // as empty history.
        itemList.exceptionOrNull()?.let {
            LogUtils.e(it.stackTraceToString())
        }
        return itemList.getOrNull()
    }

    /**
     * Parses the music map, replaces the current user's list with a filtered copy, and writes the
     * whole map back. With no signed-in user the key is -1. If that key is missing, the map is
     * written back unchanged. Any exception is swallowed, so storage stays as it was.
     */
    private fun removeMusicHistoryItem(audioConfig: AudioConfig) {
        runCatching {
            if (history.isNotEmpty()) {
                moshi.adapter<Map<Long, List<MediaPlayHistory>>>(mapType(Long::class.javaObjectType,
                    listType(MediaPlayHistory::class.java))
                ).fromJson(history)?.toMutableMap()?.also { list ->
                    list[UserConstants.userData?.userId ?: -1L]?.also {
                        list[UserConstants.userData?.userId ?: -1L] = it.toMutableList().apply { removeAll { f -> f.music.audioId == audioConfig.audioId } }
                    }
                }?.also {
                    // The updated map is serialized with a raw Map adapter and replaces the stored
                    // string.
                    history = moshi.adapter(Map::class.java).toJson(it)
                }
            }
        }
    }

    /**
     * Same flow as removeMusicHistoryItem, but on the effect map, and it keeps every entry that is
     * not equal to the given one.
     */
    private fun removeAudioEffectHistoryItem(audioEffectPlayHistory: AudioEffectPlayHistory) {
        runCatching {
            if (audioEffectHistory.isNotEmpty()) {
                moshi.adapter<Map<Long, List<AudioEffectPlayHistory>>>(mapType(Long::class.javaObjectType,
                    listType(AudioEffectPlayHistory::class.java))
                ).fromJson(audioEffectHistory)?.toMutableMap()?.also { list ->
                    list[UserConstants.userData?.userId ?: -1L]?.also {
                        list[UserConstants.userData?.userId ?: -1L] = it.toMutableList().apply { removeAll { f -> f == audioEffectPlayHistory } }
                    }
                }?.also {
                    audioEffectHistory = moshi.adapter(Map::class.java).toJson(it)
                }
            }
        }
    }

    /**
     * Removes only the current user's key (-1 if no user) from both maps, so other users' history
     * stays. Both steps share one runCatching, so an exception in the music step skips the effect
     * step.
     */
    private fun clearCurrentUserHistory() {
        runCatching {
            if (history.isNotEmpty()) {
                moshi.adapter<Map<Long, List<MediaPlayHistory>>>(mapType(Long::class.javaObjectType,
                    listType(MediaPlayHistory::class.java))
                ).fromJson(history)!!.toMutableMap().also { list ->
                    list.remove(UserConstants.userData?.userId ?: -1L)
                }.also {
                    history = moshi.adapter(Map::class.java).toJson(it)
                }
            }
            // The effect map is cleared only when its stored string is non-empty, matching the
            // music check above.
            if (audioEffectHistory.isNotEmpty()) {
                moshi.adapter<Map<Long, List<AudioEffectPlayHistory>>>(mapType(Long::class.javaObjectType,
                    listType(AudioEffectPlayHistory::class.java))
                ).fromJson(audioEffectHistory)!!.toMutableMap().also { list ->
                    list.remove(UserConstants.userData?.userId ?: -1L)
                }.also {
                    audioEffectHistory = moshi.adapter(Map::class.java).toJson(it)
                }
            }
        }
    }

}
