/*
 * Shows a bottom-anchored dialog with a two-entry picker and hands the chosen entry's label to a
 * callback when the complete button is tapped. newInstance stores the starting index under
 * GENDER_KEY and wraps the caller's callback so the dialog dismisses itself after it runs. The
 * gender field carries the picker's current index from the picker listener to the complete click.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentGerderSelectorBinding

class DialogGerderFragment : BaseDialogFragment(R.layout.dialog_fragment_gerder_selector) {

    var onSelectCheck: ((BaseDialogFragment, String) -> Unit)? = null

    private var gender = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentGerderSelectorBinding.bind(view)
        binding.ivClose.setDelayClickListener {
            dismiss()
        }
        // A missing arguments bundle or key falls back to index 0, the first entry.
        gender = arguments?.getInt(GENDER_KEY, 0) ?: 0
        binding.simplePickerActions.setData(listOf("男","女"), gender) {
            gender = it
        }
        binding.tvComplete.setDelayClickListener {
            // If onSelectCheck is null, the safe call yields null and the Elvis branch dismisses;
            // the wrapper set by newInstance dismisses on its own.
            onSelectCheck?.invoke(this, arrayOf("男","女")[gender]) ?: dismiss()
        }
    }

    override val gravity: Int get() {
        return Gravity.BOTTOM
    }

    /**
     * Taps outside the dialog do not close it, so it closes only through ivClose or the complete
     * button.
     */
    override val isCanceledOnTouchOutside: Boolean get() {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        const val GENDER_KEY = "GENDER"

        fun newInstance(gender: Int, onSelectCheck: ((BaseDialogFragment, String) -> Unit)? = null): DialogGerderFragment {
            val args = Bundle().apply {
                putInt(GENDER_KEY, gender)
            }
            return DialogGerderFragment().apply {
                // The bare onSelectCheck here is the newInstance parameter, since a parameter
                // takes precedence over the receiver's property, so dismissal happens even when
                // the caller passes null.
                this.onSelectCheck = { df, str ->
                    onSelectCheck?.invoke(df, str)
                    df.dismiss()
                }
                arguments = args
            }
        }
    }
}
