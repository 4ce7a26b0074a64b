/*
 * One row of the sound mix list: it binds an AudioConfig's icon, title, delete button and volume
 * seek bar. Deletion and volume changes are reported through the two callbacks the item was built
 * with. The row's view type 0 must match the type AudioEffectMixAdapter registers.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.SeekBar
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.ItemAudioEffectMixBinding
import com.dortemex.squirrelsleep.home.model.AudioConfig

data class AudioEffectMixItem(
    val audioConfig: AudioConfig,
    val mixDeleteListener: (AudioConfig) -> Unit,
    val volumeDeleteListener: (AudioConfig, progress: Int) -> Unit
) : MultiTypeItem() {

    override fun getItemType(): Int {
        return 0
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        // The icon is requested through the root view but delivered to ivTitle by a CustomTarget.
        // A failed load shows a transparent drawable, and a cleared request puts the placeholder
        // into ivTitle, so a recycled row does not keep the old icon.
        ItemAudioEffectMixBinding.bind(itemView).run {
            root.loadViewImage(audioConfig.iconUrl)
                .error(ColorDrawable(Color.TRANSPARENT))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        ivTitle.setImageDrawable(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        ivTitle.setImageDrawable(placeholder)
                    }

                })
            tvTitle.text = audioConfig.title
            ivDelete.setDelayClickListener {
                mixDeleteListener.invoke(audioConfig)
            }
            // This runs before the new listener replaces the one from an earlier bind, so that old
            // listener receives this change with fromUser false.
            sbVolume.setProgress(audioConfig.soundVolume)
            sbVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only the user's changes, intermediate values of a drag included, are passed
                    // on: a recycled row's setProgress must not reach the sound it showed before.
                    if (fromUser) volumeDeleteListener.invoke(audioConfig, progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                // On release the final progress is reported again, so the callback can receive the
                // same value twice: once from the last onProgressChanged and once here.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.let {
                        volumeDeleteListener.invoke(audioConfig, it.progress)
                    }
                }

            })
        }
    }
}
