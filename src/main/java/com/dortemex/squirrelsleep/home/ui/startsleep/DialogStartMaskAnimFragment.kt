/*
 * Plays a full-screen, non-dimmed reveal animation: a mask view is stretched vertically from zero
 * to a computed scale, around a pivot derived from a vertical center point. When it finishes, an
 * end callback runs and the dialog dismisses itself. The center and duration travel in the
 * arguments bundle, while newInstance stores the callback on the instance. The animation starts
 * only after the root has been laid out. Dismissing early cancels the running animator, which
 * still fires the callback once.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.content.DialogInterface
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentStartMaskAnimBinding

class DialogStartMaskAnimFragment : BaseDialogFragment(R.layout.dialog_fragment_start_mask_anim) {
    private var currentAnimator: Animator? = null
    private var endCallback: (() -> Unit)? = null

    override val isDimBehind: Boolean get() {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.apply {
            // For Android 11+ (API level 30 and above)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setDecorFitsSystemWindows(false)
            } else {
                // For older versions (pre-Android 11)
                @Suppress("DEPRECATION")
                view.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
            attributes = attributes?.apply {
                // For Android P (API 28) and above, let the window extend into the display cutout
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
        }
        val binding = DialogFragmentStartMaskAnimBinding.bind(view)
        with(binding) {
            // Posting waits for layout, so root.height is the real height instead of 0.
            binding.root.post {
                startMaskAnimation(binding, this@DialogStartMaskAnimFragment)
            }

        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancelling a running animator goes through onAnimationCancel, so the callback still
        // runs; after a normal finish this call has no effect.
        currentAnimator?.cancel()
    }


    private fun updateMaskScale(
        binding: DialogFragmentStartMaskAnimBinding,
        scaleFactor: Float,
        animation: ValueAnimator
    ) {
        val scaleY = animation.animatedFraction * scaleFactor
        binding.mask.scaleY = scaleY
    }

    private fun startMaskAnimation(binding: DialogFragmentStartMaskAnimBinding, fragment: DialogStartMaskAnimFragment) {
        val screenHeight = binding.root.height
        var viewCenter = fragment.arguments?.getInt(ARG_VIEW_CENTER, 0) ?: 0
        // A negative center means the middle of the screen
        if (viewCenter < 0) {
            viewCenter = screenHeight / 2
        }
        // Example with screenHeight 2000 and viewCenter 1200: topMargin and bottomMargin are 800
        // each, middleGuideline is 400, and scaleFactor is (2000+400-1200)/800 = 1.5. A negative
        // center instead gives margins of 1000, middleGuideline 0 and factor 1.
        val topMargin = screenHeight - viewCenter
        val bottomMargin = topMargin
        val middleGuideline = screenHeight - topMargin - bottomMargin

        // The expression reduces to viewCenter / (screenHeight - viewCenter); a center equal to
        // the screen height makes topMargin 0, so that case uses 1 instead of dividing by zero.
        val scaleFactor = if (topMargin != 0) {
            (screenHeight + middleGuideline - viewCenter).toFloat() / topMargin
        } else {
            1f
        }

        // 設置遮罩頂部高度（上邊距）
        binding.mask.apply {
            layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                this.topMargin = middleGuideline  // 設置上邊距為 middleGuideline
            }

            // Scaling is anchored topMargin pixels below the mask's own top edge, so the mask
            // grows outward from that line.
            pivotY = topMargin.toFloat()
        }
        // Without the key, or without arguments, the duration defaults to 3000 ms.
        val animationDuration = fragment.arguments?.getInt(ARG_ANIMATION_DURATION, 3000) ?: 3000
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animationDuration.toLong()
            // animatedFraction is already interpolated, so scaleY runs from 0 to scaleFactor along
            // the animator's default easing.
            addUpdateListener { updateMaskScale(binding, scaleFactor, it) }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {
                    // ValueAnimator.cancel reports cancel and then end; clearing the callback here
                    // keeps onAnimationEnd from invoking it a second time.
                    fragment.endCallback?.also { fragment.endCallback = null }?.invoke()
                    // Dismiss is deferred 20ms on the root's message queue rather than run inside
                    // the animator listener.
                    binding.root.postDelayed({ fragment.dismiss() }, 20)
                }

                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    fragment.endCallback?.invoke()
                    binding.root.postDelayed({ fragment.dismiss() }, 20)
                }

            })

        }
        animator.start()
        fragment.currentAnimator = animator
    }

    companion object {
        const val ARG_VIEW_CENTER = "VIEW_CENTER"
        const val ARG_ANIMATION_DURATION = "ANIMATION_DURATION"

        fun newInstance(
            viewCenter: Int,
            animationDuration: Int,
            endAnimationCallback: () -> Unit,
        ) = DialogStartMaskAnimFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_VIEW_CENTER, viewCenter)
                putInt(ARG_ANIMATION_DURATION, animationDuration)
            }

            // The callback is not part of the bundle; it lives only on this instance.
            endCallback = endAnimationCallback
        }
    }
}
