/*
 * Dismisses any power-attention dialog, then shows the mask animation dialog placed at the slide
 * view, passing MaskEndAction to it as the callback.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding

internal class MaskAnimationAction(
    private val binding: FragmentSleepMonitorBinding,
    private val fragment: SleepMonitorFragment
) : () -> Unit {
    override fun invoke() {
        // Lookup and dismissal errors are ignored so the mask dialog is still shown.
        try {
            val f = fragment.childFragmentManager.findFragmentByTag("power attention")
            if (f is DialogPowerAttentionFragment) {
                f.dismissAllowingStateLoss()
            }
        } catch (e: Throwable) {
        }
        // The y value passed on is the slide view's vertical centre on screen: a top of 800 plus
        // half of a height of 120 gives 860.
        val location = IntArray(2)
        binding.slideView.getLocationOnScreen(location)
        FragmentExt.showDialogFragment(
            DialogStartMaskAnimFragment.newInstance(
                location[1] + binding.slideView.height / 2,
                1000,
                MaskEndAction(fragment)
            ),
            fragment.childFragmentManager,
            "maskViewAnim"
        )
    }
}
