package com.dortemex.squirrelsleep.home.ui.startsleep

import android.Manifest

import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding

/**
 * 开始睡眠, listener event
 */
internal fun SleepMonitorFragment.soundCollectionAgreeClick(binding: FragmentSleepMonitorBinding): (BaseDialogFragment) -> Unit = {
    permissionLauncher?.launch(Manifest.permission.RECORD_AUDIO)
    VolcanoLoggerTracker.getInstance().trackEvent(
        "popup_event", hashMapOf(
            "page_name" to binding.javaClass.simpleName, "action" to "click", "popup_name" to "sound_collection_popup", "btn_name" to "agree_btn"
        )
    )
}
