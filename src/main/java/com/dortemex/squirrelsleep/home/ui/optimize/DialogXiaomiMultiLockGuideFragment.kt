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
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentXiaomiMulityTaskLockBinding

/**
 * Multitask lock guide with the same first step as the Vivo version.
 */
class DialogXiaomiMultiLockGuideFragment : BaseDialogFragment(R.layout.dialog_fragment_xiaomi_mulity_task_lock) {

    companion object {
        fun newInstance(): DialogXiaomiMultiLockGuideFragment {
            return DialogXiaomiMultiLockGuideFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    override fun isCancelable() = true

    override fun isFullScreen() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentXiaomiMulityTaskLockBinding.bind(view)

        // Only the app name is bold, and the exclusive span keeps the trailing "。" plain.
        binding.tvStepDesc.text = SpannableStringBuilder()
            .append("按住屏幕底部上滑（或点击“进程按钮”）进入多任务管理页面，找到")
            .append(
                "【睡眠超人】", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            .append("。")

        // Unlike the Vivo guide, step two here is a long press on the card rather than a top-right
        // menu.
        binding.tvStep2Desc.text = SpannableStringBuilder(
            "按住【睡眠超人】，出现功能菜单，点击锁定按钮，出现锁定标识，即表示设置成功。"
        )

        binding.ivBack.setDelayClickListener { dismiss() }

    }

}
