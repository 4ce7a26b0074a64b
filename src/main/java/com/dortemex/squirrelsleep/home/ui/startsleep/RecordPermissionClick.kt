/*
 * Builds the click handler for the recording button. An unselected button means monitoring is off,
 * so the handler either starts sleep at once when the microphone permission is granted or asks for
 * the permission first. A selected button only shows a toast saying that monitoring is running.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.Manifest
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.dortemex.squirrelsleep.base.common.DialogOneMessageTwoButtonFragment
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding

/**
 * 开始睡眠, listener event
 */
internal fun SleepMonitorFragment.recordPermissionClick(binding: FragmentSleepMonitorBinding): () -> Unit = {
    if (!binding.ivPermissionRecord.isSelected) {
        //监测睡眠
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            //麦克风权限弹窗提醒
            val dialogOneMessageTwoButtonFragment = DialogOneMessageTwoButtonFragment.newInstance(
                "麦克风权限未开启，无法进行睡眠监测，开启录音权限以监测睡眠", "暂不开启", "去开启", emptyDialogCallback, requestRecordPermission()
            )
            // Confirming launches the RECORD_AUDIO request through requestRecordPermission;
            // declining runs emptyDialogCallback and does nothing.
            with(FragmentExt) {
                FragmentExt.showDialogFragment(dialogOneMessageTwoButtonFragment, childFragmentManager, "request record2 permission")
            }
        } else {
            startSleep()
        }
    } else {
        with(FragmentExt) {
            FragmentExt.showToastMessage(this@recordPermissionClick, "正常监测中\n正在使用麦克风监测睡眠")
        }
    }
}
