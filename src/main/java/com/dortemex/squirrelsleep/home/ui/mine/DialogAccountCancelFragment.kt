/*
 * Runs a two-stage account cancellation dialog. The first stage's confirm button is handed to
 * delayEnable(5) through a coroutine launched on the view model. Clicking it hides the
 * gBeforeTrueCancel group and shows the gTrueCancel group. The second stage checks the chosen
 * reason, turns it into text and passes it with platform info to
 * AccountCancelViewModel.cancelAccount. On success it closes the parent account dialog and clears
 * the stored pre-login state.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.TextViewEx.delayEnable
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentAccountCancelBinding
import com.dortemex.squirrelsleep.home.viewmodel.AccountCancelViewModel
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseDialogFragment::class)
class DialogAccountCancelFragment : Hilt_DialogAccountCancelFragment(R.layout.dialog_fragment_account_cancel) {

    companion object {
        /**
         * The Bundle is empty, so the fragment reads nothing from its arguments.
         */
        fun newInstance(): DialogAccountCancelFragment {

            val args = Bundle()

            val fragment = DialogAccountCancelFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val viewModel by viewModels<AccountCancelViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogFragmentAccountCancelBinding.bind(view).apply {
            btnBeforeCancel.setDelayClickListener { dismiss() }
            btnCancel.setDelayClickListener { dismiss() }
            // The job from viewModel.launch goes to registerJob, and its work changes
            // btnBeforeConfirm through delayEnable(5).
            viewModel.launch { btnBeforeConfirm.delayEnable(5) }.registerJob()
            btnBeforeConfirm.setDelayClickListener {
                gTrueCancel.isVisible = true
                gBeforeTrueCancel.isVisible = false
            }
            ivBack.setDelayClickListener { dismiss() }
            btnConfirm.setDelayClickListener {
                // RadioGroup returns -1 when no option is checked, so the request is never sent
                // without a reason.
                if (rgReason.checkedRadioButtonId == -1) {
                    FragmentExt.showToastMessage(this@DialogAccountCancelFragment, "请选择注销原因")
                    return@setDelayClickListener
                }

                // Only the R.id.vc option needs typed text; a blank entry stops the click there.
                if(rgReason.checkedRadioButtonId == R.id.vc && TextUtils.isEmpty(etReason.text.toString())){
                    FragmentExt.showToastMessage(this@DialogAccountCancelFragment, "请输入注销原因")
                    return@setDelayClickListener
                }

                val id = rgReason.checkedRadioButtonId
                // Each of the five listed ids maps to a fixed reason string. Any other checked id,
                // including vc, uses the text typed into etReason.
                val reason = if (id == R.id.u4) {
                    "我担心我的财产安全问题"
                } else if (id == R.id.Xd) {
                    "我担心我的隐私安全问题"
                } else if (id == R.id.D4) {
                    "有更好的产品选择"
                } else if (id == R.id.p4) {
                    "注销掉多余的账号"
                } else if (id == R.id.lc) {
                    "产品体验效果未达预期"
                } else {
                    etReason.text.toString()
                }
                FragmentExt.showToastMessage(this@DialogAccountCancelFragment, "注销中，请稍等")
                // The toast before this call is shown before any result arrives. An error with a
                // null message shows an empty toast.
                viewModel.cancelAccount(
                    reason = reason,
                    platformInfo = getPlatformInfo(requireContext()),
                    onError = {
                        FragmentExt.showToastMessage(this@DialogAccountCancelFragment, it.message ?: "")
                    },
                    onSuccess = {
                        FragmentExt.showToastMessage(this@DialogAccountCancelFragment, "注销成功")
                        (parentFragment as? DialogMineAccountFragment)?.dismiss()
                        UserConstants.preLoginInfo = null
                        UserConstants.preLoginType = 0
                        dismiss()
                    }
                )
            }
        }
    }
}
