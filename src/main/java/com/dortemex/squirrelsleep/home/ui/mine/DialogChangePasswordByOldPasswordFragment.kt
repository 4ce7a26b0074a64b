/*
 * Shows a dialog where the user changes their password by typing the old password (when one
 * exists) and the new password twice. onViewCreated reads the phone and hasPassword arguments,
 * binds the layout, and wires the observers, inputs, clicks and text watchers in that order. Every
 * edit rechecks the inputs, updates the hint line under the fields and enables or disables the
 * submit button; the submit click validates again before calling ChangePasswordViewModel. On
 * success the shared SplashViewModel reloads user data and the dialog closes, while "forget
 * password" switches to the SMS-code dialog for the same phone.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.common.EditDrawableText
import com.dortemex.squirrelsleep.base.common.passwordTextBySelectedAdapter
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.passwordRegex
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.showAltIconToast
import com.dortemex.squirrelsleep.core.ext.showPlainToast
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentChangePasswordByOldPasswordBinding
import com.dortemex.squirrelsleep.home.viewmodel.ChangePasswordViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseDialogFragment::class)
class DialogChangePasswordByOldPasswordFragment : Hilt_DialogChangePasswordByOldPasswordFragment(R.layout.dialog_fragment_change_password_by_old_password) {
    /**
     * Lateinit, so it must be set before the changeSuccess handler reads it or that read throws.
     */
    @VMScope(scopeName = "initConfig")
    lateinit var splashViewModel: SplashViewModel

    /**
     * Scoped to this dialog and supplies the errorMessage and changeSuccess flows watched in
     * observeViewModel.
     */
    private val viewModel by viewModels<ChangePasswordViewModel>()

    private fun DialogFragmentChangePasswordByOldPasswordBinding.getOldPasswordText() =
        etOldPassword.text.toString().trim()

    /**
     * Caps each field at 18 characters and makes the visibility icon on any one field toggle all
     * three together.
     */
    private fun DialogFragmentChangePasswordByOldPasswordBinding.setupEditTexts() {
        // 限制密码长度，并在点击图标时联动切换其他输入框的密码可见性
        etOldPassword.filters = etOldPassword.filters.plus(InputFilter.LengthFilter(18))
        etOldPassword.passwordTextBySelectedAdapter()

        // The listener installed by passwordTextBySelectedAdapter is kept and still called inside
        // the wrapper, so this field keeps its own toggle behaviour.
        val listener = etOldPassword.clickListener
        etOldPassword.clickListener = EditDrawableText.OnDrawableClickListener { index, editText ->
            val isOldPasswordVisible = !etOldPassword.isSelected
            listener?.onDrawableClick(index, editText)
            for (et in listOf(etSecondPassword, etPassword)) {
                et.isSelected = isOldPasswordVisible
                et.inputType = if (isOldPasswordVisible) {
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                } else {
                    InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                }
            }
        }

        etPassword.filters = etPassword.filters.plus(InputFilter.LengthFilter(18))
        etPassword.passwordTextBySelectedAdapter()

        val listener2 = etPassword.clickListener
        etPassword.clickListener = EditDrawableText.OnDrawableClickListener { index, editText ->
            val isPasswordVisible = !etPassword.isSelected
            listener2?.onDrawableClick(index, editText)
            // Unlike the other two wrappers, this one copies the state to the other fields only
            // when the clicked drawable index is 1.
            if (index == 1) {
                for (et in listOf(etOldPassword, etSecondPassword)) {
                    et.isSelected = isPasswordVisible
                    et.inputType = if (isPasswordVisible) {
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                    } else {
                        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    }
                }
            }
        }

        etSecondPassword.filters = etSecondPassword.filters.plus(InputFilter.LengthFilter(18))
        etSecondPassword.passwordTextBySelectedAdapter()
        val listener3 = etSecondPassword.clickListener
        etSecondPassword.clickListener = EditDrawableText.OnDrawableClickListener { index, editText ->
            val isSecondPasswordVisible = !etSecondPassword.isSelected
            listener3?.onDrawableClick(index, editText)
            for (et in listOf(etOldPassword, etPassword)) {
                et.isSelected = isSecondPasswordVisible
                et.inputType = if (isSecondPasswordVisible) {
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                } else {
                    InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                }
            }
        }
    }

    private fun DialogFragmentChangePasswordByOldPasswordBinding.getPasswordText() =
        etPassword.text.toString().trim()

    private fun DialogFragmentChangePasswordByOldPasswordBinding.getSecondPasswordText() =
        etSecondPassword.text.toString().trim()

    /**
     * Also called from the watchers, so the button state follows every keystroke. For example, two
     * valid but different new passwords leave it disabled.
     */
    private fun DialogFragmentChangePasswordByOldPasswordBinding.updateLoginButton() {
        // When the old-password field is not visible, its format check counts as passed.
        btnLogin.isEnabled = (if (etOldPassword.isVisible) getOldPasswordText().matches(passwordRegex) else true) &&
                getPasswordText().matches(passwordRegex) &&
                getPasswordText() == getSecondPasswordText()
    }

    /**
     * Returns the comparison result, and shows a toast only when the two entries differ.
     */
    private fun DialogFragmentChangePasswordByOldPasswordBinding.checkSamePassword(): Boolean {
        return (getPasswordText() == getSecondPasswordText()).also {
            if (!it) context?.showPlainToast(getString(R.string.please_input_same_password))
        }
    }

    private fun DialogFragmentChangePasswordByOldPasswordBinding.addPasswordWatchers() {
        // The old field only needs to refresh the button, so it has no hint-text logic.
        etOldPassword.doAfterTextChanged { updateLoginButton() }
        for (et in listOf(etPassword, etSecondPassword)) {
            et.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                // Runs for edits in either new-password field and compares the current text of
                // both fields, not just the one being edited.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // First mismatch case: the new password passes the format check, the
                    // confirmation is not empty, and the two differ. The next branch is the same
                    // case with the roles of the two fields swapped.
                    if (getPasswordText().matches(passwordRegex) &&
                        getSecondPasswordText().isNotEmpty() &&
                        getPasswordText() != getSecondPasswordText()
                    ) {
                        tvPasswordError.text = getString(R.string.please_input_same_password)
                        tvPasswordError.setTextColor(Color.parseColor("#D50C0D"))
                    } else if (getSecondPasswordText().matches(passwordRegex) &&
                        getPasswordText().isNotEmpty() &&
                        getPasswordText() != getSecondPasswordText()
                    ) {
                        tvPasswordError.text = getString(R.string.please_input_same_password)
                        tvPasswordError.setTextColor(Color.parseColor("#D50C0D"))
                    } else if (!getSecondPasswordText().matches(passwordRegex) && !getPasswordText().matches(passwordRegex)) {
                        tvPasswordError.text = getString(R.string.please_input_password_format)
                        tvPasswordError.setTextColor(Color.parseColor("#D50C0D"))
                    } else {
                        tvPasswordError.text = "密码应为8-16位英文字母、数字、字符组合（不能是纯数字）"
                        tvPasswordError.setTextColor(Color.parseColor("#898B98"))
                    }
                    // 检查按钮状态
                    updateLoginButton()
                }

                override fun afterTextChanged(p0: Editable?) {}

            })
        }
    }

    /**
     * Passes automatically when the old field is hidden, so users without a password skip this
     * step.
     */
    private fun DialogFragmentChangePasswordByOldPasswordBinding.checkOldPasswordFormat(): Boolean {
        val check = if (etOldPassword.isVisible) getOldPasswordText().matches(passwordRegex) else true

        if (!check) {
            context?.showAltIconToast("旧密码格式不对")
        }
        return check
    }

    /**
     * Puts the format message in the hint line as well as in a toast, because the user may not be
     * looking at the fields.
     */
    private fun DialogFragmentChangePasswordByOldPasswordBinding.checkPasswordFormat(): Boolean {
        val check = getPasswordText().matches(passwordRegex)
        if (!check) {
            tvPasswordError.setText(R.string.please_input_password_format)
            context?.showPlainToast(getString(R.string.please_input_password_format))
        }
        return check
    }

    private fun DialogFragmentChangePasswordByOldPasswordBinding.setupClickListeners() {
        ivBack.setDelayClickListener {
            dismiss()
        }
        tvForgetPassword.setDelayClickListener {
            // Does nothing while the phone argument is missing, and the dialog stays open.
            phone?.also { phone ->
                (runCatching {
                    parentFragmentManager
                }.getOrNull() ?: runCatching {
                    requireActivity().supportFragmentManager
                }.getOrNull())?.let { manager ->
                    FragmentExt.showDialogFragment(
                        DialogChangePasswordBySmsCodeFragment.newInstance(phone),
                        manager,
                        "changePasswordBySmsCode"
                    )
                }
                dismiss()
            }
        }
        // The same checks as the live watchers, run in order: old format, new format, match. Each
        // failure stops the submit after its own message.
        btnLogin.setDelayClickListener {
            // 检查旧密码格式
            if (!checkOldPasswordFormat()) {
                return@setDelayClickListener
            }

            // 检查密码格式
            if (!checkPasswordFormat()) {
                return@setDelayClickListener
            }

            // 检查两次密码是否相同
            if (!checkSamePassword()) {
                return@setDelayClickListener
            }

            // A missing phone is sent as an empty string. The old-password text is sent even when
            // its field is hidden.
            viewModel.changePassword(
                phone = phone.orEmpty(),
                oldPassword = getOldPasswordText(),
                newPassword = getPasswordText()
            )
        }
    }

    private fun DialogFragmentChangePasswordByOldPasswordBinding.observeViewModel() {
        observeFlow(viewModel.errorMessage) { message ->
            FragmentExt.showToastMessage(this@DialogChangePasswordByOldPasswordFragment, message)
        }

        // After a successful change, the user data is reloaded before closing so other screens see
        // the new password state.
        observeFlow(viewModel.changeSuccess) {
            activity?.showPlainToast("修改成功")
            // The account page shows the new state (a password set, say), as after a binding.
            splashViewModel.initUserDataAsync(getPlatformInfo(context))
            dismiss()
        }

    }

    private val phone: String? get() = arguments?.getString(PHONE_ARG)

    /**
     * Falls back to false when the arguments are null, and getBoolean itself returns false when
     * the key is absent.
     */
    private val hasPassword
        get() = arguments?.getBoolean(HAS_PASSWORD_ARG) ?: false

    /**
     * Observers are registered before the inputs are wired, so results emitted by the view model
     * are caught once the user can submit.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Comes before any handler that reads splashViewModel can run.
        injectViewModels()

        val binding = DialogFragmentChangePasswordByOldPasswordBinding.bind(view)
        phone?.also {
            binding.tvPhoneSuffix.setText(it)
        }
        binding.observeViewModel()
        // Starts disabled because the watchers re-enable it only after text changes, and untouched
        // fields never trigger them.
        binding.btnLogin.isEnabled = false
        binding.gHasPassword.isVisible = hasPassword
        binding.setupEditTexts()
        binding.setupClickListeners()
        binding.addPasswordWatchers()
    }

    companion object {
        const val PHONE_ARG = "PHONE"
        const val HAS_PASSWORD_ARG = "HAS_PASSWORD"

        /**
         * The only place the two argument keys are written, so phone and hasPassword are read back
         * from this Bundle.
         */
        fun newInstance(phone: String, hasOldPassword: Boolean) = DialogChangePasswordByOldPasswordFragment().apply {
            arguments = Bundle().apply {
                putString(PHONE_ARG, phone)
                putBoolean(HAS_PASSWORD_ARG, hasOldPassword)
            }
        }
    }
}
