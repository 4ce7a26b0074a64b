/*
 * Binds one audio row: the title, a playing indicator, a tag label, a delete icon and a tap on the
 * row. MusicsAdapter changes isPlaying and then asks for a rebind, so onBind reads isPlaying on
 * every call to show or hide the playing layout and to start its animation. A tap on the row calls
 * onPlayingClick with the audio config, while the delete icon passes the whole bean to
 * onDeleteClick.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.content.res.ColorStateList
import android.graphics.drawable.Animatable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.getTagTextBgColor
import com.dortemex.squirrelsleep.home.model.getTagTextColor

data class MusicBean(
    val audioConfig: AudioConfig,
    var isPlaying: Boolean = false,
    var onDeleteClick: (MusicBean) -> Boolean,
    var onPlayingClick: (AudioConfig) -> Boolean,
) : MultiTypeItem() {

    /**
     * Type 0 matches the item_music layout that MusicsAdapter registers under the same number.
     */
    override fun getItemType(): Int {
        return 0
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, item: View) {
        super.onBind(holder, item)
        holder?.setText(R.id.tv_music_title, audioConfig.title)
        // Leave room for the tag label when one is shown
        val maxWidth = (266 - if (audioConfig.showTag.isNotEmpty()) 26 else 0).dp
        if (isPlaying) {
            holder?.getView<View>(R.id.iv_playing_anim)?.apply {
                if (this is ImageView) {
                    val drawable = this.drawable
                    // Only an Animatable drawable is started, so a plain image stays still.
                    if (drawable is Animatable) {
                        drawable.start()
                    }
                }
            }
        }
        (holder?.getView<View>(R.id.tv_music_title) as? TextView)?.maxWidth = maxWidth
        holder?.setText(R.id.tv_music_title, audioConfig.title)
        holder?.getView<View>(R.id.layout_playing)?.apply {
            this.visibility = if (isPlaying) View.VISIBLE else View.GONE
        }
        holder?.getView<View>(R.id.view_tag)?.apply {
            this.visibility = if (audioConfig.showTag.isNotEmpty()) View.VISIBLE else View.GONE
            (this as? TextView)?.setTextColor(getTagTextColor(audioConfig.showTag))
            this.backgroundTintList = ColorStateList.valueOf(getTagTextBgColor(audioConfig.showTag))
        }
        holder?.setText(R.id.tv_tag, audioConfig.showTag.uppercase())
        holder?.getView<View>(R.id.iv_delete)?.setDelayClickListener {
            // The Boolean that onDeleteClick returns is discarded here.
            onDeleteClick(this)
        }
        item?.setDelayClickListener {
            // A tap on the row that is already playing does nothing, so onPlayingClick fires only
            // to switch to a different audio.
            if (isPlaying) {
                return@setDelayClickListener
            }
            onPlayingClick(audioConfig)
        }
    }
}
