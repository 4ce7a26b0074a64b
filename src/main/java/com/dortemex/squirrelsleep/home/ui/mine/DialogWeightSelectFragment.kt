/*
 * Shows a bottom weight picker. newInstance stores a starting weight in the arguments and wraps
 * the caller's callback. onViewCreated presets the ruler and label from that weight and copies
 * every ruler change into the label. Complete passes the label's number to onSelectCheck, and taps
 * outside never close the dialog.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMineWeightSelectorBinding

class DialogWeightSelectFragment : BaseDialogFragment(R.layout.dialog_fragment_mine_weight_selector) {

    companion object {
        const val ARG_WEIGHT = "WEIGHT"

        fun newInstance(
            weight: Int?,
            onSelectCheck: ((BaseDialogFragment, String) -> Unit)? = null,
        ): DialogWeightSelectFragment {
            val args = Bundle()
            when {
                // Null and negative weights both become -1, so onViewCreated never presets the
                // ruler for them.
                weight == null || weight < 0 -> args.putInt(ARG_WEIGHT, -1)
                else -> args.putInt(ARG_WEIGHT, weight)
            }
            val fragment = DialogWeightSelectFragment()
            // The wrapper dismisses after the caller's callback runs, even when no callback was
            // given; assigning onSelectCheck directly bypasses this dismiss.
            fragment.onSelectCheck = { df, value ->
                onSelectCheck?.invoke(df, value)
                df.dismiss()
            }
            fragment.arguments = args
            return fragment
        }
    }

    var onSelectCheck: ((BaseDialogFragment, String) -> Unit)? = null

    override val isCanceledOnTouchOutside: Boolean get() {
        return false
    }

    override val gravity: Int get() {
        return Gravity.BOTTOM
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val bind = DialogFragmentMineWeightSelectorBinding.bind(view)
        bind.ivClose.setDelayClickListener { dismiss() }

        arguments?.let { args ->
            val weight = args.getInt(ARG_WEIGHT)
            // Zero also fails this check, so 0 and -1 leave the ruler and label at their layout
            // defaults; a weight of 65 moves the ruler to 65 and formats "65" into the label.
            if (weight > 0) {
                bind.ruleView.setCurrentValue(weight)
                bind.anchorHeight.text = String.format(getString(R.string.weight_format), "$weight")
            }
        }
        bind.ruleView.setOnValueChangedListener { cur ->
            bind.anchorHeight.text = String.format(getString(R.string.weight_format), cur)
        }
        // When onSelectCheck is null, the elvis falls through to dismiss(); otherwise the callback
        // alone decides whether the dialog closes.
        bind.tvComplete.setDelayClickListener {
            // the shown text carries the unit, only the number is passed back
            onSelectCheck?.invoke(
                this@DialogWeightSelectFragment,
                bind.anchorHeight.text.replace(Regex("kg"), "")
            ) ?: dismiss()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
