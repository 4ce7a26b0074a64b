/*
 * Binds one group section: its name, a horizontal nested list of the child entries and a "more"
 * link. Each bind builds a fresh HomeMusicDescAdapter and layout manager, and
 * audioItemClickListener is handed down to every child item. The tv_more view passes the whole
 * AudioPageData to audioMoreClickListener.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.model.AudioPageData

data class MusicTypes(
    val audioPageData: AudioPageData,
    val audioMoreClickListener: (AudioPageData) -> Unit = {},
    val audioItemClickListener: (AudioPageData) -> Unit = {},
) : MultiTypeItem() {

    override fun getItemType(): Int {
        return 0
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, item: View) {
        super.onBind(holder, item)
        holder?.setText(R.id.tv_group_name, audioPageData.groupName)
        val rvContent = holder?.getView<View>(R.id.rv_group_content) as RecyclerView
        rvContent.layoutManager = LinearLayoutManager(item!!.context, LinearLayoutManager.HORIZONTAL, false)
        rvContent.adapter = HomeMusicDescAdapter().also { adapter ->
            val queses = audioPageData.childGroupList.sortedBy {
                it.sortOrder
            }.map {
                HomeMusicDescItem(it, audioItemClickListener)
            }
            adapter.setItems(queses)
        }

        holder?.getView<View>(R.id.tv_more)?.setDelayClickListener {
            audioMoreClickListener(audioPageData)
        }
    }
}
