/*
 * Wraps a lambda as an Animator.AnimatorListener that calls action only when the animation is
 * cancelled; all other events are ignored.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.animation.Animator

/**
 * 动画取消回调
 */
class OnCancelListener3(val action: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
        action.invoke()
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
