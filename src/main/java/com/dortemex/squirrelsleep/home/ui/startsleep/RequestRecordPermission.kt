package com.dortemex.squirrelsleep.home.ui.startsleep

import android.Manifest

import com.dortemex.squirrelsleep.base.BaseDialogFragment

/**
 * 开始睡眠, listener event
 */
internal fun SleepMonitorFragment.requestRecordPermission(): (BaseDialogFragment) -> Unit = {
    permissionLauncher?.launch(Manifest.permission.RECORD_AUDIO)
}
