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
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentVivoCanStartSelfBinding

/**
 * Dialog guiding the user to enable auto-start for this app, with a shortcut to the vendor manager
 * page
 */
class DialogVivoCanStartSelfFragment : BaseDialogFragment(R.layout.dialog_fragment_vivo_can_start_self) {

    companion object {

        fun newInstance(): DialogVivoCanStartSelfFragment {
            val args = Bundle()
            val fragment = DialogVivoCanStartSelfFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun isCancelable(): Boolean = true

    override fun isFullScreen(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentVivoCanStartSelfBinding.bind(view)
        binding.run {
            ivBack.setDelayClickListener {
                dismiss()
            }
            btnGoSetting.setDelayClickListener {
                jump2Setting()
            }
            // Bold spans are exclusive at both ends, so the plain text appended between them is
            // not bolded
            tvStepDesc.text = SpannableStringBuilder()
                .append("进入")
                .append("【自启动】", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("管理页面，找到")
                .append("【睡眠超人】", StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("并开启")
        }
    }

    // Tries each vendor settings page in turn; falls back to the app details page if none opens
    private fun jump2Setting() {
        // Tried top to bottom. In pkg/.Class form the leading dot prefixes the package, so the
        // second entry's class is com.iqoo.secure.phoneoptimize.BgStartUpManager
        val intentList = arrayOf(
            Intent().setComponent(ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.BgStartUpManagerActivity")),
            Intent().setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.phoneoptimize.BgStartUpManager")),
            Intent().setComponent(ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity")),
            Intent().setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.ui.phoneoptimize.SoftwareManagerActivity")),
        )
        var intent: Intent? = null
        for (element in intentList) {
            intent = element
            // A failed start, such as ActivityNotFoundException, is caught and the loop moves to
            // the next entry; a successful start returns at once
            kotlin.runCatching {
                startActivity(element)
            }.onSuccess {
                return
            }
            intent = null
        }
        // Only reached when all four entries failed
        if (intent == null) {
            val start = Intent()
            start.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package: scheme with this app's package name selects its own details screen
            val uri = Uri.parse("package:" + AppUtils.getAppPackageName())
            start.data = uri
            startActivity(start)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
