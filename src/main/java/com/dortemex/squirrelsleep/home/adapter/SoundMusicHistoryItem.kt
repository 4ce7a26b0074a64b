/*
 * Shows one played audio as a row in the history list. It draws the audio's cover, title and
 * duration, and sends taps to the callbacks the item was built with. A tap on the row gives the
 * audio to the play callback and then calls changeSelectedState with this item. The delete button
 * gives back the whole item, not just its audio.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.graphics.Color
import android.view.View
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.formatSeconds
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.ItemHistorySoundMusicBinding
import com.dortemex.squirrelsleep.home.model.AudioConfig

/**
 * 历史记录的子item
 */
data class SoundMusicHistoryItem(
    val data: AudioConfig,
    val ivPlayClick: (audio: AudioConfig) -> Unit = {},
    val deleteHistoryClick: (item: SoundMusicHistoryItem) -> Unit = {}
) : HistoryItem(false) {

    // Every instance returns 1, so all history audio rows use one view type.
    override fun getItemType(): Int {
        return 1
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, view: View) {
        super.onBind(holder, view)
        ItemHistorySoundMusicBinding.bind(view!!).apply {
            root.loadViewImage(data.coverUrl)
                .apply(
                    RequestOptions.bitmapTransform(RoundedCorners(10.dp))
                )
                .into(ivFavorite)
            // The title colour follows selected: the given accent colour when selected, white
            // otherwise.
            tvFavoriteTitle.setTextColor(if (selected) Color.parseColor("#4A70F5") else Color.WHITE)
            tvFavoriteTitle.text = data.title
            tvFavoriteTime.text = formatSeconds(data.duration)
            clickHot.setDelayClickListener {
                //播放音频
                ivPlayClick(data)
                // This runs after the play callback, so that callback sees the selection as it was
                // before this tap.
                changeSelectedState(this@SoundMusicHistoryItem)
            }
            ivDeleteHistory.setDelayClickListener {
                // The item itself goes to the callback, so the caller can find this exact entry in
                // its list.
                deleteHistoryClick(this@SoundMusicHistoryItem)
            }
        }
    }
}
