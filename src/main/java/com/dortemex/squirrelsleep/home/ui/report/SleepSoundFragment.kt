/*
 * Shows the recorded night sounds of a sleep report as two list items: per-category clips and one
 * all-night timeline. Each emission of sleep info, or of a sample record when none exists,
 * rebuilds both items and hands them to the adapter. Both items share one fragment-scoped player
 * view model, where timerValue marks which item owns playback (0 for clips, 1 for the timeline)
 * and playOverFlag tells a paused player from a fresh start. Collection, deletion and sharing of
 * clips run through callbacks; saving past the collection limit goes through login or membership
 * dialogs.
 */
package com.dortemex.squirrelsleep.home.ui.report

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import androidx.lifecycle.repeatOnLifecycle
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.shareFile
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.adapter.DailyReportRecyclerViewAdapter
import com.dortemex.squirrelsleep.home.adapter.SleepAllNightSoundItem
import com.dortemex.squirrelsleep.home.adapter.SleepSoundRecordItem
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepSoundBinding
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment
import com.dortemex.squirrelsleep.base.common.DialogOneTitleOneMessageOneBtnOneCloseFragment
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SleepSoundViewModel
import com.sz.sleep.api.entity.SleepAudio
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import java.io.File

/**
 * Hilt injects into this fragment; the view binding type FragmentSleepSoundBinding is fixed
 * through the generic base class.
 */
@AndroidEntryPoint(BaseFragment::class)
class SleepSoundFragment : Hilt_SleepSoundFragment<FragmentSleepSoundBinding>() {

    /**
     * Replaced on every sleep info emission, so playback callbacks always reach the items
     * currently shown in the adapter.
     */
    private var sleepSoundRecordItem: SleepSoundRecordItem? = null
    private var sleepAllNightSoundItem: SleepAllNightSoundItem? = null
    /**
     * These three view models are shared with the host activity, while sleepSoundViewModel below
     * belongs to this fragment alone, so its player state ends with the fragment.
     */
    private val sleepTrendsViewModel: HomeSleepTrendsViewModel by activityViewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()
    private val collectionViewModel: CollectionViewModel by activityViewModels()
    private val sleepSoundViewModel: SleepSoundViewModel by viewModels()

    /**
     * Index order must match listAudio built below: apnea, snore, sleep talk, cough, environment.
     * Each label titles the audio list at the same position.
     */
    val soundLabels =
        arrayOf(
            "呼吸暂停",
            "鼾声",
            "梦话",
            "咳嗽",
            "环境"
        )

    /**
     * Created once per fragment and reused across rebuilds; tapping the mask over locked content
     * opens the membership center.
     */
    private val dailyReportAdapter =
        DailyReportRecyclerViewAdapter().apply {
            setOnMaskClick {
                FragmentExt.showDialogFragment(
                    DialogMembershipCenterFragment.newInstance(3),
                    childFragmentManager,
                    "DialogMembershipCenterFragment"
                )
            }
        }

    /**
     * The block below is re-run each time the fragment reaches RESUMED. On each pass it readies
     * the player, refreshes its config and reattaches the end-of-playback callback, which clears
     * the play state in both items.
     */
    override fun initViews() {
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                sleepSoundViewModel.ensurePlayer()
                sleepSoundViewModel.updatePlayingAudioConfig()
                sleepSoundViewModel.onMusicPlayOver = {
                    sleepSoundRecordItem?.setPlayState(sleepSoundViewModel.currentPath, false)
                    sleepAllNightSoundItem?.playing = false
                }
            }
        }
        // Collectors below are registered once here; each later emission updates whichever items
        // are current at that moment.
        binding?.apply {
            this@SleepSoundFragment.observeFlow(homeViewModel.specialFlow) {
                // A true value collapses any expanded clip and releases the player; false is
                // ignored.
                if (it) {
                    sleepSoundRecordItem?.resetExpandState()
                    sleepSoundViewModel.release()
                }
            }
            this@SleepSoundFragment.observeFlow(homeViewModel.vipExpiredTimeStampFlow) { nowTimeMillis->
                LogUtils.e(nowTimeMillis)
                // The second flag counts as expired only for a positive expiry before now, e.g.
                // expiry 1000 with current 2000 gives true, while expiry 0 gives false.
                dailyReportAdapter.updateVipState(
                    nowTimeMillis.hasVip(),
                    nowTimeMillis.expireTimeStamp > 0 && nowTimeMillis.expireTimeStamp < nowTimeMillis.currentTimeStamp
                )
            }
            rv.apply {
                adapter = dailyReportAdapter.apply {
                    // The list starts empty until the first sleep info emission fills it.
                    setItems(emptyList())
                }
            }

            this@SleepSoundFragment.observeFlow(collectionViewModel.addOrUpdate) {
                sleepSoundRecordItem?.updateCollections(it)
            }
            // A null info falls back to the sample record; if that is null too, nothing is
            // rebuilt.
            this@SleepSoundFragment.observeFlow(sleepTrendsViewModel.sleepInfoFlow) { info ->
                val sleepTrends = info
                    ?: sleepTrendsViewModel.loadSampleRecord()?.sleepAllInfo
                sleepTrends?.let {
                    // True only when the sample record is shown, marking the list as demo content
                    // for the adapter.
                    dailyReportAdapter.vipOverride = info == null
                    val listAudio = listOf(
                        it.apneaAudioList,
                        it.snoreAudioList,
                        it.dreamAudioList,
                        it.coughAudioList,
                        it.environmentAudioList
                    )
                    val recordItem = SleepSoundRecordItem(
                        soundLabels.toList(),
                        listAudio,
                        onDeleteFileClick = { audio, callback ->
                            FragmentExt.showDialogFragment(
                                DialogOneTitleOneMessageOneBtnOneCloseFragment.newInstance(
                                    "温馨提示",
                                    "您确定要删除本条音频记录么？",
                                    "确定"
                                ){
                                    // The deletes and the stop are wrapped so that a failure in
                                    // any of them still lets callback run and the item update its
                                    // list. Playback is stopped only when the deleted clip is the
                                    // one loaded.
                                    kotlin.runCatching {
                                        audio?.deleteAudioFile()
                                        audio?.deleteWaveFile()
                                        if (audio?.audioPath == sleepSoundViewModel.currentPath) {
                                            sleepSoundViewModel.stop()
                                        }
                                    }
                                    callback.invoke()
                                },
                                childFragmentManager,
                                "deleteFile"
                            )
                        },
                        onSharedSleepSound = { audioFilePath ->
                            requireActivity().shareFile(File(audioFilePath))
                        },
                        onPlayAudio = { audioFilePath, isPlaying ->
                            sleepAllNightSoundItem?.playing = false
                            if (isPlaying) {
                                // Resume only when clip mode owns the player, it was paused (flag
                                // not true) and the same file is chosen. Example: play A (prepare,
                                // flag true), pause A (flag false), play A again gives resume;
                                // playing B, or A after the timeline played (timerValue 1), gives
                                // prepare. After the timeline is stopped, the mode becomes 0 and
                                // the path is recorded.
                                if (sleepSoundViewModel.timerValue == 0
                                    && sleepSoundViewModel.playOverFlag != true
                                    && sleepSoundViewModel.currentPath == audioFilePath
                                ) {
                                    sleepSoundViewModel.resume()
                                } else {
                                    sleepSoundViewModel.prepare(audioFilePath)
                                }
                                sleepSoundRecordItem?.setPlayState(audioFilePath, true)
                                sleepSoundViewModel.playOverFlag = true
                            } else {
                                // Pausing clears playOverFlag, which is the only way the next play
                                // of the same clip can resume instead of restart.
                                sleepSoundViewModel.pause()
                                sleepSoundRecordItem?.setPlayState(audioFilePath, false)
                                sleepSoundViewModel.playOverFlag = false
                            }
                            sleepSoundViewModel.timerValue = 0
                            sleepSoundViewModel.currentPath = audioFilePath
                        },
                        onCollectClick = { audio, isCollection ->
                            if (isCollection) {

                                val action = {
                                    collectionViewModel.addSleepSoundToCollection(
                                        File(audio.audioPath),
                                        audio.timeMillis,
                                        audio.wavePath,
                                        audio.timeLength
                                    )
                                }
                                // Counts come from the collection type 4 entry. If it is absent,
                                // count defaults to 0 and limit to 20, so saving is allowed, e.g.
                                // 19 < 20 saves directly while 20 of 20 goes to the VIP check.
                                val collectionCount = collectionViewModel.counts.value?.firstOrNull()
                                    { it.collectionType == 4 }?.collectionCount ?: 0
                                val limit = collectionViewModel.counts.value?.firstOrNull()
                                    { it.collectionType == 4 }?.limit ?: 20
                                if (collectionCount < limit) {
                                    action.invoke()
                                } else {
                                    // The VIP state is fetched again, asynchronously, not read
                                    // from the flow above. Only non-VIP users at the limit are
                                    // routed: a missing user or userStatus other than 2 goes to
                                    // login, and anyone else sees the sign-up dialog, which can
                                    // open the membership center.
                                    homeViewModel.launch {
                                        homeViewModel.getVipExpiredTimeStamp { vipExpiredDTO ->
                                            //非VIP判断用户登录状态
                                            if (!vipExpiredDTO.hasVip()) {
                                                val userInfo = UserConstants.userData
                                                //判空+登录状态判断
                                                if (userInfo == null || userInfo.userStatus != 2) {

                                                    //未登录去登录页面
                                                    Navigations.navigate("/login/main")


                                                } else {

                                                    //登录了弹续费或者开通VIP

                                                    val addSheetFragmentDialog =
                                                        DialogSignUpForMembershipFragment.newInstance(
                                                            2
                                                        ) {
                                                            FragmentExt.showDialogFragment(
                                                                DialogMembershipCenterFragment.newInstance(
                                                                    2
                                                                ),
                                                                childFragmentManager,
                                                                "DialogMembershipCenterFragment"
                                                            )
                                                        }
                                                    FragmentExt.showDialogFragment(
                                                        addSheetFragmentDialog,
                                                        childFragmentManager,
                                                        "DialogSignUpForMembershipFragment"
                                                    )
                                                }
                                            } else {
                                                // 或者vip且有权限执行的逻辑
                                                action.invoke()
                                            }
                                        }

                                    }
                                }

                            } else {
                                // Uncollecting is keyed by the clip's timeMillis, not its path.
                                collectionViewModel.cancelCollectionSleepSound(audio.timeMillis)
                            }
                        },
                    )
                    sleepSoundRecordItem = recordItem
                    // The observer above updates only the item that existed when a value arrived,
                    // so the new item is seeded with the current collection value right away.
                    collectionViewModel.getCollectionSleepSoundLocal()
                    sleepSoundRecordItem?.updateCollections(collectionViewModel.addOrUpdate.value)

                    val startTime = it.startTimeMillis
                    val endTime = it.endTimeMillis
                    // The timeline merges cough, dream, snore and teeth-grinding clips; apnea and
                    // environment clips are not included. Null lists are skipped.
                    val list = mutableListOf<SleepAudio>()
                    (it.coughAudioList)?.let {
                        list.addAll(it)
                    }
                    (it.dreamAudioList)?.let {
                        list.addAll(it)
                    }
                    (it.snoreAudioList)?.let {
                        list.addAll(it)
                    }
                    (it.grindTeethAudioList)?.let {
                        list.addAll(it)
                    }
                    // Sorting by timestamp places the merged clips in night order across the start
                    // to end span.
                    list.sortBy { it.timeMillis }
                    // isPlaying has three states. True stops any clip, resumes only if the
                    // timeline owns a paused player, otherwise prepares the file, and sets the
                    // mode to 1. False pauses and clears the flag. Null is handled below.
                    val allNightItem = SleepAllNightSoundItem(startTime, endTime, list,
                        {file, isPlaying ->
                            if (isPlaying != null && isPlaying == true) {
                                sleepSoundRecordItem?.setPlayState(null, false)
                                if (sleepSoundViewModel.timerValue == 1
                                    && sleepSoundViewModel.playOverFlag != true
                                ) {
                                    sleepSoundViewModel.resume()
                                } else {
                                    sleepSoundViewModel.prepare(file.absolutePath)
                                }
                                sleepAllNightSoundItem?.playing = true
                                sleepSoundViewModel.playOverFlag = true
                                sleepSoundViewModel.timerValue = 1
                                sleepSoundViewModel.currentPath = file.absolutePath

                            } else if(isPlaying != null && isPlaying == false){
                                sleepSoundViewModel.pause()
                                sleepAllNightSoundItem?.playing = false
                                sleepSoundViewModel.playOverFlag = false
                            }else{
                                // With a null state, and only while the timeline owns an active
                                // player, the file is played, the wave is reset to 0, the item is
                                // shown as not playing and the flag is cleared. In any other state
                                // nothing happens.
                                if (sleepSoundViewModel.timerValue == 1
                                    && sleepSoundViewModel.playOverFlag == true
                                ) {
                                    sleepSoundViewModel.play(file.absolutePath)
                                    sleepAllNightSoundItem?.updateWaveProgress(0)
                                    sleepAllNightSoundItem?.playing = false
                                    sleepSoundViewModel.playOverFlag = false
                                }
                            }
                        })
                    sleepAllNightSoundItem = allNightItem

                    // Replaces the adapter content with the two new items, clip list first and
                    // then the timeline.
                    dailyReportAdapter.setItems(listOf(recordItem, allNightItem))
                }
            }

        }
        // Progress goes to the item that owns the player: clips, matched by currentPath, in mode
        // 0, or the timeline wave in mode 1. A null progress is ignored.
        observeFlow(sleepSoundViewModel.playProgress){progress->
            if (progress != null){
                if (sleepSoundViewModel.timerValue == 0) {
                    sleepSoundRecordItem?.updatePlayProgress(sleepSoundViewModel.currentPath, progress)
                }
                if (sleepSoundViewModel.timerValue == 1) {
                    sleepAllNightSoundItem?.updateWaveProgress(progress)
                }
            }
        }
    }

    companion object {
        /**
         * Starts with an empty Bundle, so the fragment reads no arguments.
         */
        fun newInstance(): SleepSoundFragment {
            return SleepSoundFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Fixed name that the base class reports for this page.
     */
    override fun getPageName(): String {
        return "SleepSoundFragment"
    }

    /**
     * Adds nothing beyond the base class; in this file the player is released only when
     * specialFlow emits true.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
