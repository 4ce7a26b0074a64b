package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R

data class SleepTrendsItem(
    val str: String,
    val data: List<SleepTrendsItemDesc>
) : MultiTypeItem() {

    /**
     * Filled in by SleepTrendsAdapter.setItems and passed on to the nested rows on bind.
     */
    var maskShown: Boolean = false

    var maskClickListener: (() -> Unit) = {}

    override fun getItemType() = 0

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        holder?.setText(R.id.tvTitle, str)

        val rvTrendsDesc = holder?.getView<View>(R.id.rvTrendsDesc) as RecyclerView
        rvTrendsDesc.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)

        // A fresh nested adapter is built on every bind, so the nested rows pick up the current
        // mask state.
        val mAdapter = SleepTrendsDescAdapter().apply {
            updateMaskShown(this@SleepTrendsItem.maskShown)
            setOnMaskClickListener(this@SleepTrendsItem.maskClickListener)
            // Must follow the two setters, because setItems copies their values onto the items.
            setItems(data)
        }

        rvTrendsDesc.adapter = mAdapter
    }
}
