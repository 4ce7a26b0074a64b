/*
 * Shows the now-playing dialog. It observes MusicPlayViewModel's current track, position, playing
 * state, message text and shutdown countdown, and redraws the cover art, titles, timers, seek bar
 * and favorite control from them. User input flows the other way: seeking, previous/next,
 * play/pause and the shutdown and playlist dialogs call MusicPlayViewModel, MediaManager or child
 * dialogs. The favorite button is the most involved path. It gates adding on login and on a
 * collection limit with a VIP check, updates CollectionViewModel, reports to the caller's
 * callback, and plays a 300 ms effect on one shared ValueAnimator.
 */
package com.dortemex.squirrelsleep.home.ui.fallasleep

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.applyEdgeToEdgeNoTop
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.formatSeconds
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMusicDescBinding
import com.dortemex.squirrelsleep.home.media.MediaManager
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.checkLocalCollectionChanged
import com.dortemex.squirrelsleep.home.model.getLocalCollectionCount
import com.dortemex.squirrelsleep.home.model.getTagTextBgColor
import com.dortemex.squirrelsleep.home.model.getTagTextColor
import com.dortemex.squirrelsleep.home.ui.DialogScheduleShutdownFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel
import java.util.HashMap
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Views are bound and wired in onViewCreated. Between callbacks the class keeps the current
 * audioConfig, the shared favorite animator and the collection callback.
 */
class DialogMusicDescFragment : BaseDialogFragment(R.layout.F0) {

    companion object {

        /**
         * Stores onCollectionClick directly on the instance and leaves the Bundle empty, so a copy
         * the system recreates from its arguments gets the no-op default callback instead.
         */
        fun newInstance(
            onCollectionClick: (audioId: Long, isCollect: Boolean) -> Unit = { _, _ -> },
        ): DialogMusicDescFragment {
            val args = Bundle()
            val fragment = DialogMusicDescFragment()
            fragment.collectionClickListener = onCollectionClick
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * All three view models are scoped to the host activity, so this dialog reads and drives the
     * same playback and collection state as the activity's other fragments.
     */
    private val homeViewModel by activityViewModels<HomeViewModel>()
    private val musicPlayViewModel by activityViewModels<MusicPlayViewModel>()
    private val collectionViewModel by activityViewModels<CollectionViewModel>()
    /**
     * Gets the audio id and true as soon as a favorite is added, but gets false only once the
     * unfavorite effect ends or is cancelled.
     */
    private var collectionClickListener: (audioId: Long, isCollect: Boolean) -> Unit =
        { _, _ -> }

    /**
     * DialogFragment reads this style when it creates the dialog window.
     */
    override fun getTheme(): Int {
        return R.style.m6
    }

    /**
     * One animator running from 0 to 1 over 300 ms serves both the favorite and the unfavorite
     * effects. Each click cancels it and swaps in new listeners, so only one effect runs at a
     * time.
     */
    private var favoriteAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 300
    }

    /**
     * Holds the last track drawn. Each emission is compared to it by equality, so covers, count,
     * tag, seek range and title reload only when the track changes. It stays null until the first
     * track arrives, and until then favorite clicks do nothing.
     */
    private var audioConfig: AudioConfig? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.applyEdgeToEdgeNoTop(view)
        // bind wraps the view that already exists instead of inflating a new one.
        val binding = DialogFragmentMusicDescBinding.bind(view)

        observeLiveData(musicPlayViewModel.shutDownCountdownLive) {
            // The countdown is in seconds, and -1 and 0 hide the label. At 8 hours or more it
            // shows 08:00:00. Above one hour it shows h:mm:ss with the hour padded by a 0,
            // otherwise mm:ss. For example, 3725 gives 125 / 60 = 2 minutes and 5 seconds, shown
            // as 01:02:05, and 125 shows 02:05. Values below -1 reach the last branch and show
            // auto.
            if (it in -1..0) {
                binding.tvTimeSet.isVisible = false
            } else {
                binding.tvTimeSet.isVisible = true
                binding.tvTimeSet.text = if (it >= 3600 * 8) {
                    "08:00:00"
                } else if (it > 3600) {
                    val min = it % 3600 / 60
                    val sec = it % 3600 % 60
                    "0${(it / 3600)}:${if (min >= 10) "$min" else "0$min"}:${if (sec >= 10) "$sec" else "0$sec"}"
                } else if (it > 0) {
                    val min = it % 3600 / 60
                    val sec = it % 3600 % 60
                    "${if (min >= 10) "$min" else "0$min"}:${if (sec >= 10) "$sec" else "0$sec"}"
                } else {
                    "auto"
                }
            }
        }
        // Each emission pairs the playback position in milliseconds with the current AudioConfig.
        // A null config is skipped before any view is touched.
        observeFlow(musicPlayViewModel.currentIndexAndSound) {
            val item = it.second ?: return@observeFlow
            if (item != audioConfig) {
                audioConfig = item
                // The same cover URL is loaded twice: once with 16 dp rounded corners into
                // imgMusic, and once blurred for the background below.
                binding.root.loadViewImage(item.coverUrl).apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(16.dp)
                    )
                ).into(binding.imgMusic)
                // BlurTransformation(25, 1) blurs with radius 25 at full sampling. The custom
                // target only sets the drawable when it is ready, and onLoadCleared does nothing,
                // so the previous blurred cover stays on screen.
                binding.root.loadViewImage(item.coverUrl)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 1)))
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?,
                        ) {
                            binding.imgMusicBig.setImageDrawable(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
                // Counts above 10000 are shown in units of ten thousand and counts above 1000 in
                // thousands, truncated by integer division. So 25000 gives 2W+ and 1500 gives 1K+.
                // Exactly 1000 or 10000 falls to the next branch down and shows 1000 or 10K+.
                binding.tvFavoriteNum.text = if (item.collectionCount > 10000) {
                    "${item.collectionCount / 10000}W+"
                } else if (item.collectionCount > 1000) {
                    "${item.collectionCount / 1000}K+"
                } else {
                    "${item.collectionCount}"
                }
                // An empty showTag hides the badge. Otherwise the badge shows the upper-cased tag,
                // and both its text color and its background tint are looked up from the tag.
                if (item.showTag.isNotEmpty()) {
                    binding.tvVip.isVisible = true
                    binding.tvVip.text = item.showTag.uppercase()
                    binding.tvVip.setTextColor(getTagTextColor(item.showTag))
                    binding.tvVip.backgroundTintList =
                        ColorStateList.valueOf(getTagTextBgColor(item.showTag))
                } else {
                    binding.tvVip.isVisible = false
                }
                // The seek bar works in milliseconds: a 180 second duration sets max to 180000,
                // which matches the millisecond position written to progress below.
                binding.pbPlayMusic.max = item.duration * 1000
                // A fresh listener replaces the old one with each new track. Playback seeks only
                // when a drag is released, and the released progress is passed on as milliseconds.
                binding.pbPlayMusic.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?, progress: Int, fromUser: Boolean,
                    ) {
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        val progress = seekBar?.progress ?: return
                        LogUtils.e(progress)
                        musicPlayViewModel.seekTo(progress.toLong())
                    }

                })
                binding.tvMusicDesc.text = item.title
            }
            // From here on, the code runs on every emission, not only when the track changes. A
            // non-null result from checkLocalCollectionChanged wins; otherwise the views are
            // selected only when collectionFlag equals 1. The same value goes to all three
            // favorite views.
            val isLocalCollection = checkLocalCollectionChanged(it.second!!.audioId)
            binding.vFavorite.isSelected = isLocalCollection ?: (it.second!!.collectionFlag == 1)
            binding.ivFavorite.isSelected = isLocalCollection ?: (it.second!!.collectionFlag == 1)
            binding.tvFavoriteNum.isSelected =
                isLocalCollection ?: (it.second!!.collectionFlag == 1)
            // A position of 65000 puts the bar at 65 s and shows 65 seconds through formatSeconds.
            // The total time uses duration, which is already in seconds.
            binding.pbPlayMusic.progress = it.first
            binding.tvPlayTime.text = formatSeconds(it.first / 1000)
            binding.tvMusicTime.text = formatSeconds(it.second!!.duration)
        }
        // Only the second element of each notifyMessage pair is shown, in the track name line.
        observeLiveData(musicPlayViewModel.notifyMessage) {
            binding.tvMusicName.text = it.second
        }
        // The current state is read from ivFavorite.isSelected. The branch taken therefore follows
        // what the views show, including a local change the server flag does not have yet.
        binding.vFavorite.setDelayClickListener {
            if (audioConfig == null) return@setDelayClickListener
            if (!binding.ivFavorite.isSelected) {
                // Favorite effect, where t is the animator's own fraction. Alpha fades from 0 to 1
                // while scale rises linearly to 1 + fraction at t = 0.5 and falls back to 1 at t =
                // 1. With fraction 0.16666663, fraction * 2 is about 0.333, so the peak is about
                // 1.167, and t = 0.75 gives about 1.083.
                fun updateFavoriteAnimation(fraction: Float, animation: ValueAnimator) {
                    binding.ivFavorite.alpha = animation.animatedFraction
                    binding.tvFavoriteNum.alpha = animation.animatedFraction
                    if (animation.animatedFraction > 0.5) {
                        binding.ivFavorite.scaleX =
                            1f + (fraction * 2) * (1 - animation.animatedFraction)
                        binding.ivFavorite.scaleY =
                            1f + (fraction * 2) * (1 - animation.animatedFraction)
                        binding.tvFavoriteNum.scaleX =
                            1f + (fraction * 2) * (1 - animation.animatedFraction)
                        binding.tvFavoriteNum.scaleY =
                            1f + (fraction * 2) * (1 - animation.animatedFraction)
                    } else {
                        binding.ivFavorite.scaleX =
                            1f + (fraction * 2) * animation.animatedFraction
                        binding.ivFavorite.scaleY =
                            1f + (fraction * 2) * animation.animatedFraction
                        binding.tvFavoriteNum.scaleX =
                            1f + (fraction * 2) * animation.animatedFraction
                        binding.tvFavoriteNum.scaleY =
                            1f + (fraction * 2) * animation.animatedFraction
                    }

                }

                //点击加入收藏
                fun action() {
                    //收藏
                    binding.vFavorite.isSelected = true
                    // action() commits the add. The three views turn selected and the callback
                    // gets true at once, before the effect runs. The number then scales from its
                    // bottom-left corner and the icon scales around its middle.
                    binding.ivFavorite.isSelected = true
                    binding.tvFavoriteNum.isSelected = true
                    collectionClickListener.invoke(audioConfig!!.audioId, true)
                    binding.tvFavoriteNum.pivotX = 0f
                    binding.tvFavoriteNum.pivotY = binding.tvFavoriteNum.height.toFloat()
                    binding.ivFavorite.pivotX = binding.ivFavorite.width / 2f
                    binding.ivFavorite.pivotY = binding.ivFavorite.height / 2f
                    with(FragmentExt) {
                        FragmentExt.showToastMessage(this@DialogMusicDescFragment, "收藏成功")
                    }
                    // Cancelling before removing the listeners lets the previous effect's cancel
                    // and end handlers reset scale and alpha to 1. Removing them first would leave
                    // the views at their mid-animation values.
                    favoriteAnimator.cancel()
                    favoriteAnimator.removeAllUpdateListeners()
                    favoriteAnimator.removeAllListeners()
                    favoriteAnimator.addUpdateListener {
                        updateFavoriteAnimation(0.16666663f, it)
                    }
                    // Both a normal end and a cancel restore full size and full opacity, so an
                    // interrupted favorite effect never leaves the views scaled.
                    favoriteAnimator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            binding.ivFavorite.scaleX = 1f
                            binding.ivFavorite.scaleY = 1f
                            binding.ivFavorite.alpha = 1f
                            binding.tvFavoriteNum.scaleX = 1f
                            binding.tvFavoriteNum.scaleY = 1f
                            binding.tvFavoriteNum.alpha = 1f
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                    })
                    favoriteAnimator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            binding.ivFavorite.scaleX = 1f
                            binding.ivFavorite.scaleY = 1f
                            binding.ivFavorite.alpha = 1f
                            binding.tvFavoriteNum.scaleX = 1f
                            binding.tvFavoriteNum.scaleY = 1f
                            binding.tvFavoriteNum.alpha = 1f
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                    })
                    favoriteAnimator.start()
                    collectionViewModel.updateAudioConfigs(mutableListOf(audioConfig!!))
                    // page_name comes from the binding's class name, the same value every event in
                    // this class uses.
                    VolcanoLoggerTracker.getInstance().trackEvent("page_event", HashMap<String, Any>().apply {
                        put("page_name", binding.javaClass.simpleName)
                        put("action", "click")
                        put("btn_name", "audio_like")
                    })
                    VolcanoLoggerTracker.getInstance().trackEvent("like_event", HashMap<String, Any>().apply {
                        put("audio_type", "")
                        put("audio_name", "")
                        put("audio_id", "")
                    })
                }

                // Adding needs a logged-in user whose userStatus is 2. Anyone else is sent to the
                // /login/main route, and nothing changes on screen.
                val userData = UserConstants.userData
                if (null == userData || userData.userStatus != 2) {
                    Navigations.navigate("/login/main")
                } else {
                    // The server count of type 1 is added to the locally tracked count, with each
                    // missing part counted as 0. The total is compared with the server limit, or
                    // with 20 when there is none. For example, 15 on the server plus 5 local with
                    // no limit gives 20 >= 20, so the VIP check runs, while a total of 19 calls
                    // action() directly.
                    val count = (collectionViewModel.counts.value?.firstOrNull { it.collectionType == 1 }?.collectionCount
                        ?: 0) + (getLocalCollectionCount()?.firstOrNull { it.first == 1 }?.second
                        ?: 0)
                    // over the free limit, adding requires an active membership
                    if (count >= (collectionViewModel.counts.value?.firstOrNull { it.collectionType == 1 }?.limit
                            ?: 20)
                    ) {
                        // VIP status is fetched asynchronously, so the add happens later, in the
                        // callback. The user is read again there because it can change while the
                        // request runs.
                        homeViewModel.launch {
                            homeViewModel.getVipExpiredTimeStamp(false) {
                                if (!it.hasVip()) {
                                    val loginData = UserConstants.userData
                                    if (null == loginData || loginData.userStatus != 2) {
                                        Navigations.navigate("/login/main")
                                    } else {
                                        with(FragmentExt) {
                                            // Without VIP, the sign-up dialog opens in this
                                            // fragment's child manager, and its callback stacks
                                            // the membership center dialog under its own tag. No
                                            // favorite is added on this path.
                                            FragmentExt.showDialogFragment(DialogSignUpForMembershipFragment.newInstance(2) {
                                                with(FragmentExt) {
                                                    FragmentExt.showDialogFragment(DialogMembershipCenterFragment.newInstance(2),
                                                            childFragmentManager,
                                                            "DialogMembershipCenterFragment"
                                                        )
                                                }
                                            }, 
                                                childFragmentManager,
                                                "DialogSignUpForMembershipFragment"
                                            )
                                        }
                                    }
                                } else {
                                    // A VIP user may add past the limit.
                                    action()
                                }
                            }
                        }
                    } else {
                        action()
                    }
                }
            } else {
                // Unfavorite effect, the mirror of the favorite one: alpha goes from 1 to 0, and
                // scale dips to 1 - fraction at t = 0.5 before returning to 1. With fraction
                // 0.08333331, fraction * 2 is about 0.167, so the smallest scale is about 0.917.
                // The removal request to cancelIds goes out before the effect starts, while the
                // views still show selected.
                fun updateUnfavoriteAnimation(fraction: Float, animation: ValueAnimator) {
                    binding.ivFavorite.alpha = 1 - animation.animatedFraction
                    binding.tvFavoriteNum.alpha = 1 - animation.animatedFraction
                    if (animation.animatedFraction > 0.5) {
                        binding.ivFavorite.scaleX =
                            1f - (fraction * 2) * (1 - animation.animatedFraction)
                        binding.ivFavorite.scaleY =
                            1f - (fraction * 2) * (1 - animation.animatedFraction)
                        binding.tvFavoriteNum.scaleX =
                            1f - (fraction * 2) * (1 - animation.animatedFraction)
                        binding.tvFavoriteNum.scaleY =
                            1f - (fraction * 2) * (1 - animation.animatedFraction)
                    } else {
                        binding.ivFavorite.scaleX =
                            1f - (fraction * 2) * animation.animatedFraction
                        binding.ivFavorite.scaleY =
                            1f - (fraction * 2) * animation.animatedFraction
                        binding.tvFavoriteNum.scaleX =
                            1f - (fraction * 2) * animation.animatedFraction
                        binding.tvFavoriteNum.scaleY =
                            1f - (fraction * 2) * animation.animatedFraction
                    }
                }

                //取消收藏
                collectionViewModel.cancelIds(listOf(audioConfig!!.audioId))
                // These are the same pivots as in the favorite effect.
                binding.tvFavoriteNum.pivotX = 0f
                binding.tvFavoriteNum.pivotY = binding.tvFavoriteNum.height.toFloat()
                binding.ivFavorite.pivotX = binding.ivFavorite.width / 2f
                binding.ivFavorite.pivotY = binding.ivFavorite.height / 2f
                with(FragmentExt) {
                    FragmentExt.showToastMessage(this@DialogMusicDescFragment, "已取消收藏")
                }
                // Cancel first, then remove the listeners, in the same order as in action() and
                // for the same reason.
                favoriteAnimator.cancel()
                favoriteAnimator.removeAllUpdateListeners()
                favoriteAnimator.removeAllListeners()
                favoriteAnimator.addUpdateListener {
                    updateUnfavoriteAnimation(0.08333331f, it)
                }
                // Unlike adding, clearing the selection and calling back with false both wait for
                // the effect to finish. The second listener does the same on cancel, so an
                // interrupted removal still ends unselected.
                favoriteAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        binding.ivFavorite.scaleX = 1f
                        binding.ivFavorite.scaleY = 1f
                        binding.ivFavorite.alpha = 1f
                        binding.tvFavoriteNum.scaleX = 1f
                        binding.tvFavoriteNum.scaleY = 1f
                        binding.tvFavoriteNum.alpha = 1f
                        binding.vFavorite.isSelected = false
                        binding.ivFavorite.isSelected = false
                        binding.tvFavoriteNum.isSelected = false
                        collectionClickListener.invoke(audioConfig!!.audioId, false)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
                favoriteAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        binding.ivFavorite.scaleX = 1f
                        binding.ivFavorite.scaleY = 1f
                        binding.ivFavorite.alpha = 1f
                        binding.tvFavoriteNum.scaleX = 1f
                        binding.tvFavoriteNum.scaleY = 1f
                        binding.tvFavoriteNum.alpha = 1f
                        binding.vFavorite.isSelected = false
                        binding.ivFavorite.isSelected = false
                        binding.tvFavoriteNum.isSelected = false
                        collectionClickListener.invoke(audioConfig!!.audioId, false)
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
                favoriteAnimator.start()
                VolcanoLoggerTracker.getInstance().trackEvent("page_event", HashMap<String, Any>().apply {
                    put("page_name", binding.javaClass.simpleName)
                    put("action", "click")
                    put("btn_name", "audio_dislike")
                })
                VolcanoLoggerTracker.getInstance().trackEvent("dislike_event", HashMap<String, Any>().apply {
                    put("audio_type", "")
                    put("audio_name", "")
                    put("audio_id", "")
                })
            }
        }
        // vPause is selected while playback is stopped, and its icon switches with the playing
        // flag. The click handler below reads this selection.
        observeFlow(musicPlayViewModel.playingState) {
            binding.vPause.isSelected = !it
            binding.vPause.setImageResource(if (it) R.drawable.y1 else R.drawable.v6)
        }
        // With isCanceledOnTouchOutside false, this button is the explicit way to close the
        // dialog.
        binding.ivPointDown.setDelayClickListener {
            dismiss()
        }
        // Previous and next call MediaManager directly; nothing on screen changes here, and the
        // views wait for the observed flows.
        binding.vRewind.setDelayClickListener {
            MediaManager.previous()
            VolcanoLoggerTracker.getInstance().trackEvent("page_event", HashMap<String, Any>().apply {
                put("page_name", binding.javaClass.simpleName)
                put("action", "click")
                put("btn_name", "play_switch")
            })
        }
        // This button sends the same play_switch name as the previous button, so tracking does not
        // tell the two apart.
        binding.vForward.setDelayClickListener {
            MediaManager.next()
            VolcanoLoggerTracker.getInstance().trackEvent("page_event", HashMap<String, Any>().apply {
                put("page_name", binding.javaClass.simpleName)
                put("action", "click")
                put("btn_name", "play_switch")
            })
        }
        // Selected means paused, so clicking a selected button resumes playback. The view is not
        // flipped here; it waits for playingState. The tracked btn_name names the action taken.
        binding.vPause.setDelayClickListener {
            val selected = binding.vPause.isSelected
            if (selected) {
                musicPlayViewModel.resumePlayback()
            } else {
                musicPlayViewModel.pausePlayback()
            }
            VolcanoLoggerTracker.getInstance().trackEvent("page_event", HashMap<String, Any>().apply {
                put("page_name", binding.javaClass.simpleName)
                put("action", "click")
                put("btn_name", if (selected) "play" else "pause")
            })
        }
        // The shutdown timer dialog opens as a child. This dialog shows the countdown through
        // shutDownCountdownLive above.
        binding.vTimeSeek.setDelayClickListener {
            with(FragmentExt) {
                FragmentExt.showDialogFragment(DialogScheduleShutdownFragment.newInstance(), childFragmentManager, "ScheduleShutdown")
            }
        }
        // The playlist opens in the child fragment manager under the tag musicList, which ties it
        // to this dialog's lifecycle.
        binding.vList.setDelayClickListener {
            with(FragmentExt) {
                FragmentExt.showDialogFragment(DialogMusicPlayListFragment.newInstance(), childFragmentManager, "musicList")
            }
            VolcanoLoggerTracker.getInstance().trackEvent("page_event", HashMap<String, Any>().apply {
                put("page_name", binding.javaClass.simpleName)
                put("action", "click")
                put("btn_name", "playlist")
            })
        }
    }

    /**
     * Fixed at false for BaseDialogFragment's outside-touch setting.
     */
    override val isCanceledOnTouchOutside: Boolean get() {
        return false
    }
}
