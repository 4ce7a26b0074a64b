/*
 * A singleton () -> Unit whose invoke has an empty body.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

/**
 * 空回调
 */
internal object NoOpCallback3 : () -> Unit {
    override fun invoke() {
    }
}
