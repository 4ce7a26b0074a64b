/*
 * Holds a year, an exceptionDate string and an integer dateFlag.
 */
package com.dortemex.squirrelsleep.home.model

data class SpecialDateListItem(
    val year: Int,
    val exceptionDate: String,
    val dateFlag: Int,
)
