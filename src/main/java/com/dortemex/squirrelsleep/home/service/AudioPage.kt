/*
 * Endpoints take code, the lowercase path segment, not the constant's name.
 */
package com.dortemex.squirrelsleep.home.service

/**
 * The backend's audio pages, by the code the audio endpoints take in their path.
 */
enum class AudioPage(val code: String) {
    HOME_PAGE("home_page"),
    HELP_SLEEP("help_sleep"),
}
