/*
 * Data class carrying one string field, rechargeDialogTitle, with no defaults.
 */
package com.dortemex.squirrelsleep.home.model

data class ExtDto(
    val rechargeDialogTitle: String
)
