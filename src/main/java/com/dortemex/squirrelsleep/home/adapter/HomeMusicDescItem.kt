/*
 * Binds one AudioPageData entry to a recycler row. It loads the cover image with 12dp rounded
 * corners into view p7 and sends clicks on the whole row to the supplied callback. It fills view
 * Vj with the tag, and views zh and nh with the group name and description. Vj is shown only when
 * showTag has text. Its text colour and background tint both come from the tag string.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.model.getTagTextBgColor
import com.dortemex.squirrelsleep.home.model.getTagTextColor

data class HomeMusicDescItem(
    val audioPageData: AudioPageData,
    val audioItemClickListener: (audio: AudioPageData) -> Unit = {},
) : MultiTypeItem() {
    // View type 0 matches the type the adapters in this package register with addItemType.
    override fun getItemType(): Int = 0

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        itemView.loadViewImage(audioPageData.coverUrl)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(12.dp)))
            .into(holder?.getView<View>(R.id.p7) as ImageView)
        itemView.setDelayClickListener {
            audioItemClickListener.invoke(audioPageData)
        }
        holder?.setVisible(R.id.Vj, !audioPageData.showTag.isNullOrEmpty())
        // A null tag passes null text, but the line above has already hidden the view.
        holder?.setText(R.id.Vj, audioPageData.showTag?.uppercase())
        holder?.getView<View>(R.id.Vj)?.also {
            val textView = it as? TextView
            // A null tag becomes an empty string so the colour helpers get a value. The safe cast
            // means a view that is not a TextView skips the text colour but still gets its tint.
            textView?.setTextColor(getTagTextColor(audioPageData.showTag ?: ""))
            it.backgroundTintList =
                ColorStateList.valueOf(getTagTextBgColor(audioPageData.showTag ?: ""))
        }
        holder?.setText(R.id.zh, audioPageData.groupName)
        holder?.setText(R.id.nh, audioPageData.groupDesc)
    }
}
