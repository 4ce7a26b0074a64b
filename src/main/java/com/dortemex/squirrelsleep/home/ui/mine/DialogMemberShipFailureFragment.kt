/*
 * Shows a centered notice that a membership attempt failed. Both the "got it" button and the close
 * icon dismiss it, using a dismiss that is allowed after the state has been saved, so a late tap
 * does not throw.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMembershipFailureBinding

class DialogMemberShipFailureFragment : BaseDialogFragment(R.layout.dialog_fragment_membership_failure) {

    companion object {
        fun newInstance(): DialogMemberShipFailureFragment {
            val args = Bundle()
            val fragment = DialogMemberShipFailureFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Overrides the base dialog's placement so the notice sits in the middle of the screen.
     */
    override val gravity: Int
        get() = Gravity.CENTER

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentMembershipFailureBinding.bind(view)
        // Taps on the content image are consumed and do nothing
        binding.ivContent.setDelayClickListener {}

        binding.tvGotIt.setDelayClickListener {
            // Allowing state loss means that, if state is already saved, the dismissal may not be
            // kept in that saved state.
            dismissAllowingStateLoss()
        }
        binding.ivClose.setDelayClickListener {
            dismissAllowingStateLoss()
        }
    }
}
