/*
 * Binds one recorded sleep-audio entry into a list row: its start and end times, its duration in
 * seconds, a waveform image with playback progress, and play, favorite, share and delete buttons.
 * Playback state lives on the item as mutable fields that the owner updates before the row is
 * bound again. The buttons never change their own look: each reports the requested state or the
 * file path through a callback, and the four callbacks default to doing nothing.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.ItemSleepAudioBinding
import java.io.File

data class SleepAudioItem(
    val startTime: String,
    val endTime: String,
    val duration: Long,
    val filePath: String,
    val filePngPath: String?,
    var isNewItem: Boolean,
    val isCollected: Boolean,
    val onPlayBtnClick: (String, Boolean) -> Unit = {_, _ ->},
    val onCollectionBtnClick: (Boolean) -> Unit = {},
    val onShareBtnClick: (String) -> Unit = {},
    val onDeleteBtnClick: (String) -> Unit = {}
) : MultiTypeItem() {

    // Declared in the body, so Kotlin leaves progress and playing out of the data class equals,
    // hashCode and copy, and a copy() starts them at 0 and false.
    var progress: Long = 0
    var playing: Boolean = false

    override fun getItemType() = 0

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        with(ItemSleepAudioBinding.bind(itemView!!)) {

            tvStartTime.text = startTime
            tvEndTime.text = endTime
            // duration is in milliseconds, rounded to whole seconds
            tvDuration.text = "${(duration + 500) / 1000}秒"

            // The waveform loads only when a PNG path is given and the file exists; otherwise it
            // is reset, so a reused row view shows no waveform from an earlier item.
            if (filePngPath != null && File(filePngPath).exists()) {
                audioWave.loadBitmap(File(filePngPath), duration)
            } else {
                audioWave.reset()
            }
            // Progress is set on every bind, after the waveform has loaded or been reset.
            audioWave.progress = progress
            ivPlayPause.apply {
                isSelected = playing
                if (playing) {
                    setImageResource(R.drawable.n5)
                } else {
                    setImageResource(R.drawable.p5)
                }
                setDelayClickListener {
                    // Sends the opposite of the current selected state, so a playing row (selected
                    // true) asks for false, meaning stop; the icon changes only after the owner
                    // updates playing and binds the row again.
                    val newStatusOn = !ivPlayPause.isSelected
                    onPlayBtnClick.invoke(filePath, newStatusOn)
                }
            }

            // isNewItem is a var, so the owner can clear it and bind again to hide the marker.
            vNewItem.visibility = if (isNewItem) View.VISIBLE else View.GONE

            ivCancelFavorite.isSelected = isCollected
            ivCancelFavorite.setImageResource(if (isCollected) R.drawable.z6 else R.drawable.K5)
            ivCancelFavorite.setDelayClickListener {
                // Same inversion as the play button: a collected row sends false to ask to remove
                // it.
                val newStatusOn = !ivCancelFavorite.isSelected
                onCollectionBtnClick.invoke(newStatusOn)
            }

            ivShare.setDelayClickListener {
                onShareBtnClick.invoke(filePath)
            }

            ivDelete.setDelayClickListener {
                onDeleteBtnClick.invoke(filePath)
            }
        }
    }
}
