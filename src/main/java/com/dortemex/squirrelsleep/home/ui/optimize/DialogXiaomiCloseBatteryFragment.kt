package com.dortemex.squirrelsleep.home.ui.optimize

import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentXiaomiCloseBatteryOptimizeBinding

/**
 * Guide dialog for switching battery mode, with a button that opens the matching settings screen.
 */
class DialogXiaomiCloseBatteryFragment : BaseDialogFragment(R.layout.dialog_fragment_xiaomi_close_battery_optimize) {

    companion object {
        fun newInstance(): DialogXiaomiCloseBatteryFragment {
            return DialogXiaomiCloseBatteryFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    override fun isCancelable() = true

    override fun isFullScreen() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentXiaomiCloseBatteryOptimizeBinding.bind(view)
        // Only the settings page name is bold. Text appended afterwards stays plain because the
        // span is exclusive at both ends.
        binding.tvStepDesc.text = SpannableStringBuilder()
            .append("进入手机设置 - ")
            .append(
                "【省电与电池】", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            .append("页面，点击“当前模式”")

        binding.tvStep2Desc.text = SpannableStringBuilder("选择“均衡模式”或“性能模式”")

        binding.btnGoSetting.setDelayClickListener {
            // The order matters because any() stops at the first intent that starts. The MIUI
            // power center component is tried first, then the generic power usage summary.
            val intents = arrayOf(
                Intent().setComponent(
                    ComponentName.unflattenFromString(
                        "com.miui.securitycenter/com.miui.powercenter.PowerMainActivity"
                    )
                ),
                Intent().setAction(Intent.ACTION_POWER_USAGE_SUMMARY)
            )
            // Try each intent in order until one can be started
            val resultOfStartActivity = intents.any {
                // startActivity throws when no activity matches. The failure is caught and logged,
                // so any() moves on to the next intent instead of crashing.
                var resultOfStartActivity = false
                runCatching { startActivity(it) }.onFailure {
                    LogUtils.e(it.stackTraceToString())
                }.onSuccess {
                    resultOfStartActivity = true
                }
                return@any resultOfStartActivity
            }

            // This is the last resort, the top-level settings screen. It is not wrapped, so a
            // failure here propagates.
            if (!resultOfStartActivity) {
                startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        }

        binding.ivBack.setDelayClickListener { dismiss() }


    }

}
