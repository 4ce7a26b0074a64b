/*
 * Pairs a Banner with a no-argument callback stored as its click listener.
 */
package com.dortemex.squirrelsleep.home.adapter

import com.dortemex.squirrelsleep.home.model.Banner

data class BannerItem(
    val banner: Banner,
    val onClickListener: () -> Unit
)
