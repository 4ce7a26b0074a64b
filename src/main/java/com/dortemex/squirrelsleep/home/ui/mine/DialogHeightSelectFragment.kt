/*
 * Shows a bottom-anchored dialog with a ruler for picking a height and returns the chosen value as
 * text through onSelectCheck. The anchorHeight label is the single holder of the value: the
 * optional starting height and every ruler change are formatted into it, and the complete click
 * reads the value back from that text. newInstance turns a null or negative height into -1, and
 * onViewCreated applies only positive values, so 0 and -1 leave the ruler at its own starting
 * position.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMineHeightSelectorBinding

class DialogHeightSelectFragment : BaseDialogFragment(R.layout.dialog_fragment_mine_height_selector) {

    var onSelectCheck: ((BaseDialogFragment, String) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentMineHeightSelectorBinding.bind(view)
        binding.ivClose.setDelayClickListener {
            dismiss()
        }
        // getInt returns 0 when the key is absent, which the positive check also skips.
        arguments?.getInt(HEIGHT_KEY)?.let { height ->
            if(height > 0) {
                binding.ruleView.setHeight(height)
                // The format receives a string, so a height of 170 is passed as "170".
                binding.anchorHeight.text = String.format(getString(R.string.height_format), "$height")
            }
        }
        binding.ruleView.setOnHeightChangeListener {
            binding.anchorHeight.text = String.format(getString(R.string.height_format), it)
        }
        binding.tvComplete.setDelayClickListener {
            // Every "cm" in the label is removed by the regex, so label text such as 170cm reaches
            // the callback as 170.
            val selectedHeight: String = binding.anchorHeight.text.replace("cm".toRegex(), "")
            // With no callback the Elvis branch dismisses; the newInstance wrapper dismisses after
            // calling the caller's callback.
            onSelectCheck?.invoke(this, selectedHeight) ?: dismiss()
        }
    }

    override val gravity: Int get() {
        return Gravity.BOTTOM
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val HEIGHT_KEY = "HEIGHT"

        fun newInstance(height: Int?, onSelectCheck: ((BaseDialogFragment, String) -> Unit)? = null): DialogHeightSelectFragment {
            val args = Bundle().apply {
                // For example, null and -5 both store -1, while 0 is stored as-is but is still not
                // applied.
                if(height == null || height < 0) {
                    putInt(HEIGHT_KEY, -1)
                } else {
                    putInt(HEIGHT_KEY, height)
                }
            }
            return DialogHeightSelectFragment().apply {
                // The wrapper runs the caller's callback if there is one, then always dismisses.
                this.onSelectCheck = { df, str ->
                    onSelectCheck?.invoke(df, str)
                    df.dismiss()
                }
                arguments = args
            }
        }
    }
}
