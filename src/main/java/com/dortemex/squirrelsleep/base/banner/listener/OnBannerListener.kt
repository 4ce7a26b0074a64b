/*
 * A fun interface, so a Kotlin lambda can implement it.
 */
package com.dortemex.squirrelsleep.base.banner.listener

/**
 * Told of a tap on a banner page: its data and real position.
 */
fun interface OnBannerListener<T> {
    fun onBannerClick(data: T, position: Int)
}
