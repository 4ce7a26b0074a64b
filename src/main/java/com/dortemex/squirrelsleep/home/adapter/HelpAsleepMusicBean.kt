/*
 * Binds one sleep-aid audio entry from an AudioPageData into a recycled row: it loads the cover
 * image, styles a tag label, fills in the group name and description, and passes the same
 * AudioPageData to the click callback. The views are looked up through the holder given to onBind,
 * so the layout registered for item type 0 must contain every id used here.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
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
import java.util.Locale

data class HelpAsleepMusicBean(
    val audioConfig: AudioPageData,
    val onClickListener: (AudioPageData) -> Unit = {},
) : MultiTypeItem() {
    override fun getItemType(): Int = 0
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        itemView.loadViewImage(audioConfig.coverUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(RequestOptions.bitmapTransform(RoundedCorners(12.dp)))
            .into(holder?.getView<ImageView>(R.id.iv_cover)!!)
        // A null or empty showTag hides the tag. The text is still set, upper-cased with
        // Locale.ROOT so the result does not depend on the device language.
        holder?.setVisible(R.id.tv_tag, audioConfig.showTag?.isNotEmpty() == true)
        holder?.setText(R.id.tv_tag, audioConfig.showTag?.uppercase(Locale.ROOT))
        // The text colour applies only when the view is a TextView, while the background tint is
        // set on any view type; a null tag becomes an empty string for both colour lookups.
        holder?.getView<View>(R.id.tv_tag)?.run {
            (this as? TextView)?.run {
                setTextColor(getTagTextColor(audioConfig.showTag ?: ""))
            }
            backgroundTintList =
                ColorStateList.valueOf(getTagTextBgColor(audioConfig.showTag ?: ""))
        }
        holder?.setText(R.id.tv_group_name, audioConfig.groupName)
        holder?.setText(R.id.tv_group_desc, audioConfig.groupDesc)
        itemView.setDelayClickListener {
            onClickListener(audioConfig)
        }
    }
}
