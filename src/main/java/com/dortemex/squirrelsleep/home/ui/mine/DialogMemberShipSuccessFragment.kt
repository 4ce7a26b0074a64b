/*
 * Shows a centered dialog with the membership result. It works the same way as the failure dialog,
 * but its layout has two content images, and both take taps without acting on them. The "got it"
 * button and the close icon both dismiss it, with state loss allowed.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMembershipResultBinding

class DialogMemberShipSuccessFragment : BaseDialogFragment(R.layout.dialog_fragment_membership_result) {

    companion object {
        fun newInstance(): DialogMemberShipSuccessFragment {
            val args = Bundle()
            val fragment = DialogMemberShipSuccessFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Overrides the base dialog's placement so the dialog is centered.
     */
    override val gravity: Int
        get() = Gravity.CENTER

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentMembershipResultBinding.bind(view)
        // Taps on the content images are consumed and do nothing
        binding.ivTopContent.setDelayClickListener {}
        // The bottom image also gets an empty listener.
        binding.ivContent.setDelayClickListener {}

        binding.tvGotIt.setDelayClickListener {
            // This dismiss works even after state is saved, so it does not throw when tapped late
            // in the lifecycle.
            dismissAllowingStateLoss()
        }
        binding.ivClose.setDelayClickListener {
            dismissAllowingStateLoss()
        }
    }
}
