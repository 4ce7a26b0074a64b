/*
 * Lets the user bind a phone number by typing the number and an SMS code, then closes itself once
 * binding succeeds. Input limits are set first; the view model's countdown flow then drives the
 * text and clickability of the get-code button, and the confirm button checks the phone and then
 * the code before calling bindPhone. A successful bind reloads user data through splashViewModel
 * before dismissing, and that lateinit property is read only in that handler, after
 * injectViewModels has run.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import androidx.fragment.app.viewModels
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.codeRegex
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.phoneRegex
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.showAltIconToast
import com.dortemex.squirrelsleep.core.ext.showIconToast
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentBindPhoneBinding
import com.dortemex.squirrelsleep.home.viewmodel.MineAccountViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseDialogFragment::class)
class DialogBindPhoneFragment : Hilt_DialogBindPhoneFragment(R.layout.d0) {
    @VMScope(scopeName = "initConfig")
    lateinit var splashViewModel: SplashViewModel

    /**
     * 在父级 DialogMineAccountFragment 中时与其共享 ViewModel
     */
    val viewModel: MineAccountViewModel by viewModels(ownerProducer = {
        if (parentFragment is DialogMineAccountFragment) parentFragment!! as DialogMineAccountFragment else this
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        injectViewModels()
        val binding = DialogFragmentBindPhoneBinding.bind(view)
        // 输入长度
        binding.etPhone.filters = binding.etPhone.filters.plus(InputFilter.LengthFilter(11))
        // plus returns a new array, so filters already set on the field are kept and the length
        // cap is added after them.
        binding.etPhone.inputType = InputType.TYPE_CLASS_NUMBER
        // The code field is capped at 6 characters, also numeric only.
        binding.etCode.filters = binding.etCode.filters.plus(InputFilter.LengthFilter(6))
        binding.etCode.inputType = InputType.TYPE_CLASS_NUMBER

        // 观察倒计时
        observeFlow(viewModel.countdownFlow) { second ->
            if (second == viewModel.totalCountdown) {
                context?.let { it.showIconToast(getString(R.string.K1)) }
            }
            // For example, 30 shows "30s" and the button cannot be clicked; at 0 or below the
            // normal label returns and the button can be clicked again.
            binding.tvGainCode.text = if (second > 0) "${second}s" else getString(R.string.l3)
            binding.tvGainCode.isClickable = second <= 0
        }

        // 确定绑定
        binding.btnConfirm.setDelayClickListener {
            // The phone is checked before the code, and each failed check shows its own toast and
            // returns, so one click shows at most one toast.
            if (!validatePhone(binding)) return@setDelayClickListener
            if (!validateCode(binding)) return@setDelayClickListener
            viewModel.bindPhone(readPhone(binding), readCode(binding))
        }

        // 观察绑定结果
        observeFlow(viewModel.bindSuccessFlow) {
            // Any emission closes the dialog; the emitted value is not read. The account page
            // shows the bound number, as after a third-party binding.
            splashViewModel.initUserDataAsync(getPlatformInfo(context))
            dismiss()
        }

        // 获取验证码
        binding.tvGainCode.setDelayClickListener {
            // Only the phone number is checked here, and the code field is ignored.
            requestCode(binding)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // region 验证

    private fun validatePhone(binding: DialogFragmentBindPhoneBinding): Boolean {
        // An empty number gets its own toast; any other number that phoneRegex rejects gets a
        // different toast.
        return if (readPhone(binding).isEmpty()) {
            context?.let { it.showAltIconToast(getString(R.string.s7)) }
            false
        } else if (!phoneRegex.matches(readPhone(binding))) {
            context?.let { it.showAltIconToast(getString(R.string.ob)) }
            false
        } else {
            true
        }
    }


    private fun validateCode(binding: DialogFragmentBindPhoneBinding): Boolean {
        // There is no separate empty check, so any text the regex rejects gets the same toast.
        return if (!codeRegex.matches(readCode(binding))) {
            context?.let { it.showAltIconToast(getString(R.string.mb)) }
            false
        } else {
            true
        }
    }

    // endregion 验证

    // region 获取验证码和读取文本
    private fun requestCode(binding: DialogFragmentBindPhoneBinding) {
        if (!validatePhone(binding)) return
        viewModel.sendSmsCode(readPhone(binding))
    }

    private fun readCode(binding: DialogFragmentBindPhoneBinding): String {
        // Trimming stops leading or trailing spaces from failing the regex checks.
        return binding.etCode.text.toString().trim()
    }

    private fun readPhone(binding: DialogFragmentBindPhoneBinding): String {
        return binding.etPhone.text.toString().trim()
    }

    // endregion 获取验证码和读取文本

    companion object {
        /**
         * The arguments bundle is empty, so the dialog takes no parameters.
         */
        fun newInstance(): DialogBindPhoneFragment {
            val args = Bundle()
            val fragment = DialogBindPhoneFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
