/*
 * Renders one favorited audio group as a recycler row of view type 2, showing its cover with
 * rounded corners, its name and its description. A tap anywhere on the row runs rootClick, and a
 * tap on the cancel icon runs cancelFavoriteClick, each with the bound response.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.graphics.Color
import android.view.View
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.ItemFavoriteSoundListBinding
import com.dortemex.squirrelsleep.home.model.GetCollectionAudioGroupResponse

data class SoundListItem(
    val data: GetCollectionAudioGroupResponse,
    val rootClick: (GetCollectionAudioGroupResponse) -> Unit = {},
    val cancelFavoriteClick: (GetCollectionAudioGroupResponse) -> Unit = {}
) : FavoriteItem(false) {

    override fun getItemType(): Int {
        return 2
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, view: View) {
        super.onBind(holder, view)

        val binding = ItemFavoriteSoundListBinding.bind(view!!)

        binding.apply {
            // The cover is cropped to a 10.dp corner radius by a bitmap transform, which is
            // applied before the image loads into ivFavorite.
            root.loadViewImage(data.groupCoverUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(10.dp)))
                .into(ivFavorite)

            // Selected rows get a blue title and others a white one; the colour updates only when
            // onBind runs again.
            tvFavoriteTitle.setTextColor(if (isSelected) Color.parseColor("#4A70F5") else Color.WHITE)
            tvFavoriteTitle.text = data.groupName
            tvFavoriteDesc.text = data.groupDesc

            ivCancelFavorite.setDelayClickListener {
                cancelFavoriteClick(data)
            }

            // Unlike SoundEffectItem, tapping the row here only invokes rootClick and does not
            // call onChangeSelectedChange.
            root.setDelayClickListener {
                rootClick(data)
            }
        }
    }
}
