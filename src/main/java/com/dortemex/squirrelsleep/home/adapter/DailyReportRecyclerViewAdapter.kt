/*
 * Vertical list adapter for daily report cards that keeps membership state the same across all
 * items. It registers eleven view types, numbered 0 to 10. setItems and updateVipState copy hasVip
 * (vipActive or vipOverride), onceHadVip and the mask click onto each item, and every full bind
 * pushes the current state again through a Bundle. updateVipState notifies all rows with a
 * payload, so the payload overload calls applyPayloads instead of doing a full rebind. On attach
 * it installs its own layout manager, turns off overscroll and adds card spacing.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter

class DailyReportRecyclerViewAdapter :
    MultiTypeAdapter<DailyReportBaseItem>(listOf()) {
    var vipActive = false

    var onceHadVip = false

    /**
     * ORed with vipActive wherever hasVip is computed, so when true it hides every mask whatever
     * vipActive is; items pick it up only on the next setItems, updateVipState or bind.
     */
    var vipOverride = false

    /**
     * Only setItems and updateVipState copy this into items, so set it through setOnMaskClick
     * before calling either of them.
     */
    private var onMaskClick: () -> Unit = {}

    init {
        addItemType(0, SleepScopeItem.layoutRes)
        addItemType(1, SleepDistributionItem.layoutId)
        addItemType(2, SleepQualityAnalysisItem.layoutRes)
        addItemType(3, SleepScheduleItem.layoutRes())
        addItemType(4, SleepSnoreItem.layoutRes)
        addItemType(5, SleepAIHelpItem.getLayoutRes())
        addItemType(
            6,
            SleepAdvancedRespiratoryHealthAnalysisItem.getLayoutRes()
        )
        addItemType(7, SleepSoundRecordItem.layoutId)
        addItemType(8, SleepAllNightSoundItem.layoutId)
        addItemType(9, SleepRespiratoryHealthAnalysisItem.layoutRes())
        addItemType(10, SleepTmpAnalysisItem.LAYOUT_ID)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<DailyReportBaseItem>,
        position: Int
    ) {
        // After the base bind, the adapter's current flags are sent as a Bundle, so an item built
        // before the last state change still shows the right mask.
        super.onBindViewHolder(holder, position)
        val item = mDataList[position] as DailyReportBaseItem
        val bundle = Bundle()
        bundle.putBoolean("HAS_VIP", vipActive || vipOverride)
        bundle.putBoolean("ONCE_HAD_VIP", onceHadVip)
        item.applyPayloads(listOf(bundle))
    }

    fun setOnMaskClick(maskClick: () -> Unit = {}) {
        this.onMaskClick = maskClick
    }

    override fun setItems(list: List<DailyReportBaseItem>?) {
        // A null list is passed to the base as null; otherwise each item is changed in place and
        // the same objects are handed on.
        super.setItems(list?.map {
            it?.hasVip = vipActive || vipOverride
            it?.onceHadVip = onceHadVip
            it?.onMaskClick = onMaskClick
            it
        })
    }
    /**
     *  更新会员状态并刷新全部卡片
     **/
    fun updateVipState(active: Boolean = false, onceHadVip: Boolean = false) {
        this.vipActive = active
        this.onceHadVip = onceHadVip
        // Items are changed in place through apply, and then the list is copied into a new mutable
        // list.
        this.mDataList = this.mDataList.map {
            (it as DailyReportBaseItem).apply {
                this.hasVip = active || vipOverride
                this.onceHadVip = onceHadVip
                this.onMaskClick = this@DailyReportRecyclerViewAdapter.onMaskClick
            }
        }.toMutableList()
        // The empty Bundle only makes the payload list non-empty; the overload below ignores its
        // contents and builds its own Bundle, so with 5 items rows 0 to 4 all take the payload
        // path.
        notifyItemRangeChanged(0, mDataList.size, Bundle())


    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<DailyReportBaseItem>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind through the base class, which then reaches the
        // override above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val item = mDataList[position] as DailyReportBaseItem
            val bundle = Bundle()
            bundle.putBoolean("HAS_VIP", vipActive || vipOverride)
            bundle.putBoolean("ONCE_HAD_VIP", onceHadVip)
            item.applyPayloads(listOf(bundle))
        }
    }
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Replaces any layout manager the caller set on this RecyclerView.
        recyclerView.layoutManager = object : LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false) {
            override fun calculateExtraLayoutSpace(
                state: RecyclerView.State,
                extraLayoutSpace: IntArray
            ) {
                super.calculateExtraLayoutSpace(state, extraLayoutSpace)
                if (!state.isPreLayout) {
                    // Index 1 is the extra space at the end, so outside pre-layout the list lays
                    // out cards up to 200 dp past the visible end before they scroll into view.
                    extraLayoutSpace[1] = 200.dp
                }
            }
        }
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        // The guard stops spacing from stacking when the adapter is attached again, but it also
        // skips this step if any other decoration is already present.
        if (recyclerView.run { itemDecorationCount < 1 }) {
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // 14 dp on each side and 7 dp above and below, so two neighbouring cards end
                    // up 14 dp apart.
                    outRect.set(14.dp, 7.dp, 14.dp, 7.dp)
                }
            })
        }
    }
}
