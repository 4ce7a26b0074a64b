package com.dortemex.squirrelsleep.home.ui.optimize

import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentOppoCloseBatteryOptimizeBinding

/**
 * Two-step guide for switching off power saving under Battery, with a button that opens the
 * closest available battery screen.
 */
class DialogOppoCloseBatteryFragment : BaseDialogFragment(R.layout.R0) {

    companion object {
        fun newInstance(): DialogOppoCloseBatteryFragment {
            val args = Bundle()
            val fragment = DialogOppoCloseBatteryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(v: View, s: Bundle?) {
        super.onViewCreated(v, s)
        val binding = DialogFragmentOppoCloseBatteryOptimizeBinding.bind(v)
        binding.tvStepDesc.text = SpannableStringBuilder()
            .append("进入手机设置找到")
            .append("【电池】", StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvStep2Desc.text = SpannableStringBuilder()
            .append("进入")
            .append("【电池】", StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("设置页面，关闭“省电模式”")

        // Candidates run from vendor-specific screens to the platform battery-saver action, so the
        // generic screen opens only when none of the explicit components start.
        binding.btnGoSetting.setDelayClickListener {
            // Stays null unless one candidate starts.
            var intent: Intent? = null
            // Known battery settings screens, tried in order until one opens
            val intents = arrayOf(
                Intent().setComponent(
                    ComponentName.unflattenFromString(
                        "com.coloros.safecenter/.appfrozen.activity.AppFrozenSettingsActivity"
                    )
                ),
                Intent().setComponent(
                    ComponentName(
                        "com.coloros.oppoguardelf",
                        "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"
                    )
                ),
                Intent().setComponent(
                    ComponentName(
                        "com.coloros.oppoguardelf",
                        "com.coloros.powermanager.fuelgaue.PowerSaverModeActivity"
                    )
                ),
                Intent().setComponent(
                    ComponentName(
                        "com.coloros.oppoguardelf",
                        "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity"
                    )
                ),
                Intent().setComponent(
                    ComponentName.unflattenFromString(
                        "com.oppo.safe/.SecureSafeMainActivity"
                    )
                ),
                Intent().apply { action = Settings.ACTION_BATTERY_SAVER_SETTINGS }
            )
            for (i in intents.indices) {
                // Any exception from startActivity, such as a missing component, counts as failure
                // and moves on to the next intent.
                if (runCatching { startActivity(intents[i]) }.isSuccess) {
                    intent = intents[i]
                    break
                }
            }
            if (intent == null) {
                // Step one begins from the top-level settings screen, so the written guide still
                // applies when every battery screen fails.
                startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        }
        binding.ivBack.setDelayClickListener { E2() }
    }

    override val isNotTouchModal: Boolean get() {
        return true
    }

    override val isFullScreen: Boolean = false
}
