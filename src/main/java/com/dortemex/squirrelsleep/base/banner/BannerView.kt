/*
 * ViewPager2 reports adapter positions, which include the two end copies when realCount is above
 * one, while the indicator always receives data positions from realCount and getRealPosition.
 * setAdapter, setCurrentItem and the idle jump all shift by one only when realCount is above one.
 * loopTask reposts itself while started and autoLoop both hold, and only start, stop, setAutoLoop
 * and detaching post it or cancel it.
 */
package com.dortemex.squirrelsleep.base.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dortemex.squirrelsleep.base.banner.adapter.BannerAdapter
import com.dortemex.squirrelsleep.base.banner.indicator.CircleIndicator
import com.dortemex.squirrelsleep.core.ext.dp

/**
 * A carousel: the adapter's pages in a ViewPager2 that, with more than one page, wraps from the
 * last page to the first (the adapter adds a copy at each end) and, with auto loop on, turns a
 * page every loopTime ms between start() and stop(). An indicator set with setIndicator shows
 * the current page.
 */
class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager2(context)
    private var adapter: BannerAdapter<*, *>? = null
    private var indicator: CircleIndicator? = null
    private var autoLoop = true
    private var started = false

    /**
     * Time a page stays before the next, ms.
     */
    var loopTime = 3000L

    /**
     * Checks started, autoLoop and the count on every run, so a post left over after stop ends the
     * loop. Each run advances one adapter position: with 3 data items and 5 positions, it moves
     * from 3 to 4, and the idle jump then lands on 1.
     */
    private val loopTask = object : Runnable {
        override fun run() {
            val count = adapter?.itemCount ?: 0
            if (!started || !autoLoop || count <= 1) return
            viewPager.currentItem = (viewPager.currentItem + 1) % count
            postDelayed(this, loopTime)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val banner = adapter ?: return
                indicator?.onPageChanged(banner.realCount, banner.getRealPosition(position))
            }

            override fun onPageScrollStateChanged(state: Int) {
                // On the copy at either end, jump without animation to the page it copies.
                val count = adapter?.itemCount ?: return
                // Acts only when idle, so the jump never cuts into a swipe or a smooth scroll that
                // is still running.
                if (state != ViewPager2.SCROLL_STATE_IDLE || count <= 1) return
                when (viewPager.currentItem) {
                    // count - 2 is the last data page. With 5 positions, idle at 0 goes to 3 and
                    // idle at 4 goes to 1, both without animation.
                    0 -> viewPager.setCurrentItem(count - 2, false)
                    count - 1 -> viewPager.setCurrentItem(1, false)
                }
            }
        })
    }

    fun <T, VH : RecyclerView.ViewHolder> setAdapter(adapter: BannerAdapter<T, VH>) {
        this.adapter = adapter
        viewPager.adapter = adapter
        // Position 1 is the first data page when copies exist; with one page or none, the pager
        // stays at position 0.
        viewPager.setCurrentItem(if (adapter.realCount > 1) 1 else 0, false)
        indicator?.onPageChanged(adapter.realCount, 0)
    }

    fun setAutoLoop(autoLoop: Boolean) {
        this.autoLoop = autoLoop
        // Turning auto loop back on posts nothing; the loop resumes on the next start().
        if (!autoLoop) removeCallbacks(loopTask)
    }

    /**
     * Shows indicator at the bottom centre of the banner, in place of any earlier one.
     */
    fun setIndicator(indicator: CircleIndicator) {
        this.indicator?.let { removeView(it) }
        this.indicator = indicator
        addView(
            indicator,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = 8.dp
            }
        )
        // If an adapter is already set, the new indicator shows the current data position at once.
        adapter?.let { indicator.onPageChanged(it.realCount, it.getRealPosition(viewPager.currentItem)) }
    }

    /**
     * Gap between two indicator dots, px.
     */
    fun setIndicatorSpace(space: Int) {
        indicator?.indicatorSpace = space
    }

    /**
     * Shows the page of data position item.
     */
    fun setCurrentItem(item: Int) {
        val realCount = adapter?.realCount ?: return
        // Shifted past the leading copy: data item 0 opens position 1 when realCount is above 1.
        viewPager.setCurrentItem(if (realCount > 1) item + 1 else item, false)
    }

    fun start() {
        started = true
        // Cancelling first keeps a single pending post however often start() is called.
        removeCallbacks(loopTask)
        if (autoLoop) postDelayed(loopTask, loopTime)
    }

    fun stop() {
        started = false
        removeCallbacks(loopTask)
    }

    override fun onDetachedFromWindow() {
        // started stays true, but nothing reposts after the view is reattached until start() runs
        // again.
        removeCallbacks(loopTask)
        super.onDetachedFromWindow()
    }
}
