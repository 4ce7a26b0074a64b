package com.dortemex.squirrelsleep.home.ui.optimize

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentHuaweiCloseBatteryOptimizeBinding

/**
 * Full-screen guide for turning off power saving in the battery settings. Touches outside never
 * dismiss it.
 */
class DialogHuaweiCloseBatteryFragment : BaseDialogFragment(R.layout.dialog_fragment_huawei_close_battery_optimize) {
    companion object {
        fun newInstance(): DialogHuaweiCloseBatteryFragment {
            val args = Bundle()

            val dialog = DialogHuaweiCloseBatteryFragment()
            dialog.arguments = args
            return dialog
        }
    }

    override fun isFullScreen(): Boolean = true

    override val isCanceledOnTouchOutside: Boolean get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = DialogFragmentHuaweiCloseBatteryOptimizeBinding.bind(view)
        binding.tvStepDesc.text = SpannableStringBuilder()
            .append("在手机设置页面找到")
            .append("【电池】", StyleSpan(android.graphics.Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("并进入，关闭省电模式")

        binding.btnGoSetting.setDelayClickListener {
            // Candidates are tried in array order: the com.huawei.systemmanager screen first, then
            // the stock settings battery screen.
            val intents = arrayOf(
                Intent().apply { component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity") },
                Intent().apply { component = ComponentName("com.android.settings", "com.android.settings.Settings\$BatteryActivity") }
            )
            // runCatching turns any throw from startActivity, such as a missing component, into a
            // failed attempt, so the loop stops at the first intent that launches.
            for (i in intents.indices) {
                val intent = intents[i]
                // 尝试启动 Activity，如果失败则返回 false
                val success = runCatching {
                    startActivity(intent)
                }.isSuccess
                // The general Settings screen is opened only after the last candidate fails. That
                // launch is outside runCatching, so if it throws, the exception escapes the click
                // handler.
                if (success) {
                    break
                } else if (i == intents.size - 1) {
                    // 所有尝试都失败了，打开手机系统设置页面
                    startActivity(Intent(Settings.ACTION_SETTINGS))
                    break
                }
            }
        }

        binding.ivBack.setDelayClickListener {
            dismiss()
        }
    }
}
