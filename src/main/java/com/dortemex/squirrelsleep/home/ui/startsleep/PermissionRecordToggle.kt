package com.dortemex.squirrelsleep.home.ui.startsleep

import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding

/**
 * 开始睡眠, listener event
 */
internal fun permissionRecordToggle(binding: FragmentSleepMonitorBinding): (Boolean) -> Unit = { selected ->
    binding.ivPermissionRecord.isSelected = selected
}
