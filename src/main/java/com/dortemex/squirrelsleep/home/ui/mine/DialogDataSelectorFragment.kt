/*
 * Shows a date picker dialog anchored to the bottom of the screen. It opens on an optional preset
 * date string and hands the picked date to a callback. newInstance stores the preset in the
 * arguments bundle and wraps the caller's callback so that the dialog closes after it runs.
 * onViewCreated reads the preset back, seeds the picker with it, and wires the close and complete
 * buttons.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentDateSelectorBinding

class DialogDataSelectorFragment : BaseDialogFragment(R.layout.dialog_fragment_date_selector) {

    /**
     * Kept only in memory, not in arguments, so it is null after the system recreates the
     * fragment.
     */
    var onSelectCheck: ((BaseDialogFragment, String) -> Unit)? = null
    override val gravity: Int
        get() = Gravity.BOTTOM
    /**
     * Taps outside are ignored, so a touch can close the dialog only through its close or complete
     * buttons.
     */
    override val isCanceledOnTouchOutside: Boolean
        get() = false
    override val isSoftInputAdjustEnabled: Boolean
        get() = false

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val binding = DialogFragmentDateSelectorBinding.bind(view)
        binding.ivClose.setDelayClickListener {
            dismiss()
        }

        // newInstance stores nothing for a null or empty preset, so in that case the picker keeps
        // its own initial date.
        arguments?.getString(ARG_DATA_STRING)?.let {
            binding.datePickerActions.setSelectedDate(it)
        }

        binding.tvComplete.setDelayClickListener {
            // Dismissal happens in the wrapper from newInstance, so a callback assigned directly
            // leaves the dialog open; with no callback (a recreated dialog) it closes itself.
            onSelectCheck?.invoke(this@DialogDataSelectorFragment, binding.datePickerActions.getSelectedDate()) ?: dismiss()
        }
    }

    companion object {
        const val ARG_DATA_STRING = "DATA_STRING"
        fun newInstance(
            dataStr: String?,
            onSelectCheck: ((BaseDialogFragment, String) -> Unit)? = null,
        ): DialogDataSelectorFragment {
            return DialogDataSelectorFragment().apply {
                arguments = Bundle().apply {
                    // The null check also smart-casts dataStr for putString, and an empty string
                    // is skipped just like null.
                    if (dataStr != null && !TextUtils.isEmpty(dataStr)) {
                        putString(ARG_DATA_STRING, dataStr)
                    }
                }
                // The wrapper runs the caller's callback first and then dismisses, even when the
                // caller passed a null callback.
                this.onSelectCheck = { fragment, date ->
                    onSelectCheck?.invoke(fragment, date)
                    fragment.dismiss()
                }
            }
        }
    }

}
