/*
 * One shared record: a click on another view overwrites it, because only one hash is kept.
 */
package com.dortemex.squirrelsleep.core.ext

/**
 * The last click that setDelayClickListener and performMultipleClick saw, shared by all views:
 * the clicked view's hashCode, when it came and how many quick clicks it has had in a row.
 */
object ClickDelayInfo {
    var viewHash: Int = 0
    var lastClickTime: Long = 0L
    var clickCount: Int = 0
}
