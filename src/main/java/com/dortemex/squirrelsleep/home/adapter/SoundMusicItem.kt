/*
 * Shows one favorited audio as a row in the favorites list. It draws the cover with 10dp rounded
 * corners, the title and the formatted duration. A tap on the row sends the response to the play
 * callback and then calls onChangeSelectedChange with this item. The cancel button sends only the
 * response, not the item.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.formatSeconds
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.ItemFavoriteSoundMusicBinding
import com.dortemex.squirrelsleep.home.model.GetCollectionResponse

/**
 * 收藏页的子item
 */
data class SoundMusicItem(
    val data: GetCollectionResponse,
    val ivPlayClick: (response: GetCollectionResponse) -> Unit = {},
    val cancelFavoriteClick: (response: GetCollectionResponse) -> Unit = {}
) : FavoriteItem(false) {

    // Every instance returns 1, so all favorite audio rows use one view type.
    override fun getItemType(): Int {
        return 1
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, view: View) {
        super.onBind(holder, view)
        // Binding attaches to the row view the holder already has; it does not inflate a new one.
        ItemFavoriteSoundMusicBinding.bind(view!!).apply {
            root.loadViewImage(data.coverUrl)
                .apply(
                    RequestOptions.bitmapTransform(RoundedCorners(10.dp))
                )
                .into(ivFavorite)
            // Unlike the history row, the title colour is never set here.
            tvFavoriteTitle.text = data.title
            tvFavoriteTime.text = formatSeconds(data.duration)
            clickHot.setDelayClickListener {
                //播放音频
                ivPlayClick(data)
                // The selection call comes after play starts.
                onChangeSelectedChange(this@SoundMusicItem)
            }
            ivCancelFavorite.setDelayClickListener {
                // The callback gets the response, not this item, so the caller has to find the row
                // itself.
                cancelFavoriteClick(data)
            }
        }
    }
}
