/*
 * Glide target that puts a loaded drawable into the dialog's large image view; on clear it does
 * nothing, so the last image stays shown.
 */
package com.dortemex.squirrelsleep.home.ui.home

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding

class PlaylistDescImageTarget(private val binding: DialogFragmentPlaylistDescBinding) :
        CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        binding.imgMusicBig.setImageDrawable(resource)
    }
    
    override fun onLoadCleared(placeholder: Drawable?) {}
}
