/*
 * A list row for one saved sleep recording: it shows the start and end times and the duration,
 * loads the waveform file through Glide into the wave view, and passes play, favorite and share
 * taps to callbacks given by the owner. The playback state lives in the mutable isPlaying field,
 * which onBind reads, so the owner must set it before the row is bound. Because isPlaying and
 * playPosition are declared in the class body, Kotlin leaves them out of equals, hashCode and
 * copy.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.dortemex.squirrelsleep.core.ext.loadViewImageAsFile
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.ItemSleepSoundBinding
import com.dortemex.squirrelsleep.home.ui.view.AudioWaveTextureView
import java.io.File

data class SleepSoundFavoriteItem(
    val startTime: String,
    val endTime: String,
    val duration: Long,
    val filePath: String,
    val wavePath: String,
    val isCollected: Boolean,
    val onPlayBtnClick: (filePath: String, isPlay: Boolean) -> Unit = { filePath, isPlay -> },
    val onCollectionBtnClick: (filePath: String, isCollected: Boolean) -> Unit = { filePath, isCollected -> },
    val onShareBtnClick: (filePath: String) -> Unit = { filePath -> }
) : MultiTypeItem() {

    override fun getItemType(): Int {
        return 0
    }

    @SuppressLint("SetTextI18n")
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, view: View) {
        super.onBind(holder, view)
        val vb = ItemSleepSoundBinding.bind(view!!)
        vb.tvStartTime.text = startTime
        vb.tvEndTime.text = endTime
        // Integer division truncates, so a duration of 65432 is shown as "65s".
        vb.tvDuration.text = "${duration / 1000}s"
        //加载波形文件后绘制音频波形
        val file = vb.root.loadViewImageAsFile(wavePath)
        // A CustomViewTarget ties the load to the wave view, so when the row is recycled Glide
        // clears the request and calls onResourceCleared.
        file.into(object : CustomViewTarget<AudioWaveTextureView, File>(vb.audioWave) {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                // The duration is passed along with the file so the wave view can relate the
                // waveform to the recording's length.
                vb.audioWave.loadBitmap(resource, duration)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
            }

            override fun onResourceCleared(placeholder: Drawable?) {
                // Clearing the wave stops a recycled row from showing the previous recording's
                // waveform.
                vb.audioWave.reset()
            }
        })

        if (isPlaying) {
            vb.ivPlayPause.setImageResource(R.drawable.n5)
        } else {
            vb.ivPlayPause.setImageResource(R.drawable.p5)
        }
        vb.ivPlayPause.isSelected = isPlaying
        vb.ivPlayPause.setDelayClickListener {
            // The requested state is the opposite of the selected flag, and the icon is not
            // changed here, so the new icon appears only after the owner updates isPlaying and
            // rebinds.
            val play = !vb.ivPlayPause.isSelected
            onPlayBtnClick(filePath, play)
        }
        vb.ivCancelFavorite.isSelected = isCollected
        vb.ivCancelFavorite.setImageResource(if (isCollected) R.drawable.z2 else R.drawable.K5)
        vb.ivCancelFavorite.setDelayClickListener {
            // The favorite icon and selected flag flip at once, but isCollected is not changed, so
            // binding this same item again shows the old state.
            val newCollected = !vb.ivCancelFavorite.isSelected
            vb.ivCancelFavorite.setImageResource(if (newCollected) R.drawable.z2 else R.drawable.K5)
            vb.ivCancelFavorite.isSelected = newCollected
            onCollectionBtnClick(filePath, newCollected)
        }
        vb.ivShare.setDelayClickListener {
            onShareBtnClick(filePath)
        }
    }
    //实际播放状态
    var isPlaying: Boolean = false
    //实际播放进度
    var playPosition:Long = 0L
}
