/*
 * Banner adapter whose pages are plain ImageViews that fill the parent with center-crop scaling,
 * each wrapped in a BannerImageHolder; binding the image data is left to subclasses.
 */
package com.dortemex.squirrelsleep.base.banner.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.dortemex.squirrelsleep.base.banner.holder.BannerImageHolder

abstract class BannerImageAdapter<T>(mData: List<T>) : BannerAdapter<T, BannerImageHolder>(mData) {

    /**
     * A new ImageView is built in code for each holder, so no layout file is inflated.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerImageHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerImageHolder(imageView)
    }
}
