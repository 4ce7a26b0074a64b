package com.dortemex.squirrelsleep.home.ui.optimize

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentHuaweiMultiLockGuideBinding

/**
 * Text-only guide for locking the app on the recent-tasks screen. It has no settings button, and
 * outside touches don't dismiss it.
 */
class DialogHuaweiMultiLockGuideFragment : BaseDialogFragment(R.layout.dialog_fragment_huawei_multi_lock_guide) {
    companion object {
        fun newInstance(): DialogHuaweiMultiLockGuideFragment {
            val args = Bundle()

            val dialog = DialogHuaweiMultiLockGuideFragment()
            dialog.arguments = args
            return dialog
        }
    }

    override fun isFullScreen(): Boolean = true

    override val isCanceledOnTouchOutside: Boolean get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = DialogFragmentHuaweiMultiLockGuideBinding.bind(view)
        // Each bold app name gets its own StyleSpan instance. Setting one span object twice moves
        // it rather than copying it, so only the second name would be bold.
        binding.tvStepDesc.text = SpannableStringBuilder()
            .append("按住屏幕底部上滑进入多任务管理页面，找到")
            .append("【睡眠超人】", StyleSpan(android.graphics.Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("，按住")
            .append("【睡眠超人】", StyleSpan(android.graphics.Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("向下滑动，出现锁定标识，即表示设置成功")

        binding.ivBack.setDelayClickListener {
            dismiss()
        }
    }
}
