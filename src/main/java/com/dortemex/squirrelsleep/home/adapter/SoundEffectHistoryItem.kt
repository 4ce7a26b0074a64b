/*
 * Binds one play-history row in a multi-type recycler list. onBind shows up to four track icons
 * and the comma-separated track titles, colours the title by the inherited selected flag, and
 * connects the play and delete buttons to the callbacks.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.graphics.Color
import android.view.View
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.ItemHistorySoundEffectBinding
import com.dortemex.squirrelsleep.home.model.AudioEffectPlayHistory

data class SoundEffectHistoryItem(
    val data: AudioEffectPlayHistory,
    val ivPlayClick: (item: AudioEffectPlayHistory) -> Unit = {},
    val deleteHistoryClick: (item: SoundEffectHistoryItem) -> Unit = {},
) : HistoryItem(false) {
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, view: View) {
        super.onBind(holder, view)
        val binding = ItemHistorySoundEffectBinding.bind(view!!)
        // 所有 favoriteIcons 默认隐藏
        binding.run {
            val favoriteIcons =
                arrayOf(ivFavorite1, ivFavorite2, ivFavorite3, ivFavorite4)
            // Rows are recycled, so all icons are hidden first and stale icons from an earlier
            // binding disappear.
            favoriteIcons.forEach { it.visibility = View.GONE }
            val musicList = data.music
            // zip stops at the shorter list, so two tracks fill two icons and six tracks fill
            // four. Here data is each track.
            musicList.take(4).zip(favoriteIcons).forEach { (data, theView) ->
                theView.visibility = View.VISIBLE
                root.loadViewImage(data.iconUrl).into(theView)
            }
            tvFavoriteTitle.setTextColor(if (selected) Color.parseColor("#4A70F5") else Color.WHITE)
            tvFavoriteTitle.text = musicList.joinToString(transform = { it.title })
            // The play callback runs before changeSelectedState.
            clickHot.setDelayClickListener { ivPlayClick(data);changeSelectedState(this@SoundEffectHistoryItem) }
            ivDeleteHistory.setDelayClickListener { deleteHistoryClick(this@SoundEffectHistoryItem) }
        }
    }

    override fun getItemType(): Int = 0
}
