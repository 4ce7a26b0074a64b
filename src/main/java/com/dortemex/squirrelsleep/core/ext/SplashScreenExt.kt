/*
 * Activity extensions for the Android 12 SplashScreen API. slideUpOnExit slides the splash view up
 * by its own height and removes it when the animation ends. It shortens the slide by whatever time
 * the icon animation still has left. initSplashScreen(condition) holds back the first frame until
 * the condition returns true. initSplashScreen(function) clears the splash view's children, then
 * either hands the view to the callback or removes it when tapped.
 */
package com.dortemex.squirrelsleep.core.ext

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Build
import android.view.View
import android.view.animation.AnticipateInterpolator
import android.window.SplashScreenView
import androidx.annotation.RequiresApi
import java.time.Duration
import java.time.Instant

/**
 *
 * [Activity] 实现 SplashScreen（启动屏幕）API
 */
@RequiresApi(Build.VERSION_CODES.S)
fun Activity.slideUpOnExit(duration: Long) {

    splashScreen.setOnExitAnimationListener { view ->

        slideUp(duration, view)
    }
}

@RequiresApi(Build.VERSION_CODES.S)
fun Activity.initSplashScreen(condition: () -> Boolean = { true }) {
    val content: View = window.decorView
    // Returning false cancels the pending draw. The listener is never removed, so the condition is
    // checked before every draw, and the default of true lets drawing proceed at once.
    content.viewTreeObserver.addOnPreDrawListener {
        condition.invoke()
    }
}

@RequiresApi(Build.VERSION_CODES.S)
fun Activity.initSplashScreen(function: ((SplashScreenView) -> Unit)? = null) {
    splashScreen.setOnExitAnimationListener { view ->
        onSplashExit(function, this, view)
    }
}

@RequiresApi(Build.VERSION_CODES.S)
private fun slideUp(duration: Long, splashScreenView: SplashScreenView) {
    val iconDuration = splashScreenView.iconAnimationDuration
    val iconStart = splashScreenView.iconAnimationStart

    var iconRemaining = 0L
    if (iconDuration != null && iconStart != null) {
        // For example, a 1000 ms icon animation started 400 ms ago leaves 600 ms.
        iconRemaining =
            iconDuration.minus(Duration.between(iconStart, Instant.now())).toMillis()

        // Clamped when the icon animation has already finished.
        if (iconRemaining < 0) {
            iconRemaining = 0L
        }
    }

    // Moves from 0 to minus the view height, which takes the view fully above its own top edge.
    val slideUp = ObjectAnimator.ofFloat(
        splashScreenView,
        View.TRANSLATION_Y,
        0f,
        -splashScreenView.height.toFloat()
    )

    slideUp.interpolator = AnticipateInterpolator()
    // For example, duration 1000 with 600 ms left gives 400 ms, and 1500 ms left gives 0.
    slideUp.duration = (duration - iconRemaining).coerceAtLeast(0L)
    slideUp.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            // unused
        }

        override fun onAnimationEnd(animation: Animator) {
            // Removal happens only on end, not on cancel.
            splashScreenView.remove()
        }

        override fun onAnimationCancel(animation: Animator) {
            // unused
        }

        override fun onAnimationRepeat(animation: Animator) {
            // unused
        }
    })

    slideUp.start()
}

@RequiresApi(Build.VERSION_CODES.S)
private fun onSplashExit(
    function: ((SplashScreenView) -> Unit)?,
    activity: Activity,
    splashScreenView: SplashScreenView
) {
    // Only the splash view itself is left, without its children.
    splashScreenView.removeAllViews()
    if (function != null) {
        function(splashScreenView)
    } else {
        // Without a callback, the splash stays on screen until it is tapped.
        splashScreenView.setOnClickListener {
            splashScreenView.remove()
        }
    }
}
