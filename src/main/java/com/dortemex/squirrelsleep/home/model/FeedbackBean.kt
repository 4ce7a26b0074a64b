/*
 * Immutable holder for one feedback submission's type, text, contact details and images.
 */
package com.dortemex.squirrelsleep.home.model

data class FeedbackBean (
    val feedbackType: String,
    val content: String,
    val contactInfo: String,
    val images: String
)
