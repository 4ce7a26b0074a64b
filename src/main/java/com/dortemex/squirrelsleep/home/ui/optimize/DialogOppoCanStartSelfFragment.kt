/*
 * Shows a centered dialog that tells the user how to let this app start by itself and be started
 * by other apps, with two step texts and a button that opens a matching system screen. The button
 * tries three tiers in order: specific vendor settings activities, then vendor security apps
 * through their launch intents, then this app's own details page. Each tier stops at the first
 * start that does not throw, and a later tier runs only when every entry of the earlier one
 * failed, so at most one screen opens per tap.
 */
package com.dortemex.squirrelsleep.home.ui.optimize

import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentOppoCanStartSelfBinding

class DialogOppoCanStartSelfFragment : BaseDialogFragment(R.layout.dialog_fragment_oppo_can_start_self) {

    companion object {
        /**
         * Creates the dialog with an empty argument Bundle; it takes no parameters, so every
         * instance is set up the same way.
         */
        fun newInstance(): DialogOppoCanStartSelfFragment {
            val args = Bundle()
            val fragment = DialogOppoCanStartSelfFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(v: View, s: Bundle?) {
        super.onViewCreated(v, s)
        val binding = DialogFragmentOppoCanStartSelfBinding.bind(v)
        // Bold spans mark the app name and the screen name inside the step text;
        // SPAN_EXCLUSIVE_EXCLUSIVE stops text appended after a span from inheriting the bold.
        binding.tvStepDesc.text = SpannableStringBuilder()
            .append("进入").append("【睡眠超人】", StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("应用详情页，找到").append("【耗电管理】", StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvStep2Desc.text = SpannableStringBuilder()
            .append("进入")
            .append("【耗电管理】", StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("页面，打开“允许应用自启动”“允许应用关联启动”")

        binding.btnGoSetting.setDelayClickListener {
            // Known auto-start settings screens, tried in order until one opens
            val intents = arrayOf(
                Intent().setComponent(
                    ComponentName.unflattenFromString(
                        "com.coloros.safecenter/.startupapp.StartupAppListActivity"
                    )
                ),
                Intent().setComponent(
                    ComponentName.unflattenFromString(
                        "com.coloros.oppoguardelf/com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"
                    )
                ),
                Intent().setComponent(
                    ComponentName.unflattenFromString(
                        "com.coloros.safecenter/.permission.startupapp.StartupAppListActivity"
                    )
                ),
                Intent().setComponent(
                    ComponentName.unflattenFromString(
                        "com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity"
                    )
                ),
                Intent().setComponent(
                    ComponentName(
                        "com.coloros.safecenter",
                        "com.coloros.privacypermissionsentry.PermissionTopActivity"
                    )
                ),
                Intent().setComponent(
                    ComponentName.unflattenFromString(
                        "com.oppo.safe/.permission.startup.StartupAppListActivity"
                    )
                ),
            )
            // Holds the first intent that started without throwing; it stays null only if every
            // candidate failed, which selects the fallback below.
            var launched: Intent? = null
            for (intent in intents) {
                // runCatching turns the exception from a component that isn't installed into a
                // failure, so the loop moves on; unflattenFromString has already expanded a short
                // name such as "a/.b.C" to class a.b.C in package a.
                if (runCatching { startActivity(intent) }.isSuccess) {
                    launched = intent
                    break
                }
            }
            if (launched == null) {
                // Fall back to launching the security apps themselves, then to the app details page
                var launchedPackageName: String? = null
                for (packageName in arrayOf(
                    "com.coloros.safecenter",
                    "com.oppo.safe",
                    "com.coloros.oppoguardelf"
                )) {
                    // getLaunchIntentForPackage gives null when the package is missing or has no
                    // launcher entry; any exception while starting is caught here, and the next
                    // package is tried.
                    if (runCatching {
                            startActivity(
                                requireActivity().packageManager
                                    .getLaunchIntentForPackage(packageName)
                            )
                        }.isSuccess) {
                        launchedPackageName = packageName
                        break
                    }
                }
                // Last resort is the standard app details screen for this app's own package, which
                // matches the first step's instruction to enter the app details page.
                if (launchedPackageName == null) {
                    startActivity(
                        Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.parse("package:${AppUtils.getAppPackageName()}")
                        }
                    )
                }
            }
        }
        // dismissAllowingStateLoss closes the dialog even after the host has saved its state,
        // where a plain dismiss would throw.
        binding.ivBack.setDelayClickListener { dismissAllowingStateLoss() }
    }

    /**
     * Reports true to the base dialog class; each guide dialog in this package returns the same
     * value.
     */
    override val isNotTouchModal: Boolean get() {
        return true
    }

    override val gravity: Int get() = Gravity.CENTER
}
