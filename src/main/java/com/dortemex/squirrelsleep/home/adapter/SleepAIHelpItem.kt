/*
 * Report-list card of view type 5 that passes a fixed question title to DailyReportBaseItem and
 * routes taps on R.id.yg and R.id.o2 to the onHistoryClick and onclickBtn callbacks.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R

class SleepAIHelpItem(
    val onHistoryClick: () -> Unit = {},
    val onclickBtn: () -> Unit = {}
) : DailyReportBaseItem("你的睡眠情况在Deepseek分析下是否健康？") {
    companion object {
        const val viewType = 5
        private val layoutRes = R.layout.m2
        fun getLayoutRes() = layoutRes
    }

    // Base binding runs first; a null holder skips both listeners, and both callbacks default to
    // no-ops, so an item built without arguments still binds.
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        holder?.getView<View>(R.id.yg)?.setDelayClickListener {
            onHistoryClick.invoke()
        }
        holder?.getView<View>(R.id.o2)?.setDelayClickListener {
            onclickBtn.invoke()
        }
    }
    override fun getItemType() = viewType
}
