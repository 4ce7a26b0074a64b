package com.dortemex.squirrelsleep.home.ui.startsleep

import com.dortemex.squirrelsleep.home.media.MediaManager

/**
 * 开始睡眠, listener event
 */
val muteMediaAction: () -> Unit = {
    if (!MediaManager.isMuted()) MediaManager.setVolume(0)
}
