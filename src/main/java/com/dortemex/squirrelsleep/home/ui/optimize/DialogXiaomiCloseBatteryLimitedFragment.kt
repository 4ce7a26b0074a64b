package com.dortemex.squirrelsleep.home.ui.optimize

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentXiaomiCloseBatteryLimitedBinding

/**
 * Dialog whose button opens the per-app battery restriction screen for this package.
 */
class DialogXiaomiCloseBatteryLimitedFragment : BaseDialogFragment(R.layout.dialog_fragment_xiaomi_close_battery_limited) {

    companion object {
        fun newInstance(): DialogXiaomiCloseBatteryLimitedFragment {
            val args = Bundle().apply {

            }
            val fragment = DialogXiaomiCloseBatteryLimitedFragment().apply { arguments = args }
            return fragment
        }
    }

    override fun isCancelable() = true

    override fun isFullScreen() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentXiaomiCloseBatteryLimitedBinding.bind(view)

        binding.btnGoSetting.setDelayClickListener {
            // There is a single candidate, the MIUI per-app power detail screen. Its package URI
            // is built from AppUtils.getAppPackageName().
            val intents = arrayOf(
                Intent().setComponent(
                    ComponentName.unflattenFromString(
                        "com.miui.securitycenter/com.miui.powercenter.legacypowerrank.PowerDetailActivity"
                    )
                ).setData(Uri.parse("package:${AppUtils.getAppPackageName()}"))
            )
            // Try each intent in order until one can be started
            val resultOfStartActivities = intents.any {
                var resultOfStartActivity = false
                runCatching { startActivity(it) }.onFailure {
                    LogUtils.e(it.stackTraceToString())
                }.onSuccess {
                    resultOfStartActivity = true
                }
                return@any resultOfStartActivity
            }

            // If the MIUI screen cannot start, the standard application details page opens for the
            // same package URI. This call is not caught.
            if (!resultOfStartActivities) {
                startActivity(Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:${AppUtils.getAppPackageName()}")))
            }
        }

        binding.ivBack.setDelayClickListener { dismiss() }

    }

}
