/*
 * Shows the user's favorited sleep-sound recordings in a vertical list, plays them through a
 * fragment-scoped player view model, and lets each row be played, paused, re-collected,
 * uncollected or shared. The activity-scoped collection view model emits the favorite list, and
 * each emission is mapped into adapter items whose click callbacks close over that response and
 * drive the player and collection calls. Playback progress from the player flows back into the
 * adapter for the current path, while a completion callback marks the playing row as stopped. The
 * player is ensured each time the fragment resumes and released in onDestroy, and favorites are
 * requested only after both observers are registered.
 */
package com.dortemex.squirrelsleep.home.ui.favorite_history

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.common.DialogOneMessageTwoButtonFragment
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.observeFlow
import androidx.lifecycle.repeatOnLifecycle
import com.dortemex.squirrelsleep.core.ext.shareFile
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.adapter.FavoriteSleepSoundAdapter
import com.dortemex.squirrelsleep.home.adapter.SleepSoundFavoriteItem
import com.dortemex.squirrelsleep.home.databinding.FragmentFavoriteSleepSoundBinding
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SleepSoundViewModel
import com.dortemex.squirrelsleep.base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import kotlinx.coroutines.launch

/**
 * The annotation names the generated Hilt_SleepSoundFragment superclass, through which the view
 * models below are provided.
 */
@AndroidEntryPoint(BaseFragment::class)
class SleepSoundFragment : Hilt_SleepSoundFragment<FragmentFavoriteSleepSoundBinding>() {
    /**
     * Fragment-scoped, so the player state read and written below (currentPath, timerValue,
     * playOverFlag) lives only as long as this screen and is released in onDestroy.
     */
    private val sleepSoundViewModel by viewModels<SleepSoundViewModel>()
    /**
     * Shared with the host activity; used here only to check membership once the favorite limit is
     * reached.
     */
    private val homeViewModel by activityViewModels<HomeViewModel>()
    /**
     * Activity-scoped, so the favorite list and its counts are shared with any other fragment of
     * the same activity.
     */
    private val collectionViewModel by activityViewModels<CollectionViewModel>()
    /**
     * Created once per fragment instance; the row callbacks reach it through
     * this@SleepSoundFragment because a local val named adapter shadows it inside the list
     * observer.
     */
    private val adapter = FavoriteSleepSoundAdapter()

    override fun getPageName(): String = "SleepSoundFragment"

    override fun initViews() {
        // Nothing is set up when the binding is null.
        binding?.let { binding ->
            lifecycleScope.launch {
                // The block re-runs on every entry to RESUMED and is cancelled when the state
                // drops below it, so the player is re-ensured, its config refreshed and the
                // completion callback re-assigned each time the screen comes back.
                lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    sleepSoundViewModel.ensurePlayer()
                    sleepSoundViewModel.updatePlayingAudioConfig()
                    // 播放完毕
                    sleepSoundViewModel.onMusicPlayOver = {
                        adapter.setCurrentFile(sleepSoundViewModel.currentPath, false)
                    }
                }
            }
            // 列表
            binding.rv.setPadding(14.dp,7.dp,14.dp,7.dp)
            binding.rv.layoutManager = LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,false)
            // Adds 7dp above and below each row; with the list's 7dp vertical padding, the first
            // and last rows sit 14dp from the edges and neighbouring rows are 14dp apart.
            binding.rv.addItemDecoration(object : RecyclerView.ItemDecoration(){
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.top = 7.dp
                    outRect.bottom = 7.dp
                }
            })
            binding.rv.adapter = adapter
            // 收藏列表
            observeFlow(collectionViewModel.sleepFlow) {
                // An empty emission shows the empty-state group and clears the adapter, so rows
                // from an earlier emission disappear.
                if (it.isEmpty()) {
                    binding.gEmpty.visibility = View.VISIBLE
                    (binding.rv.adapter as? FavoriteSleepSoundAdapter)?.setItems(emptyList())
                    return@observeFlow
                }
                binding.gEmpty.visibility = View.GONE
                // Reads the adapter back from the list; if it is missing or of another type, the
                // update is skipped.
                val adapter = (binding.rv.adapter as? FavoriteSleepSoundAdapter) ?: return@observeFlow
                // Any exception thrown while mapping is swallowed, and the adapter then keeps its
                // previous items.
                runCatching {
                    // Times are rounded to whole seconds by adding 500 ms before dividing. For
                    // sleepSoundTime 10,000,700 and duration 3,400, start formats 10,001,200, the
                    // rounded start is 10,001,000, the duration becomes 3,000, and end formats
                    // 10,004,000.
                    adapter.setItems(
                        it.map { resp ->
                            SleepSoundFavoriteItem(
                                startTime = TimeUtils.format((resp.sleepSoundTime + 500), "HH:mm:ss"),
                                endTime = TimeUtils.format((resp.sleepSoundTime + 500) / 1000  * 1000 + ((resp.sleepSoundDuration + 500) / 1000) * 1000, "HH:mm:ss"),
                                duration = (resp.sleepSoundDuration + 500) / 1000  * 1000,
                                filePath = collectionViewModel.getAudioFile(resp.sleepSoundUrl).absolutePath,
                                wavePath = resp.sleepSoundWaveUrl,
                                isCollected = true,
                                onPlayBtnClick = { path, isPlaying ->
                                    val file = File(path)
                                    if (file.exists()) {
                                        // Resume continues only when no timer value is set, the
                                        // last tap on the player was a pause (flag false or
                                        // unset), and the tapped path is the current one. A track
                                        // that was playing or has finished keeps the flag true, so
                                        // it goes through prepare again.
                                        if (isPlaying) {
                                            if (sleepSoundViewModel.timerValue == 0 && sleepSoundViewModel.playOverFlag != true && sleepSoundViewModel.currentPath == path) {
                                                sleepSoundViewModel.resume()
                                            } else {
                                                sleepSoundViewModel.prepare(path)
                                            }
                                            // Marks this row as playing in the adapter so its play
                                            // state is drawn.
                                            this@SleepSoundFragment.adapter.setCurrentFile(path, true)
                                            sleepSoundViewModel.playOverFlag = true
                                        } else {
                                            sleepSoundViewModel.pause()
                                            this@SleepSoundFragment.adapter.setCurrentFile(path, false)
                                            sleepSoundViewModel.playOverFlag = false
                                        }
                                        // Every tap clears the timer value, which the progress
                                        // observer requires to be 0. It also records the path that
                                        // resume and progress routing compare against.
                                        sleepSoundViewModel.timerValue = 0
                                        sleepSoundViewModel.currentPath = path
                                    }
                                },
                                onCollectionBtnClick = { _, isRealCollected ->
                                    if (isRealCollected) {
                                        // The download check strips an "&Expires=" parameter and
                                        // its digits from the URL before looking up the local
                                        // file, while the add call below resolves the full URL.
                                        // Until the file exists, only a toast is shown.
                                        if (!collectionViewModel.getAudioFile(resp.sleepSoundUrl.replace("&Expires=\\d*".toRegex(), "")).exists()) { // 判断音频文件是否下载完成
                                            ToastUtils.showShort("音频下载中，请稍后重试")
                                        } else {
                                            // Wrapped in a lambda so the add can run either at
                                            // once or after the membership check.
                                            val command = {
                                                collectionViewModel.addSleepSoundToCollection(
                                                    collectionViewModel.getAudioFile(resp.sleepSoundUrl),
                                                    resp.collectionId,
                                                    collectionViewModel.getAudioFile(resp.sleepSoundWaveUrl).absolutePath,
                                                    resp.sleepSoundDuration
                                                )
                                            }
                                            // Count and limit come from the type-4 entry. When
                                            // counts are not loaded, they default to 0 and 20, so
                                            // the add goes ahead. With 20 used out of 20, the
                                            // membership path is taken instead.
                                            val count = collectionViewModel.counts.value?.find { it.collectionType == 4 }?.collectionCount ?: 0
                                            val limit = collectionViewModel.counts.value?.find { it.collectionType == 4 }?.limit ?: 20
                                            if (count >= limit) {
                                                // Over the limit, only members get the add.
                                                // Non-members whose userStatus is not 2 are sent to
                                                // login; those with status 2 see the sign-up dialog,
                                                // whose callback opens the membership center.
                                                homeViewModel.launch {
                                                    homeViewModel.getVipExpiredTimeStamp {
                                                        if (!it.hasVip()) {
                                                            if (UserConstants.userData?.userStatus != 2) {
                                                                Navigations.navigate("/login/main")
                                                            } else {
                                                                FragmentExt.showDialogFragment(
                                                                    DialogSignUpForMembershipFragment.newInstance(2) {
                                                                        FragmentExt.showDialogFragment(
                                                                            DialogMembershipCenterFragment.newInstance(2),
                                                                            childFragmentManager,
                                                                            "DialogMembershipCenterFragment"
                                                                        )
                                                                    },
                                                                    childFragmentManager,
                                                                    "DialogSignUpForMembershipFragment"
                                                                )
                                                            }
                                                        } else {
                                                            command()
                                                        }
                                                    }
                                                }
                                            } else {
                                                command()
                                            }
                                        }
                                    } else {
                                        // Uncollecting asks for confirmation first. Confirming
                                        // cancels the entry by collectionId and dismisses the
                                        // dialog; no handler is set for the left button here.
                                        FragmentExt.showDialogFragment(
                                            DialogOneMessageTwoButtonFragment.newInstance(
                                                message = "您确定要取消收藏本条音频记录吗？",
                                                leftMessage = "取消",
                                                rightMessage = "确定",
                                                onConfirmClick = { df ->
                                                    collectionViewModel.cancelCollectionSleepSound(resp.collectionId)
                                                    df.dismiss()
                                                },
                                            ),
                                            childFragmentManager,
                                            "cancelCollectionSleepSound"
                                        )
                                    }
                                },
                                onShareBtnClick = { _ ->
                                    if (!collectionViewModel.getAudioFile(resp.sleepSoundUrl).exists()) {
                                        // Sharing is allowed only once the local file for the full
                                        // URL exists.
                                        ToastUtils.showShort("音频下载中，请稍后重试")
                                    } else {
                                        requireActivity().shareFile(collectionViewModel.getAudioFile(resp.sleepSoundUrl))
                                    }
                                }
                            )
                        }
                    )
                }
            }
            // 播放进度
            observeFlow(sleepSoundViewModel.playProgress) {
                // Progress is ignored when it is null or while a timer value is set.
                if (it == null || sleepSoundViewModel.timerValue != 0) return@observeFlow
                // The progress is applied to the row whose path matches the player's current path.
                adapter.setSoundPosition(sleepSoundViewModel.currentPath, it)
            }
            // 收藏的睡眠音频
            collectionViewModel.getCollectionSleepSound()
        }
    }

    /**
     * Release happens in onDestroy, matching the fragment-scoped view model; ensurePlayer runs
     * again on the next resume.
     */
    override fun onDestroy() {
        super.onDestroy()
        sleepSoundViewModel.release()
    }

    companion object {
        /**
         * Returns a new fragment with an empty arguments bundle.
         */
        fun newInstance(
        ): SleepSoundFragment {
            val args = Bundle()
            val fragment = SleepSoundFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
