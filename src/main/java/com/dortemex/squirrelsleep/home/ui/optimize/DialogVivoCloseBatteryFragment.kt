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
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentVivoCloseBatteryOptimizeBinding

/**
 * Dialog telling the user to turn off power saving mode in battery settings, with a shortcut to a
 * vendor power page
 */
class DialogVivoCloseBatteryFragment : BaseDialogFragment(R.layout.dialog_fragment_vivo_close_battery_optimize) {

    companion object {

        fun newInstance(): DialogVivoCloseBatteryFragment {
            // Empty arguments; the dialog takes no parameters
            val args = Bundle()
            val fragment = DialogVivoCloseBatteryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun isCancelable(): Boolean = true

    override fun isFullScreen(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentVivoCloseBatteryOptimizeBinding.bind(view)
        binding.run {
            ivBack.setDelayClickListener {
                dismiss()
            }
            btnGoSetting.setDelayClickListener {
                jump2Setting()
            }
            // Only the bracketed term carries the bold span; SPAN_EXCLUSIVE_EXCLUSIVE stops it
            // from spreading to later text
            tvStepDesc.text = SpannableStringBuilder()
                .append("进入手机设置找到")
                .append("【电池】", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            tvStep2Desc.text = SpannableStringBuilder()
                .append("进入")
                .append("【电池】", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("设置页面，关闭“省电模式”")
        }
    }

    // Tries each vendor settings page in turn; falls back to the app details page if none opens
    private fun jump2Setting() {
        // Same targets as the background-running dialog; the first one that starts wins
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
            // startActivity throws when the component is missing or cannot be started, and
            // catching that lets the next entry be tried
            runCatching {
                startActivity(element)
            }.onSuccess {
                return
            }
            intent = null
        }
        // True here only when every entry failed, since a successful start returns from inside the
        // loop
        if (intent == null) {
            val start = Intent()
            start.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.parse("package:" + AppUtils.getAppPackageName())
            start.data = uri
            startActivity(start)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
