/*
 * Displays a vertical list of ringtone rows and keeps each row's selected, playing and progress
 * flags in step with a local audio file path. The three setters pair a row with the file by
 * comparing the file name to the text of the row's audioUrl after "mp3/" and before "?". They
 * clear and refresh each row that does not match, and update the matching row only when the file
 * exists on disk. A null path resets every row and refreshes the whole list.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R
import java.io.File

/**
 * Only view type 0 is registered, and RingtoneSelectItem.getItemType returns 0, so every row
 * inflates this layout.
 */
class RingtoneSelectAdapter : MultiTypeAdapter<RingtoneSelectItem>(emptyList()) {
    init {
        addItemType(0, R.layout.item_ringtone_select)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.setPadding(
            14.dp,
            7.dp,
            14.dp,
            7.dp
        )
        // Skipping setup when a decoration is already present keeps repeated attaches from
        // stacking offsets; any earlier decoration also skips setting the layout manager.
        if (recyclerView.itemDecorationCount <= 0) {
            recyclerView.layoutManager =
                LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // With 7dp top and bottom per row and 7dp list padding, adjacent rows sit 7+7
                    // = 14dp apart and the outer rows sit 14dp from the list edge.
                    outRect.top = 7.dp
                    outRect.bottom = 7.dp
                }
            })
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<RingtoneSelectItem>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
    }


    /**
     * Marks the row whose file matches path as playing or stopped and stops all others.
     */
    fun setPlayingState(path: String?, playing: Boolean) {
        if (path == null) {
            mDataList.forEach {
                it.playing = false
            }
            notifyDataSetChanged()
            return
        }
        val file = File(path)
        // The local file name is the part of the audio URL between "mp3/" and "?"
        mDataList.filter {
            // If the URL has no match, the !! throws, getOrNull gives null, and null never equals
            // a file name, so such rows always count as non-matching. For example,
            // ".../mp3/a.mp3?t=1" yields "a.mp3", which matches path "/x/a.mp3". The greedy group
            // runs to the last "?".
            kotlin.runCatching {
                Regex("(?<=mp3/)(.*)(?=\\?)")
                    .find(it.data.audioUrl)!!.value
            }.getOrNull() != file.name
        }.forEach {
            if (it.playing) {
                it.playing = false
                val position = mDataList.indexOf(it)
                if (position != -1) {
                    notifyItemChanged(position, Bundle())
                }
            }
        }
        // Non-matching rows are already cleared here, so a missing file leaves the matching row's
        // previous flag unchanged.
        if (!file.exists())
            return
        val position = mDataList.indexOfFirst {
            kotlin.runCatching {
                Regex("(?<=mp3/)(.*)(?=\\?)")
                    .find(it.data.audioUrl)!!.value
            }.getOrNull() == file.name
        }
        if (position != -1) {
            mDataList[position].playing = playing
            notifyItemChanged(position, Bundle())
        }
    }


    /**
     * Keeps at most one row selected: rows that do not match are deselected, then the matching row
     * is selected if its file exists.
     */
    fun setSelectedPath(path: String?) {
        if (path == null) {
            mDataList.forEach {
                it.selected = false
            }
            notifyDataSetChanged()
            return
        }
        val file = File(path)
        // The local file name is the part of the audio URL between "mp3/" and "?"
        mDataList.filter {
            kotlin.runCatching {
                Regex("(?<=mp3/)(.*)(?=\\?)")
                    .find(it.data.audioUrl)!!.value
            }.getOrNull() != file.name
        }.forEach {
            if (it.selected) {
                it.selected = false
                val position = mDataList.indexOf(it)
                if (position != -1) {
                    notifyItemChanged(position, Bundle())
                }
            }
        }
        if (!file.exists())
            return
        val position = mDataList.indexOfFirst {
            kotlin.runCatching {
                Regex("(?<=mp3/)(.*)(?=\\?)")
                    .find(it.data.audioUrl)!!.value
            }.getOrNull() == file.name
        }
        if (position != -1) {
            mDataList[position].selected = true
            notifyItemChanged(position, Bundle())
        }
    }

    /**
     * Moves the progress bar of the matching row and marks that row playing; other rows lose both
     * their playing flag and their progress.
     */
    fun setPlayingProgress(path: String?, position: Long) {
        if (path == null) {
            mDataList.forEach {
                it.playing = false
                it.progress = 0
            }
            notifyDataSetChanged()
            return
        }
        val file = File(path)
        // The local file name is the part of the audio URL between "mp3/" and "?"
        mDataList.filter {
            kotlin.runCatching {
                Regex("(?<=mp3/)(.*)(?=\\?)")
                    .find(it.data.audioUrl)!!.value
            }.getOrNull() != file.name
        }.forEach {
            // Progress starts at -1, so rows that were never played fail this check and are not
            // redrawn.
            if (it.playing || it.progress > 0) {
                it.playing = false
                it.progress = 0
                val position = mDataList.indexOf(it)
                if (position != -1) {
                    notifyItemChanged(position, Bundle())
                }
            }
        }
        if (!file.exists())
            return
        val index = mDataList.indexOfFirst {
            kotlin.runCatching {
                Regex("(?<=mp3/)(.*)(?=\\?)")
                    .find(it.data.audioUrl)!!.value
            }.getOrNull() == file.name
        }
        if (index != -1) {
            mDataList[index].progress = position
            mDataList[index].playing = true
            notifyItemChanged(index, Bundle())
        }
    }
}
