/*
 * Declares one callback that shows a loading indicator with a message.
 */
package com.dortemex.squirrelsleep.base

interface ILoadingComponent {
    fun showLoading(msg: String)
}
