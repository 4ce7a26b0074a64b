/*
 * Shows a centred confirmation dialog for the membership agreement, with a tappable link in its
 * text. Tapping the link opens the agreement page in a web-view dialog under this fragment's child
 * fragment manager. Close and cancel dismiss the dialog. Confirm only hands the dialog to the
 * callback set through newInstance.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.TextViewEx.setClickTextList
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMembershipAgreementConfirmBinding

class DialogMembershipAgreementConfirmFragment :
    BaseDialogFragment(R.layout.dialog_fragment_membership_agreement_confirm) {
    /**
     * Defaults to a no-op and receives this dialog, because the confirm tap does not dismiss by
     * itself; the callback must dismiss it if that is wanted.
     */
    var onConfirmClickListener : (BaseDialogFragment) -> Unit = {}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentMembershipAgreementConfirmBinding.bind(view)
        // Each text segment is paired with an optional click action; the first is paired with
        // null, so no action is attached to it and only the second opens the agreement.
        binding.tvContent.setClickTextList(
            listOf(
            getString(R.string.vip_read_and_agree) to null,
            getString(R.string.vip_read_and_agree1) to {
                // The page path depends on the channel id: a channel id of abc gives
                // api/agreement/vip/abc.html.
                var html = "api/agreement/vip/${ChannelIdExt.channelId}.html"
                // The dialog title is the link text with every 《 and 》 removed, so a label written
                // as 《X》 is shown as X.
                FragmentExt.showDialogFragment(CommonWebViewDialogFragment.newInstance(html, getString(R.string.vip_read_and_agree1)
                    .replace("[《》]".toRegex(),""), ), childFragmentManager, "vip 服务协议")
            },
        ), Color.parseColor("#E49118"), false, false)

        binding.btnClose.setDelayClickListener {
            dismiss()
        }

        binding.tvCancel.setDelayClickListener {
            dismiss()
        }

        binding.tvConfirm.setDelayClickListener {
            onConfirmClickListener.invoke(this)
        }

    }
    override val gravity: Int get() {
        return Gravity.CENTER
    }

    companion object {

        /**
         * Only the callback is set here; the arguments bundle stays empty.
         */
        fun newInstance(onConfirmClickListener:(BaseDialogFragment) -> Unit = {}): DialogMembershipAgreementConfirmFragment {
            val args = Bundle()
            val fragment = DialogMembershipAgreementConfirmFragment()
            fragment.onConfirmClickListener = onConfirmClickListener
            fragment.arguments = args
            return fragment
        }
    }
}
