/*
 * Renders one favorited sound collection as a recycler row of view type 0. onBind fills up to four
 * sound icons, the collection name and a list of sound titles, then wires two click areas to the
 * constructor callbacks. Tapping the row runs ivPlayClick and then passes this item to
 * onChangeSelectedChange; the cancel icon runs only cancelFavoriteClick.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.graphics.Color
import android.view.View
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.ItemFavoriteSoundEffectBinding
import com.dortemex.squirrelsleep.home.model.GetCollectionSoundResponse

data class SoundEffectItem(
    val data: GetCollectionSoundResponse,
    val ivPlayClick: (GetCollectionSoundResponse) -> Unit = {},
    val cancelFavoriteClick: (GetCollectionSoundResponse) -> Unit = {},
) : FavoriteItem(false) {

    override fun getItemType(): Int {
        return 0
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, view: View) {
        super.onBind(holder, view)

        val binding = ItemFavoriteSoundEffectBinding.bind(view!!)

        // Show the icons of up to four sounds
        listOf(binding.ivFavorite1, binding.ivFavorite2, binding.ivFavorite3, binding.ivFavorite4)
            .forEach { it.visibility = View.GONE }
        // The views are reused, so all four are reset to GONE before this step. zip stops at the
        // shorter side, so a collection with two sounds shows only ivFavorite1 and ivFavorite2.
        data.soundList.take(4).zip(
            arrayOf(
                binding.ivFavorite1,
                binding.ivFavorite2,
                binding.ivFavorite3,
                binding.ivFavorite4
            )
        ).forEach {
            val bean = it.first
            val iv = it.second
            iv.visibility = View.VISIBLE
            binding.root.loadViewImage(bean.iconUrl).into(iv)
        }

        binding.apply {
            // The title colour is set only here, so a change of isSelected shows only after the
            // next onBind.
            tvFavoriteTitle.setTextColor(if (isSelected) Color.parseColor("#4A70F5") else Color.WHITE)
            tvFavoriteTitle.text = data.collectionSoundName
            // joinToString with no arguments separates with ", ", so sounds titled "Rain" and
            // "Wind" give "Rain, Wind".
            tvFavoriteDesc.text = data.soundList.joinToString {
                it.title
            }

            clickHot.setDelayClickListener {
                ivPlayClick(data)
                onChangeSelectedChange(this@SoundEffectItem)
            }

            ivCancelFavorite.setDelayClickListener {
                cancelFavoriteClick(data)
            }
        }
    }
}
