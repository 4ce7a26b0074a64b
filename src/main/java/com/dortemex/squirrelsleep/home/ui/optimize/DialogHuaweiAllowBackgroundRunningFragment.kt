package com.dortemex.squirrelsleep.home.ui.optimize

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentHuaweiAllowBackgroundRunningBinding

/**
 * Full-screen guide for letting this app run in the background. Touches outside never dismiss it,
 * so the back icon is the way out.
 */
class DialogHuaweiAllowBackgroundRunningFragment : BaseDialogFragment(R.layout.dialog_fragment_huawei_allow_background_running) {
    companion object {
        fun newInstance(): DialogHuaweiAllowBackgroundRunningFragment {
            val args = Bundle()

            val dialog = DialogHuaweiAllowBackgroundRunningFragment()
            dialog.arguments = args
            return dialog
        }
    }

    override fun isFullScreen(): Boolean = true

    override val isCanceledOnTouchOutside: Boolean get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = DialogFragmentHuaweiAllowBackgroundRunningBinding.bind(view)
        // Only the bracketed names are bold. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after
        // them from picking up the bold style.
        binding.tvStepDesc.text = SpannableStringBuilder()
            .append("进入")
            .append("【睡眠超人】", StyleSpan(android.graphics.Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("应用信息页面，找到")
            .append("【耗电详情】", StyleSpan(android.graphics.Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("-\n")
            .append("【启动管理】", StyleSpan(android.graphics.Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.tvStep2Desc.text = SpannableStringBuilder("关闭“自动管理”，同时开启“允许后台运行”、“允许关联启动”、“允许自启动”")

        binding.btnGoSetting.setDelayClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // ACTION_APPLICATION_DETAILS_SETTINGS reads the "package:" URI to pick which app's
            // detail page opens, here this app's own.
            val uri = Uri.parse("package:${AppUtils.getAppPackageName()}")
            intent.data = uri
            startActivity(intent)
        }

        binding.ivBack.setDelayClickListener {
            dismiss()
        }
    }
}
