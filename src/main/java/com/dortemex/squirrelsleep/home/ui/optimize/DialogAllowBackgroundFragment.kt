package com.dortemex.squirrelsleep.home.ui.optimize

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.AppUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.buildClickable
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentAllowBackgroundBinding

class DialogAllowBackgroundFragment : BaseDialogFragment(R.layout.dialog_fragment_allow_background) {
    companion object {
        fun newInstance(): DialogAllowBackgroundFragment {
            return DialogAllowBackgroundFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = DialogFragmentAllowBackgroundBinding.bind(view)
        // A transparent highlight stops a tinted background from flashing behind the spans when
        // they are tapped.
        binding.tvStepDesc.highlightColor = Color.TRANSPARENT
        val color = Color.parseColor("#4A70F5")
        val slog1 = getString(R.string.allow_background_desc_2)
        val slog2 = getString(R.string.allow_background_desc_4)
        // Segments are listed in display order. Strings paired with null get no click action, and
        // the other two use the given colour.
        binding.tvStepDesc.text = listOf(
            getString(R.string.allow_background_desc_1) to null,
            slog1 to {
            },
            getString(R.string.allow_background_desc_3) to null,
            slog2 to {},
        ).buildClickable(color, false)

        // Opens this app's system details page
        binding.btnGoSetting.setDelayClickListener {
            val intent = Intent()
            // Same value as Settings.ACTION_APPLICATION_DETAILS_SETTINGS. The "package:" URI
            // selects this app's details page.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            val uri = Uri.parse("package:" + AppUtils.getAppPackageName())
            intent.data = uri
            startActivity(intent)
        }

        binding.ivBack.setDelayClickListener {
            E2()
        }
    }

    /**
     * Tapping outside the dialog does not dismiss it.
     */
    override val isCanceledOnTouchOutside: Boolean get() {
        return false
    }

    override fun isSoftInputAdjustEnabled(): Boolean {
        return true
    }

}
