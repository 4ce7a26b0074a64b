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
import com.dortemex.squirrelsleep.home.databinding.ItemRingtoneSelectBinding
import com.dortemex.squirrelsleep.home.model.RingSelectItemBean

data class RingtoneSelectItem(
    val data: RingSelectItemBean,
    val onClickListener: (RingSelectItemBean) -> Unit,
    val onPlayOrPauseClickLis: (RingSelectItemBean, Boolean) -> Unit
) : MultiTypeItem() {
    var playing = false
    /**
     * -1 means no progress yet. Binding draws anything at or below 0 as an empty bar.
     */
    var progress: Long = -1
    var selected = false
    override fun getItemType() = 0

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        val vb = ItemRingtoneSelectBinding.bind(itemView)
        vb.root.loadViewImage(data.coverUrl)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(10.dp)))
            .into(vb.ivCover)
        vb.pbPosition.isEnabled = false
        // Progress must use the same unit as duration, because duration is the bar maximum.
        vb.pbPosition.max = data.duration
        vb.tvTitle.text = data.title
        vb.tvDuration.text = data.duration.formatSeconds()
        vb.ivCheck.isSelected = selected
        vb.tvTitle.isSelected = selected
        vb.ivPlayPause.isSelected = playing
        vb.pbPosition.progress = if (progress > 0) progress.toInt() else 0
        vb.ivPlayPause.setDelayClickListener {
            // Passes the opposite of the state drawn at click time, so true requests play and
            // false requests pause.
            onPlayOrPauseClickLis.invoke(data, !vb.ivPlayPause.isSelected)
        }

        vb.root.setDelayClickListener {
            onClickListener.invoke(data)
        }
    }
}
