package com.dortemex.squirrelsleep.home.ui.optimize

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentVivoMultiLockGuideBinding

/**
 * Guide dialog with two steps for locking this app's card in the multitask screen. It has no
 * action button, only the back control.
 */
class DialogVivoMultiLockGuideFragment : BaseDialogFragment(R.layout.dialog_fragment_vivo_multi_lock_guide) {

    companion object {
        /**
         * The arguments bundle is empty, so the dialog takes no parameters.
         */
        fun newInstance(): DialogVivoMultiLockGuideFragment {
            return DialogVivoMultiLockGuideFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    override fun isCancelable() = true

    override fun isFullScreen() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentVivoMultiLockGuideBinding.bind(view)

        // Only the app name is bold. SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold from spreading into
        // text appended after it, such as the closing "。".
        binding.tvStepDesc.text = SpannableStringBuilder()
            .append("按住屏幕底部上滑（或点击“进程按钮”）进入多任务管理页面，找到")
            .append(
                "【睡眠超人】", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            .append("。")

        binding.tvStep2Desc.text = SpannableStringBuilder(
            "点击右上角菜单，从下拉菜单中选择“锁定”，出现锁定标识，即表示设置成功。"
        )

        binding.ivBack.setDelayClickListener { dismiss() }

    }

}
