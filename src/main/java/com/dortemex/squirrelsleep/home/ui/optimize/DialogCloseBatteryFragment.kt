package com.dortemex.squirrelsleep.home.ui.optimize

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentCloseBatteryOptimizeBinding

class DialogCloseBatteryFragment : BaseDialogFragment(R.layout.dialog_fragment_close_battery_optimize) {
    companion object {
        fun newInstance(): DialogCloseBatteryFragment {
            return DialogCloseBatteryFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = DialogFragmentCloseBatteryOptimizeBinding.bind(view)

        binding.btnGoSetting.setDelayClickListener {
            // ACTION_BATTERY_SAVER_SETTINGS exists from API 22, so on older devices this tap does
            // nothing.
            if (Build.VERSION.SDK_INT >= 22) {
                startActivity(Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))
            }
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
