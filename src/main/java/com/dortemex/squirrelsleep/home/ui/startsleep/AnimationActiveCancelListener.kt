/*
 * Animator listener that runs the given callback only when the animation is cancelled, and ignores
 * start, end and repeat.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.animation.Animator

/**
 * 动画被取消时回调
 */
class AnimationActiveCancelListener(private val callback: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
        callback()
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
