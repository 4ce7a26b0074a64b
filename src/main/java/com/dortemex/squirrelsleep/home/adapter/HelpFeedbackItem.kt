/*
 * Binds one help topic into a feedback row: the topic name is written into the row's text view,
 * and a click anywhere on the row passes the same HelpTopicBean to itemClickListener, which does
 * nothing unless the caller supplies one.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.model.HelpTopicBean

class HelpFeedbackItem(
    val topic: HelpTopicBean,
    val itemClickListener: (HelpTopicBean) -> Unit = {},
) : MultiTypeItem() {
    override fun getItemType(): Int = 0

    override fun <T : MultiTypeItem> onBind(
        holder: BaseViewHolder<T>?,
        itemView: View,
    ) {
        super.onBind(holder, itemView)
        holder?.setText(R.id.xg, topic.topicName)
        itemView.setDelayClickListener {
            itemClickListener(topic)
        }
    }
}
