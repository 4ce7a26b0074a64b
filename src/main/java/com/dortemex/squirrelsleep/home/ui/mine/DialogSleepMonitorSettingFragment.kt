/*
 * Shows a sleep monitor settings dialog with one switch bound to a persisted flag. The switch
 * starts from the stored value, which defaults to true, and every toggle writes straight back
 * through the MMKV-backed delegate.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.MMKVBooleanDelegate
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentSleepMonitorSettingBinding

class DialogSleepMonitorSettingFragment : BaseDialogFragment(R.layout.dialog_fragment_sleep_monitor_setting) {

    companion object {
        fun newInstance() = DialogSleepMonitorSettingFragment().apply {
            val bundle = Bundle()
            arguments = bundle
        }
    }

    /**
     * Reads and writes the MMKV key __sleep_can_record_ on each access, returning true when
     * nothing is stored.
     */
    var sleepCanRecord by MMKVBooleanDelegate("__sleep_can_record_", true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentSleepMonitorSettingBinding.bind(view)
        binding.ivBack.setDelayClickListener(clickAction = {
            dismiss()
        })
        // The initial state is set before the listener is attached, so loading the stored value
        // does not trigger a write back.
        binding.switchRecordConfig.isChecked = sleepCanRecord
        binding.switchRecordConfig.setOnCheckedChangeListener { _, isChecked ->
            sleepCanRecord = isChecked
        }
    }
}
