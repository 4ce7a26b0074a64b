/*
 * Shows help topics in a vertical list and opens nested dialogs from it. The list fills from the
 * view model's topics flow. Tapping a topic asks the view model for that topic's description,
 * which comes back through topicDesc and opens a description dialog. The feedback button opens a
 * custom feedback dialog, and back closes this one. The adapter is set and both observers are
 * registered before getTopics runs, so the first results always have somewhere to go.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.HelpFeedbackAdapter
import com.dortemex.squirrelsleep.home.adapter.HelpFeedbackItem
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentHelpFeedbackBinding
import com.dortemex.squirrelsleep.home.viewmodel.HelpFeedbackViewModel
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseDialogFragment::class)
class DialogHelpFeedbackFragment : Hilt_DialogHelpFeedbackFragment(R.layout.dialog_fragment_help_feedback) {

    companion object {
        /**
         * Arguments are an empty Bundle, so this dialog carries no start parameters.
         */
        fun newInstance(): DialogHelpFeedbackFragment {
            val args = Bundle()
            val fragment = DialogHelpFeedbackFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val viewModel: HelpFeedbackViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentHelpFeedbackBinding.bind(view)
        binding.rvHelps.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // This must come before observeFlow, because the collector reaches the adapter through a
        // safe cast; with no adapter set, each topics emission would be dropped silently.
        binding.rvHelps.adapter = HelpFeedbackAdapter()
        observeFlow(viewModel.topics) { items ->
            (binding.rvHelps.adapter as? HelpFeedbackAdapter)?.setItems(items?.map {
                HelpFeedbackItem(it) { item ->
                    viewModel.getTopicDesc(item.topicId)
                }
            })
        }
        // Each description emission opens a new dialog on the child fragment manager, so the
        // dialog is tied to this one.
        observeLiveData(viewModel.topicDesc) {
            with(FragmentExt) {
                val fragment =
                    DialogHelpFeedbackDescFragment.newInstance(it.topicName, it.topicDesc)
                FragmentExt.showDialogFragment(fragment, childFragmentManager, "feedback desc")
            }
        }

        binding.btnFeedBack.setDelayClickListener {
            with(FragmentExt) {
                FragmentExt.showDialogFragment(DialogFeedbackCustomFragment.newInstance(),
                    childFragmentManager,
                    "feedback custom"
                )
            }
        }

        binding.ivBack.setDelayClickListener {
            dismiss()
        }

        // This runs last, so the observers above are in place before any results arrive.
        viewModel.getTopics(null, null, null)
    }


}
