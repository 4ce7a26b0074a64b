/*
 * Pairs a played AudioConfig with its Long playTime value.
 */
package com.dortemex.squirrelsleep.home.media.model

import com.dortemex.squirrelsleep.home.model.AudioConfig

data class MediaPlayHistory(
    val playTime: Long,
    val music: AudioConfig,
)
