/*
 * Shows a dialog with a help topic's title and content taken from its arguments, plus a button
 * that opens DialogFeedbackCustomFragment on top of it. newInstance is where the two strings are
 * put into the arguments; onViewCreated reads them back and sets each text view only when its
 * string is present, otherwise the layout's own text remains. The back icon closes the dialog.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentHelpFeedbackDescBinding

class DialogHelpFeedbackDescFragment : BaseDialogFragment(R.layout.dialog_fragment_help_feedback_desc) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentHelpFeedbackDescBinding.bind(view)
        arguments?.let {
            it.getString(TITLE_KEY)?.let {
                binding.tvTopicTitle.text = it
            }
            it.getString(CONTENT_KEY)?.let {
                binding.tvTopicContent.text = it
            }
        }
        binding.btnFeedBack.setDelayClickListener {
            // Using childFragmentManager makes the feedback dialog a child of this fragment,
            // tagged "feedback custom".
            FragmentExt.showDialogFragment(
                DialogFeedbackCustomFragment.newInstance(),
                childFragmentManager,
                "feedback custom")
        }
        binding.ivBack.setDelayClickListener {
            // dismissAllowingStateLoss closes the dialog even after the host state has been saved,
            // where a plain dismiss commit would throw.
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TITLE_KEY = "TITLE_STRING"
        const val CONTENT_KEY = "CONTENT_STRING"

        /**
         * Both strings are non-null here, so both keys are always present when the dialog is built
         * this way.
         */
        fun newInstance(title: String, content: String): DialogHelpFeedbackDescFragment {
            val args = Bundle()
            args.putString(TITLE_KEY, title)
            args.putString(CONTENT_KEY, content)
            val fragment = DialogHelpFeedbackDescFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
