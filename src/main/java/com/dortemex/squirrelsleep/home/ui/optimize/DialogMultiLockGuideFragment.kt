package com.dortemex.squirrelsleep.home.ui.optimize

import android.os.Bundle
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentTaskLockBinding

/**
 * Its instructions live entirely in the dialog_fragment_task_lock layout. The code only wires the
 * back icon. It is full screen and not cancelable by outside touches.
 */
class DialogMultiLockGuideFragment : BaseDialogFragment(R.layout.dialog_fragment_task_lock) {
    companion object {
        fun newInstance(): DialogMultiLockGuideFragment {
            // The bundle stays empty, and nothing here reads it back.
            val args = Bundle()

            val dialog = DialogMultiLockGuideFragment()
            dialog.arguments = args
            return dialog
        }
    }

    override fun isFullScreen(): Boolean = true

    override val isCanceledOnTouchOutside: Boolean get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = DialogFragmentTaskLockBinding.bind(view)
        binding.ivBack.setDelayClickListener {
            dismiss()
        }
    }
}
