package com.dortemex.squirrelsleep.home.ui.startsleep

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.home.R

@Suppress("DEPRECATION")
class DialogPowerAttentionFragment : BaseDialogFragment(R.layout.dialog_power_attention) {
    companion object {
        fun newInstance(timeOut: Long = 5000): DialogPowerAttentionFragment {
            val bundle = Bundle()
            bundle.putLong("TIME_OUT", timeOut)
            val fragment = DialogPowerAttentionFragment().apply {
                arguments = bundle
            }
            return fragment
        }
    }
    //khoảng cách vuốt
    val minSwipeDistance = 80
    // Vận tốc vuốt
    val minSwipeVelocity = 1200
    /**
     * Lazy, because requireContext needs the fragment attached.
     */
    private val myGesture: GestureDetector by lazy {
        GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // Distances are raw pixels, so the upward swipe must span more than 80 px,
                // whatever the screen density.
                if (e1.y - e2.y > minSwipeDistance || (velocityY > minSwipeVelocity && e1.y > e2.y)) {
                    dismiss()
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        })
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view, so they are dropped here.
        clearViewCache()
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when no arguments were set; runCatching turns that into the 5000
        // ms default.
        val timeOut = runCatching { requireArguments().getLong("TIME_OUT", 5000) }.getOrDefault(5000)
        view.setOnTouchListener { view, event ->
            myGesture.onTouchEvent(event)
        }
        view.postDelayed({
            dismiss()
        }, timeOut)
    }
    override fun clearViewCache() {
        viewCache.clear()
    }
    private val viewCache = mutableMapOf<Int, View>()

    override fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            // Returning null from inside getOrPut skips the insert, so an id with no view is never
            // cached and is looked up again next time.
            view?.findViewById(id) ?: return null
        }
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isTransparentBackground(): Boolean {
        return false
    }

    override val gravity: Int get() {
        return Gravity.TOP
    }

    override val isSoftInputAdjustEnabled: Boolean get() {
        return true
    }

    override fun isDraggable(): Boolean {
        return false
    }
}
