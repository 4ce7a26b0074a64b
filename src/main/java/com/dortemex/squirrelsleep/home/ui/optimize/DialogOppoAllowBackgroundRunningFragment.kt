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
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentOppoBackgroundRunningBinding

/**
 * Full-screen guide for allowing full background activity. Step two starts from the bold
 * battery-usage entry named in step one.
 */
class DialogOppoAllowBackgroundRunningFragment : BaseDialogFragment(R.layout.dialog_fragment_oppo_background_running) {
    companion object {
        fun newInstance(): DialogOppoAllowBackgroundRunningFragment {
            val args = Bundle()

            val dialog = DialogOppoAllowBackgroundRunningFragment()
            dialog.arguments = args
            return dialog
        }
    }

    override fun isFullScreen(): Boolean = true

    override val isCanceledOnTouchOutside: Boolean get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = DialogFragmentOppoBackgroundRunningBinding.bind(view)
        binding.tvStepDesc.text = SpannableStringBuilder()
            .append("进入")
            .append("【睡眠超人】", StyleSpan(android.graphics.Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("应用详情页，找到")
            .append("【耗电管理】", StyleSpan(android.graphics.Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // A fresh StyleSpan is used here because this is a separate builder, and span objects must
        // not be shared between ranges.
        binding.tvStep2Desc.text = SpannableStringBuilder()
            .append("进入")
            .append("【耗电管理】", StyleSpan(android.graphics.Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("页面，打开“允许完全后台行为”")

        // The button opens only this app's details page, where step one begins. The user follows
        // both steps from there by hand.
        binding.btnGoSetting.setDelayClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.parse("package:${AppUtils.getAppPackageName()}")
            intent.data = uri
            startActivity(intent)
        }

        binding.ivBack.setDelayClickListener {
            dismiss()
        }
    }
}
