/*
 * Lets the user type a membership redemption code and submit it, over a clipped background image.
 * Whitespace is filtered from the input, and a text watcher enables the submit button only while
 * the field holds text. On submit, the code goes to the dialog-scoped redeem view model. Its
 * completion lambda asks the activity-scoped home view model to refresh the VIP expiry, shows a
 * success toast and dismisses the dialog.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.util.InputUtil
import com.dortemex.squirrelsleep.base.view.ClippedBitmapDrawable
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMembershipRedemptionBinding
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MembershipRedeemViewModel
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseDialogFragment::class)
class DialogMembershipRedemptionFragment : Hilt_DialogMembershipRedemptionFragment(R.layout.dialog_fragment_membership_redemption) {
    /**
     * Scoped to this dialog, while homeViewModel is obtained from the host activity, so the expiry
     * refresh runs on the activity's shared instance.
     */
    private val redeemViewModel : MembershipRedeemViewModel by viewModels()
    private val homeViewModel : HomeViewModel by activityViewModels()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentMembershipRedemptionBinding.bind(view)
        binding.bgMembershipRedemption.setImageDrawable(ClippedBitmapDrawable(BitmapFactory.decodeResource(resources,
            R.drawable.img_membership_redemption), Rect(0, 0, 375, 812), 375))

        binding.ivBack.setDelayClickListener {
            dismiss()
        }

        InputUtil.addNoWhitespaceFilter(binding.etCode)
        binding.etCode.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Null or empty text disables the button and any character enables it: typing one
                // letter turns it on, and deleting that letter turns it off again.
                binding.btnRedemption.isEnabled = !s?.toString().isNullOrEmpty()
            }

        })

        binding.btnRedemption.setDelayClickListener() {
            // The text is checked again here because the watcher only runs after a change, so the
            // button's enabled state before any typing comes from the layout.
            if (binding.etCode.text.toString().isNotEmpty()) {
                // The raw field text is sent. The trailing lambda then refreshes the expiry with
                // true, shows the success toast and closes the dialog.
                redeemViewModel.redeemVip(binding.etCode.text.toString()) {
                    homeViewModel.retryGetVipExpiredTimeStamp(true)
                    ToastUtils.showShort("兑换成功")
                    dismiss()
                }
            }else{
                ToastUtils.showShort("请输入兑换码")
            }
        }
    }

    companion object {

        /**
         * Takes no parameters; an empty bundle is still attached as the arguments.
         */
        fun newInstance(): DialogMembershipRedemptionFragment {
            val args = Bundle()
            val fragment = DialogMembershipRedemptionFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
