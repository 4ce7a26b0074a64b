package com.dortemex.squirrelsleep.home.ui.optimize

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentOppoMultiLockGuideBinding

/**
 * Instruction-only dialog for locking this app in the multitask view. It has no settings button,
 * only the back control.
 */
class DialogOppoMultiLockGuideFragment : BaseDialogFragment(R.layout.S0) {

    companion object {
        fun newInstance(): DialogOppoMultiLockGuideFragment {
            val args = Bundle()
            val fragment = DialogOppoMultiLockGuideFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(v: View, s: Bundle?) {
        super.onViewCreated(v, s)
        val binding = DialogFragmentOppoMultiLockGuideBinding.bind(v)
        // Bold covers just the app name. Exclusive span flags keep the trailing full stop plain.
        binding.tvStepDesc.text = SpannableStringBuilder()
            .append("按住屏幕底部上滑（或点击“进程按钮”）进入多任务管理页面，找到")
            .append("【睡眠超人】", StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("。")
        binding.tvStep2Desc.text =
            SpannableStringBuilder("点击右上角菜单，从下拉菜单中选择“锁定”，出现锁定标识，即表示设置成功。")

        binding.ivBack.setDelayClickListener { E2() }
    }

    override val isNotTouchModal: Boolean get() {
        return true
    }

    override val isFullScreen: Boolean = false
}
