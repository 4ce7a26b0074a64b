package com.dortemex.squirrelsleep.home.ui.optimize

import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentVivoAllowBackgroundRunningBinding

/**
 * Dialog explaining how to let this app use high background power, with a shortcut to the matching
 * settings page
 */
class DialogVivoAllowBackgroundRunningFragment : BaseDialogFragment(R.layout.dialog_fragment_vivo_allow_background_running) {

    companion object {

        fun newInstance(): DialogVivoAllowBackgroundRunningFragment {
            val args = Bundle()
            val fragment = DialogVivoAllowBackgroundRunningFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun isCancelable(): Boolean = true

    override fun isFullScreen(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentVivoAllowBackgroundRunningBinding.bind(view)
        binding.run {
            ivBack.setDelayClickListener {
                dismiss()
            }
            btnGoSetting.setDelayClickListener {
                jump2Setting()
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold on the bracketed term only, so text appended
            // after it stays normal weight
            tvStepDesc.text = SpannableStringBuilder()
                .append("进入手机设置找到")
                .append("【电池】", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            tvStep2Desc.text = SpannableStringBuilder()
                .append("进入")
                .append("【电池】", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("设置页面，找到")
                .append("【后台耗电管理】", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            tvStep3Desc.text = SpannableStringBuilder()
                .append("进入")
                .append("【后台耗电管理】", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("页面，找到“睡眠超人”，选择“允许后台高耗电”")
        }
    }

    // Tries each vendor settings page in turn; falls back to the app details page if none opens
    private fun jump2Setting() {
        // Order is priority: the first component that starts wins, and the entries after it are
        // never tried
        val intentList = arrayOf(
            Intent().setComponent(ComponentName.unflattenFromString("com.iqoo.powersaving/.PowerSavingManagerActivity")),
            Intent().setComponent(
                ComponentName(
                    "com.vivo.abe",
                    "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"
                )
            ),
        )
        var intent: Intent? = null
        for (element in intentList) {
            intent = element
            // Any throwable, such as ActivityNotFoundException when this component is absent on
            // the device, is caught and the next entry is tried
            runCatching {
                startActivity(element)
            }.onSuccess {
                return
            }
            // Cleared after each failure, so intent is null once the loop ends
            intent = null
        }
        if (intent == null) {
            val start = Intent()
            start.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The details screen needs a package: URI carrying this app's package name
            val uri = Uri.parse("package:" + AppUtils.getAppPackageName())
            start.data = uri
            startActivity(start)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
