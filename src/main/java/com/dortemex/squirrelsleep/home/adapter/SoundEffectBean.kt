/*
 * Binds one selectable sound effect tile in a multi-type recycler list. onBind loads the icon
 * through Glide, styles the tile by whether showTag mentions vip, copies isSelected onto the item
 * view and sets the title. A tap reports the opposite of the current selected state to
 * onclickListener and leaves isSelected as it is, so the caller must update the bean and rebind.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.dortemex.squirrelsleep.core.ext.getColorRes
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.model.AudioConfig

data class SoundEffectBean(
    val audioConfig: AudioConfig,
    var isSelected: Boolean,
    val onclickListener: (item: AudioConfig, isSelect: Boolean) -> Unit = { _, _ -> }
) : MultiTypeItem() {
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        val iconView = holder?.getView<View>(R.id.V7) as ImageView
        itemView.loadViewImage(audioConfig.iconUrl)
            .placeholder(ColorDrawable(Color.TRANSPARENT))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(object : CustomViewTarget<ImageView, Drawable>(iconView) {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    view.setImageDrawable(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                    view.setImageDrawable(placeholder)
                }
            })
        // The match ignores case, so a showTag of "Vip" or "svip_new" also takes this branch.
        if (audioConfig.showTag.isNotEmpty() && audioConfig.showTag.contains("vip", true)) {
            holder?.setVisible(R.id.Vj, true)
            holder?.setText(R.id.Vj, "VIP")
            val imageView = holder?.getView<View>(R.id.V7) as? ImageView
            // ColorStateList uses the first entry whose states match, so state_selected must come
            // before the empty entry, which matches every state.
            imageView?.imageTintList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected), // 选中状态
                    intArrayOf() // 默认状态
                ),
                intArrayOf(
                    getColorRes(R.color.mh), // 选中状态颜色
                    getColorRes(R.color.nh)  // 默认状态颜色
                )
            )
            imageView?.backgroundTintList =
                ColorStateList.valueOf(getColorRes(R.color.kh)) // 默认背景颜色
        } else {
            holder?.setVisible(R.id.Vj, false)
            val imageView = holder?.getView<View>(R.id.V7) as? ImageView
            imageView?.imageTintList =
                ColorStateList.valueOf(getColorRes(R.color.lh)) // 默认
            imageView?.backgroundTintList =
                ColorStateList.valueOf(getColorRes(R.color.jh)) // 默认
        }
        // The item view passes its selected state down to its children, which switches the icon
        // between the two tints set above.
        itemView.isSelected = isSelected
        itemView.setDelayClickListener(false) {
            // The new state comes from the view, not from isSelected, which this handler never
            // changes.
            val newState = !itemView.isSelected
            onclickListener(audioConfig, newState)
        }
        holder?.setText(R.id.nj, audioConfig.title)
    }

    override fun getItemType(): Int = 0
}
