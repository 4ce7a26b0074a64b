package com.dortemex.squirrelsleep.base.banner.holder

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * A banner page that is one image.
 */
class BannerImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
