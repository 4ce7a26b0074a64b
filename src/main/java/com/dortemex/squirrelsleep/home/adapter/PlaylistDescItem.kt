/*
 * Describes one playlist track row and binds it: a cover with rounded corners, a title highlighted
 * while isSelected is set, the formatted duration, a favorite icon, and an optional uppercased tag
 * colored by the tag helpers. Clicks on the row or on the icon are passed out with the track's
 * AudioConfig through the callbacks. The item never changes its own flags. PlayListDescAdapter
 * sets isSelected and isFavorite and then rebinds the row.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.content.res.ColorStateList
import android.view.View
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.formatSeconds
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.ItemPlaylistDescBinding
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.getTagTextBgColor
import com.dortemex.squirrelsleep.home.model.getTagTextColor

/**
 * isSelected is declared in the body, so unlike isFavorite it is left out of the generated equals,
 * hashCode and copy.
 */
data class PlaylistDescItem(
    val audioConfig: AudioConfig,
    var isFavorite: Boolean,
    val onRootClickListener: (AudioConfig) -> Unit = {},
    val onFavoriteClickListener : (AudioConfig, Boolean, View) -> Unit = { _, _, _ ->}
) : MultiTypeItem() {

    /**
     * 是否为选中项，选中时名称高亮
     */
    var isSelected: Boolean = false

    override fun getItemType(): Int = 0

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        itemView.let {
            val view = ItemPlaylistDescBinding.bind(it)
            view.root.loadViewImage(audioConfig.coverUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(10.dp)))
                .into(view.ivPlaylist)
            view.tvName.setText(audioConfig.title)
            view.tvName.isSelected = isSelected
            view.tvTime.setText(formatSeconds(audioConfig.duration))
            view.ivFavorite.isSelected = isFavorite
            view.root.setDelayClickListener {
                onRootClickListener.invoke(audioConfig)
            }
            view.tvTag.apply {
                text = audioConfig.showTag.uppercase()
                // An empty showTag hides the tag view, but its text and colors are still set.
                visibility = if (audioConfig.showTag.isNotEmpty()) View.VISIBLE else View.GONE
                setTextColor(getTagTextColor(audioConfig.showTag))
                backgroundTintList = ColorStateList.valueOf(getTagTextBgColor(audioConfig.showTag))
            }

            view.ivFavorite.setDelayClickListener {
                // The callback gets the requested new state, so an icon shown as favorite yields
                // false. The icon is not toggled here. The caller has to update isFavorite, for
                // example through updateFavoriteStatus, which rebinds the row.
                val currentFavoriteStatus = !view.ivFavorite.isSelected
                onFavoriteClickListener.invoke(audioConfig, currentFavoriteStatus, view.ivFavorite)
            }
        }
    }
}
