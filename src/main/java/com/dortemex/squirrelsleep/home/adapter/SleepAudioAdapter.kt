/*
 * Adapter for recorded audio items, all of view type 0, that tracks which file is playing and how
 * far playback has got. setPlayingFile clears the playing state and progress of every other item
 * and marks the matching file. updateProgress stores a new position and sends it as a Bundle
 * payload. onBindViewHolder handles that payload by moving only the wave view's progress and
 * hiding the new-item marker, instead of rebinding the row.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.ui.view.AudioWaveTextureView
import java.io.File

class SleepAudioAdapter : MultiTypeAdapter<SleepAudioItem>(emptyList()) {
    init {
        addItemType(0, R.layout.p2)
    }

    /**
     *
     * 更新音频数据
     */
    fun updateProgress(path: String?, progress: Long) {
        // A null path is ignored; items are matched by exact filePath string equality.
        if (path == null) return
        //找到position
        val position = mDataList.indexOfFirst { it.filePath == path }
        //更新数据
        if (position != -1) {
            mDataList[position].progress = progress
            mDataList[position].isNewItem = false
            // The progress travels as a payload, so only the changed row gets a partial update
            // rather than a full rebind.
            val bundle = Bundle().apply {
                putLong("POSITION", progress)
            }
            notifyItemChanged(position, bundle)
        }
    }

    fun setPlayingFile(isPlaying:Boolean,file: File?) {
        // A null file means playback stopped: every item is cleared and the whole list is redrawn.
        if (file == null) {
            //取消播放
            mDataList.onEach {
                it.playing = false
                it.progress = 0L
            }
            notifyDataSetChanged()
            return
        } else {
            mDataList.onEachIndexed { index, _ ->
                if(mDataList[index].filePath != file.absolutePath && (mDataList[index].playing || mDataList[index].progress != 0L)) {
                    mDataList[index].playing = false
                    mDataList[index].progress = 0L
                    notifyItemChanged(index)
                }
            }
        }
        //找到position
        if(!file.exists()) {
            return
        }
        val position = mDataList.indexOfFirst { it.filePath == file.absolutePath }
        //更新数据
        if(position != -1) {
            mDataList[position].playing = isPlaying
            notifyItemChanged(position)
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<SleepAudioItem>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if(payloads.isNotEmpty()) {
            val firstPayload = payloads.first()
            val bundle = firstPayload as? Bundle
            bundle?.let {
                // A missing key yields -1 and fails the check, as does 0, so in both cases the
                // wave and the new-item marker stay untouched.
                val position = it.getLong("POSITION", -1L)
                if(position > 0) {
                    (holder.getView<View>(R.id.audioWave) as? AudioWaveTextureView).let { view ->
                        view?.progress = position
                    }
                    holder.getView<View>(R.id.vNewItem)?.isVisible = false
                }
            }
            // Any non-empty payload list returns here, skipping the full bind even when it holds
            // no Bundle.
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.setPadding(8.dp, 9.dp, 8.dp, 5.dp)
        // Adds AudioItemDecoration only when the RecyclerView has no decoration yet, so repeated
        // attachments do not stack copies.
        if (recyclerView.itemDecorationCount < 1) {
            recyclerView.addItemDecoration(
                AudioItemDecoration()
            )
        }
    }
}
