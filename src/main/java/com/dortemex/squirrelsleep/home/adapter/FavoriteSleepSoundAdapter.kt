/*
 * Lists favorite sleep sounds and mirrors the player's state into them. setCurrentFile records the
 * path and playing flag and passes a File to updatePlaybackState, which resets other rows and
 * marks the row whose filePath equals the file's absolute path. setSoundPosition forwards to
 * updatePosition, which stores the position on the matching row and sends a Bundle payload, so
 * onBindViewHolder moves only the wave view's progress instead of rebinding the whole row.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.os.Bundle
import android.view.View
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.ui.view.AudioWaveTextureView
import java.io.File

class FavoriteSleepSoundAdapter : MultiTypeAdapter<SleepSoundFavoriteItem>(emptyList()) {

    init {
        addItemType(0, R.layout.x2)
    }

    /**
     * 播放文件相关
     */
    private var playing = false
    private var file: String? = null
        private set

    fun setSoundPosition(path: String?, position: Long) {
        updatePosition(path, position)
    }

    fun setCurrentFile(path: String?, isPlaying: Boolean) {
        this.playing = isPlaying
        this.file = path
        applyPlaybackState(isPlaying, path)
    }

    private fun applyPlaybackState(isPlaying: Boolean, path: String?) {
        updatePlaybackState(isPlaying, path?.let { File(it) })
    }

    fun updatePlaybackState(isPlaying: Boolean, file: File?) {
        // 如果传入 null，重置所有状态
        if (file == null) {
            // A null file means nothing is playing, so every row is reset and the whole list is
            // redrawn.
            mDataList.forEach {
                it.isPlaying = false
                it.playPosition = 0L
            }
            notifyDataSetChanged()
            return
        }

        // 先重置之前播放的项
        if (isPlaying) {
            // Only rows that are playing or hold a nonzero position are reset, so unchanged rows
            // are not redrawn.
            mDataList.forEachIndexed { index, item ->
                if (item.filePath != file.absolutePath &&
                    (item.isPlaying || item.playPosition != 0L)
                ) {
                    item.isPlaying = false
                    item.playPosition = 0L
                    notifyItemChanged(index)
                }
            }
        }


        // 再更新当前需要播放的项
        if (file.exists() && isPlaying) {
            val index = mDataList.indexOfFirst { it.filePath == file.absolutePath }
            if (index != -1) {
                mDataList[index].isPlaying = isPlaying
                notifyItemChanged(index)
            }
        } else {
            if (file.exists() && !isPlaying) {
                val index = mDataList.indexOfFirst { it.filePath == file.absolutePath }
                if (index != -1) {
                    mDataList[index].isPlaying = false
                    notifyItemChanged(index)
                }
            }
        }

    }

    fun updatePosition(
        path: String?,
        position: Long,
    ) {
        // The path is compared exactly as given, whereas updatePlaybackState compares against an
        // absolute path.
        path ?: return
        // 查找目标项的索引
        val index = mDataList.indexOfFirst { it.filePath == path }
        // 如果找到则更新位置并通知更新
        if (index != -1) {
            val item = mDataList[index]
            item.playPosition = position
            // 仅通过有效载荷更新位置字段
            val payload = Bundle().apply {
                putLong("POSITION", position)
            }
            // A non-null payload routes the redraw to the three-argument onBindViewHolder with a
            // non-empty payloads list.
            notifyItemChanged(index, payload)
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<SleepSoundFavoriteItem>,
        position: Int,
        payloads: List<Any>,
    ) {
        if (payloads.isNotEmpty()) {
            // Only the first payload is read, even if several are queued for the row.
            val payload = payloads.first()
            // 处理位置更新有效载荷
            if (payload is Bundle) {
                val newPosition = payload.getLong("POSITION", -1L)
                // A missing key (-1) or a position of 0 is skipped, so sending 0 here leaves the
                // wave's progress unchanged.
                if (newPosition > 0) {
                    val audioWaveTextureView =
                        holder.getView<View>(R.id.audioWave) as? AudioWaveTextureView
                    audioWaveTextureView?.progress = newPosition
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }
}
