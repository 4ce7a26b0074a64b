/*
 * Runs a dialog in which the user resets a password with an SMS code sent to the phone number
 * passed in through the arguments. onViewCreated binds the layout, starts the flow observers,
 * disables the submit button, then attaches input limits, click handlers and password watchers.
 * Requests for a code go through the MineAccountViewModel shared with the parent account dialog,
 * and that model's countdown drives the label on the "gain code" view. Submitting checks the
 * password format, then whether the two passwords match, then the code, and calls resetPassword.
 * On success, user data is reloaded and the dialog closes.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.common.EditDrawableText
import com.dortemex.squirrelsleep.base.common.passwordTextBySelectedAdapter
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.codeRegex
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.passwordRegex
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.showAltIconToast
import com.dortemex.squirrelsleep.core.ext.showIconToast
import com.dortemex.squirrelsleep.core.ext.showPlainToast
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentChangePasswordByCodeBinding
import com.dortemex.squirrelsleep.home.viewmodel.ChangePasswordViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MineAccountViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * 更改密码
 */
@AndroidEntryPoint(BaseDialogFragment::class)
class DialogChangePasswordBySmsCodeFragment : Hilt_DialogChangePasswordBySmsCodeFragment(R.layout.dialog_fragment_change_password_by_code) {
    /**
     * Because this is lateinit, reading it before it is assigned throws. Only the resetSuccess
     * observer reads it, and that observer runs after injectViewModels().
     */
    @VMScope(scopeName = "initConfig")
    lateinit var splashViewModel: SplashViewModel

    companion object {
        const val ARG_PHONE = "PHONE"
        /**
         * The phone number goes into the arguments Bundle rather than a field, so phoneNumber can
         * read it back on every access.
         */
        fun newInstance(phone: String): DialogChangePasswordBySmsCodeFragment {
            val fragment = DialogChangePasswordBySmsCodeFragment()
            val args = Bundle().apply { putString(ARG_PHONE, phone) }
            fragment.arguments = args
            return fragment
        }
    }

    private val viewModel: ChangePasswordViewModel by viewModels()
    /**
     * When this dialog is a child of DialogMineAccountFragment, it shares that parent's instance
     * and so the same countdown. Otherwise the model is scoped to this fragment.
     */
    val mainAccountViewModel : MineAccountViewModel by viewModels(ownerProducer = {
        parentFragment as? DialogMineAccountFragment ?: this
    })

    /**
     * Input is trimmed, so leading and trailing spaces never count toward the regex checks or the
     * equality checks.
     */
    private fun DialogFragmentChangePasswordByCodeBinding.getCode() = etCode.text.toString().trim()

    /**
     * This is null when the fragment was not created through newInstance.
     */
    private val phoneNumber: String?
        get() = arguments?.getString(ARG_PHONE)

    private fun DialogFragmentChangePasswordByCodeBinding.getEditPasswordText() =
        etPassword.text.toString().trim()

    private fun DialogFragmentChangePasswordByCodeBinding.getSecondEditPasswordText() =
        etSecondPassword.text.toString().trim()


    private fun DialogFragmentChangePasswordByCodeBinding.limitEditText() {
        // 密码输入框
        etPassword.apply {
            // The length cap is appended to the existing filters instead of replacing them, so
            // filters set elsewhere stay active.
            filters = filters.plus(InputFilter.LengthFilter(18))
            this.passwordTextBySelectedAdapter()
            // 设置明文/密文切换
            val originalListener = clickListener
            // The existing listener is kept and still called. targetSelected is read before that
            // call, so it holds the inverse of the selection state before the click.
            clickListener = EditDrawableText.OnDrawableClickListener { position, view ->
                val targetSelected = !isSelected
                originalListener?.onDrawableClick(position, view)
                // Only the drawable at position 1 copies the visibility toggle onto the confirm
                // field.
                if (position == 1) {
                    etSecondPassword.isSelected = targetSelected
                    etSecondPassword.inputType =
                        if (targetSelected) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        else InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                }
            }
        }

        // 确认密码输入框
        etSecondPassword.apply {
            filters = filters.plus(InputFilter.LengthFilter(18))
            this.passwordTextBySelectedAdapter()
            val originalListener = clickListener
            clickListener = EditDrawableText.OnDrawableClickListener { position, view ->
                val targetSelected = !isSelected
                originalListener?.onDrawableClick(position, view)
                // Unlike the first field, this copies the toggle to etPassword for a click on any
                // drawable position.
                etPassword.isSelected = targetSelected
                etPassword.inputType =
                    if (targetSelected) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    else InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
        }

        etCode.apply {
            // The code field is capped at 6 characters and limited to numeric input. Every edit
            // recomputes the button state.
            filters = filters.plus(InputFilter.LengthFilter(6))
            inputType = InputType.TYPE_CLASS_NUMBER
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    updateLoginButton()
                }

            })
        }
    }

    /**
     * The button is enabled only when all three conditions hold. For example, two equal passwords
     * that pass passwordRegex, paired with a code that fails codeRegex, still leave it disabled.
     */
    private fun DialogFragmentChangePasswordByCodeBinding.updateLoginButton() {
        btnLogin.isEnabled = codeRegex.matches(getCode()) &&
                passwordRegex.matches(getEditPasswordText()) &&
                getEditPasswordText() == getSecondEditPasswordText()
    }

    private fun DialogFragmentChangePasswordByCodeBinding.checkPasswordsMatch(): Boolean {
        if (getEditPasswordText() != getSecondEditPasswordText()) {
            context?.showPlainToast(getString(R.string.please_input_same_password))
            return false
        }
        return true
    }
    /**
     * Of the three checks, this one is the only one that also writes the message into
     * tvPasswordError.
     */
    private fun DialogFragmentChangePasswordByCodeBinding.validatePassword(): Boolean {
        if (!passwordRegex.matches(getEditPasswordText())) {
            tvPasswordError.setText(R.string.please_input_password_format)
            context?.showPlainToast(getString(R.string.please_input_password_format))
            return false
        }
        return true
    }

    private fun DialogFragmentChangePasswordByCodeBinding.validateCode(): Boolean {
        if (!codeRegex.matches(getCode())) {
            context?.showAltIconToast(getString(R.string.wrong_code))
            return false
        }
        return true
    }

    private fun DialogFragmentChangePasswordByCodeBinding.clickListeners() {
        ivBack.setDelayClickListener { dismiss() }
        tvGainCode.setDelayClickListener { requestSmsCode() }

        // The checks run in a fixed order: format, then match, then code. Each failure shows its
        // own toast and stops the request.
        btnLogin.setDelayClickListener {
            if (!validatePassword()) return@setDelayClickListener
            if (!checkPasswordsMatch()) return@setDelayClickListener
            if(!validateCode())return@setDelayClickListener

            // A null phone becomes an empty string here. onViewCreated has already called
            // dismiss() in that case.
            viewModel.resetPassword(phoneNumber ?: "", getEditPasswordText(), getCode())

        }
    }

    @SuppressLint("SetTextI18n")
    private fun DialogFragmentChangePasswordByCodeBinding.collectAllFlowAndLiveData() {
        observeFlow(viewModel.errorMessage) {
            FragmentExt.showToastMessage(this@DialogChangePasswordBySmsCodeFragment, it)
        }

        // A value equal to totalCountdown is taken as the first tick, so "code sent" is shown once
        // per countdown. For example, 60 shows "60s" and the view cannot be clicked. At 0 or
        // below, the gain-code text returns and clicking is enabled again.
        observeFlow(mainAccountViewModel.countdownFlow) {
            if(it == mainAccountViewModel.totalCountdown){
                context?.showIconToast(getString(R.string.code_sent))
            }
            LogUtils.e(it)
            tvGainCode.text = if (it > 0) "${it}s" else getString(R.string.gain_code)
            tvGainCode.isClickable = it <= 0
        }

        // The user data is reloaded before dismiss(), so the account screen behind this dialog
        // picks up the updated state.
        observeFlow(viewModel.resetSuccess) {
            activity?.showPlainToast("修改成功")
            // The account page shows the new state, as after a binding.
            splashViewModel.initUserDataAsync(getPlatformInfo(context))
            dismiss()
        }
    }

    //发送sms
    private fun requestSmsCode() {
        // This sends the code to the number from the arguments. The countdown observer above then
        // updates tvGainCode.
        mainAccountViewModel.sendSmsCode(phoneNumber!!)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        injectViewModels()

        val binding = DialogFragmentChangePasswordByCodeBinding.bind(view)
        // dismiss() does not return from this method, so the rest of the setup still runs.
        if (phoneNumber == null) {
            dismiss()
        }
        phoneNumber?.also { binding.tvPhoneSuffix.text = it }

        // Observers are registered first. The button is then disabled explicitly, so it stays off
        // until the watchers find valid input.
        binding.collectAllFlowAndLiveData()
        binding.btnLogin.isEnabled = false
        binding.limitEditText()
        binding.clickListeners()
        binding.addPasswordWatchers()
    }


    /**
     * Both password fields share this watcher, and every keystroke in either field re-evaluates
     * the pair. The first two branches report a mismatch when one field passes passwordRegex and
     * the other is non-empty but different. For example, "abcd1234" against "abc" takes the first
     * branch. The third branch shows the format message only when neither field passes. Otherwise
     * the neutral rule text is shown in a different colour.
     */
    private fun DialogFragmentChangePasswordByCodeBinding.addPasswordWatchers() {
        arrayOf(etPassword, etSecondPassword).forEach { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    when {
                        passwordRegex.matches(getEditPasswordText()) &&
                        getSecondEditPasswordText().isNotEmpty() &&
                        getEditPasswordText() != getSecondEditPasswordText() -> {
                            tvPasswordError.text = getString(R.string.please_input_same_password)
                            tvPasswordError.setTextColor(Color.parseColor("#D50C0D"))
                        }
                        passwordRegex.matches(getSecondEditPasswordText()) &&
                        getEditPasswordText().isNotEmpty() &&
                        getEditPasswordText() != getSecondEditPasswordText()-> {
                            tvPasswordError.text = getString(R.string.please_input_same_password)
                            tvPasswordError.setTextColor(Color.parseColor("#D50C0D"))
                        }
                        !passwordRegex.matches(getSecondEditPasswordText())
                                && !passwordRegex.matches(getEditPasswordText())-> {
                            tvPasswordError.text = getString(R.string.please_input_password_format)
                            tvPasswordError.setTextColor(Color.parseColor("#D50C0D"))
                        }
                        else -> {
                            tvPasswordError.text = "密码应为8-16位英文字母、数字、字符组合（不能是纯数字）"
                            tvPasswordError.setTextColor(Color.parseColor("#898B98"))
                        }
                    }
                    // This runs after the message update, so the button tracks edits in either
                    // password field as well as the code field.
                    updateLoginButton()
                }
                override fun afterTextChanged(s: Editable?) {}
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
