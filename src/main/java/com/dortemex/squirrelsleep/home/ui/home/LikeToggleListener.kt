/*
 * Handles a like or unlike tap on one audio item in the playlist description dialog, as a callback
 * of type (AudioConfig, Boolean, View) -> Unit. A like first needs a user whose userStatus is 2.
 * It then adds the server count and the locally added count for collection type 1 and compares the
 * sum with the limit. Under the limit, or for a VIP user, the item is saved; otherwise the
 * membership sign-up dialog opens. An unlike updates the adapter and the view model at once. Both
 * paths log events, show a message and reuse the fragment's shared animator, clearing its
 * listeners first.
 */
package com.dortemex.squirrelsleep.home.ui.home

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.adapter.PlayListDescAdapter
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.getLocalCollectionCount
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment

/**
 * The fragment supplies both view models, the child fragment manager and the one animator that
 * every tap shares; the binding is used only for its class name as the logged page name.
 */
internal class LikeToggleListener(
    private val fragment: DialogPlaylistDescFragment,
    private val adapter: PlayListDescAdapter,
    private val binding: DialogFragmentPlaylistDescBinding,
) : (AudioConfig, Boolean, View) -> Unit {
    /**
     * isLike is the requested new state: true runs the gated add path, false runs the
     * unconditional remove path.
     */
    override fun invoke(audioConfig: AudioConfig, isLike: Boolean, view: View) {
        /* ------- 收藏操作 ------- */
        val collectionSingleAction = {
            // 1. 更新ViewModel中的数据
            fragment.collectionViewModel.updateAudioConfigs(mutableListOf(audioConfig))
            // 2. 更新适配器数据
            adapter.updateFavoriteStatus(listOf(audioConfig.audioId to true))
            // 3. 告知用户收藏成功
            FragmentExt.showToastMessage(fragment, "收藏成功")
            // 4. 日志记录
            val likeLogger = HashMap<String, Any>()
            likeLogger["page_name"] = binding.javaClass.simpleName
            likeLogger["action"] = "click"
            likeLogger["btn_name"] = "audio_like"
            VolcanoLoggerTracker.getInstance().trackEvent("page_event", likeLogger)

            val collectionEventLogger = HashMap<String, Any>()
            collectionEventLogger["audio_type"] = ""
            collectionEventLogger["audio_name"] = ""
            collectionEventLogger["audio_id"] = ""
            VolcanoLoggerTracker.getInstance().trackEvent("like_event", collectionEventLogger)
            // 5. 收藏动画
            view.apply {
                // Pivoting at the centre makes the scale animation shrink and grow the view in
                // place instead of toward its top-left corner.
                pivotX = (view.width.toFloat() / 2f)
                pivotY = (view.height.toFloat() / 2f)
            }
            // 重置动画，清除旧的监听
            fragment.animator.run {
                // Cancelling before removing listeners lets the previous tap's cancel listener
                // restore its own view's scale and alpha, so no view is left half-animated when
                // the animator is reused.
                cancel()
                removeAllUpdateListeners()
                removeAllListeners()
                // The selected state is set before the animation starts, so the view shows as
                // liked for the whole bounce.
                view.isSelected = true
                // With factor -0.1667, scale is 1 at fraction 0, about 0.917 at 0.25, about 0.833
                // at 0.5 and back to 1 at 1, while alpha rises from 0 to 1.
                addUpdateListener { animateBounce(view, -0.16666663f, it) }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    // A normal finish snaps scale and alpha back to exactly 1, covering any
                    // rounding in the last animated frame.
                    override fun onAnimationEnd(animation: Animator) {
                        view.apply {
                            scaleX = 1f
                            scaleY = 1f
                            alpha = 1f
                        }
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                })
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {}
                    // A cancel from a later tap leaves this view fully visible at normal size.
                    override fun onAnimationCancel(animation: Animator) {
                        view.apply {
                            scaleX = 1f
                            scaleY = 1f
                            alpha = 1f
                        }
                    }
                })
                start()
            }
        }

        /* ------- 收藏操作流程--支持VIP逻辑 ------- */
        when (isLike) {
            true -> {
                // 第一：检查登录
                UserConstants.userData.let {
                    // Only userStatus 2 counts as logged in; the return leaves invoke with no
                    // data, adapter or view change.
                    if (it == null || it.userStatus != 2) {
                        Navigations.navigate("/login/main")
                        return
                    }
                }
                // 第二：检查收藏数量是否达到上限（默认上限20），未达到则直接收藏
                val totalCollectionCount = fragment.collectionViewModel.counts.value
                    ?.firstOrNull { it.collectionType == 1 }?.collectionCount ?: 0
                // Locally added likes are counted with the server total, so likes not yet
                // reflected in the server counts still use up the quota. A missing entry counts as
                // 0.
                val localAddedCount = getLocalCollectionCount()?.firstOrNull { it.first == 1 }?.second ?: 0
                val combinedCount = totalCollectionCount + localAddedCount
                val freeLimitCount = fragment.collectionViewModel.counts.value
                    ?.firstOrNull { it.collectionType == 1 }?.limit ?: 20
                // Example: 15 on the server plus 5 local gives 20, which is at or above a limit of
                // 20, so the VIP check runs; with 19 the item is saved directly.
                if (combinedCount >= freeLimitCount) {
                    // 第三：检查vip状态 VIP则直接收藏，非VIP去升级
                    fragment.homeViewModel.launch {
                        fragment.homeViewModel.getVipExpiredTimeStamp {
                            if (!it.hasVip()) {
                                // Login is checked again inside the callback, because userData is
                                // read afresh at that moment.
                                if (!(UserConstants.userData?.userStatus == 2)) {
                                    Navigations.navigate("/login/main")
                                } else {
                                    // Finishing the sign-up dialog's flow opens the membership
                                    // centre on the same child fragment manager.
                                    val dialog = DialogSignUpForMembershipFragment.newInstance(2) {
                                        with(FragmentExt) {
                                            FragmentExt.showDialogFragment(DialogMembershipCenterFragment.newInstance(2),
                                                fragment.childFragmentManager,
                                                "DialogMembershipCenterFragment"
                                            )
                                        }
                                    }
                                    with(FragmentExt) {
                                        FragmentExt.showDialogFragment(dialog,
                                            fragment.childFragmentManager,
                                            "DialogSignUpForMembershipFragment"
                                        )
                                    }
                                }
                            } else {
                                // A VIP user bypasses the free limit.
                                collectionSingleAction()
                            }
                        }
                    }
                } else {
                    collectionSingleAction()
                }
            }
            // Removing a like needs no login or limit check; the adapter is updated before the
            // view model.
            false -> {
                // 1. 更新适配器数据
                adapter.updateFavoriteStatus(listOf(audioConfig.audioId to false))
                // 2. 更新ViewModel中的数据
                fragment.collectionViewModel.cancelIds(listOf(audioConfig.audioId))
                // 3. 日志记录
                val dislikeLogger = HashMap<String, Any>()
                dislikeLogger["page_name"] = binding.javaClass.simpleName
                dislikeLogger["action"] = "click"
                dislikeLogger["btn_name"] = "audio_dislike"
                VolcanoLoggerTracker.getInstance().trackEvent("page_event", dislikeLogger)
                // 4. 告知用户已取消收藏
                ToastUtils.showShort("已取消收藏")
                // 5. 取消收藏动画
                view.apply {
                    // 预置动画参数
                    pivotX = (view.width.toFloat() / 2f)
                    pivotY = (view.height.toFloat() / 2f)
                }
                fragment.animator.run {
                    cancel()
                    removeAllUpdateListeners()
                    removeAllListeners()
                    // With factor 0.0833, at fraction 0.5 the scale is about 0.917 and alpha is
                    // 0.5; at 1 the scale is back to 1 and alpha is 0.
                    addUpdateListener { animateFadeShrink(view, 0.08333331f, it) }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        // The fade ends at alpha 0, so this restores visibility and clears the
                        // selected state only after the animation has played.
                        override fun onAnimationEnd(animation: Animator) {
                            view.apply {
                                scaleX = 1f
                                scaleY = 1f
                                alpha = 1f
                                isSelected = false
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })

                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                        }

                        // Cancellation also clears the selected state, so a later tap that
                        // interrupts this animation still leaves the view showing as not liked.
                        override fun onAnimationCancel(animation: Animator) {
                            view.apply {
                                scaleX = 1f
                                scaleY = 1f
                                alpha = 1f
                                isSelected = false
                            }
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                    start()
                }

            }
        }
    }

    /**
     * Alpha falls linearly from 1 to 0. Scale follows a triangle: it moves away from 1 by up to
     * the factor at the midpoint, then returns to 1; a positive factor shrinks the view.
     */
    private fun animateFadeShrink(
        view: View, scaleFactorInput: Float, animation: ValueAnimator,
    ) {
        view.alpha = 1f - animation.animatedFraction
        if (animation.animatedFraction > 1f / 2f) {
            view.scaleX = (1f - (1f - animation.animatedFraction) * 2f * scaleFactorInput)
            view.scaleY = (1f - (1f - animation.animatedFraction) * 2f * scaleFactorInput)
        } else {
            view.scaleX = (1f - (animation.animatedFraction * 2f * scaleFactorInput))
            view.scaleY = (1f - (animation.animatedFraction * 2f * scaleFactorInput))
        }
    }

    /**
     * Mirror of animateFadeShrink: alpha rises from 0 to 1, and scale moves from 1 by twice the
     * factor times the fraction up to the midpoint, then back. The negative factor passed in makes
     * the view dip before settling at full size.
     */
    private fun animateBounce(view: View, scaleFactorInput: Float, animation: ValueAnimator) {
        view.alpha = animation.animatedFraction
        if (animation.animatedFraction > 1f / 2f) {
            view.scaleX = (1f + (1f - animation.animatedFraction) * 2f * scaleFactorInput)
            view.scaleY = (1f + (1f - animation.animatedFraction) * 2f * scaleFactorInput)
        } else {
            view.scaleX = (1f + (animation.animatedFraction * 2f * scaleFactorInput))
            view.scaleY = (1f + (animation.animatedFraction * 2f * scaleFactorInput))
        }
    }
}
