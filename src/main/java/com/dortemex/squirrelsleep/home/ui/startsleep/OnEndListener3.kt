/*
 * Runs action whenever onAnimationEnd arrives, including the end event that follows
 * Animator.cancel; the start, cancel and repeat callbacks do nothing.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.animation.Animator

/**
 * 动画结束回调
 */
class OnEndListener3(val action: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        action.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
