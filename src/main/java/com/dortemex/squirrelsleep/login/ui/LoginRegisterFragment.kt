/*
 * Runs a registration screen where the user enters a phone number, a password twice and an SMS
 * code, then registers and logs in through the activity-scoped LoginViewModel. initViews wires
 * everything once the binding exists. Flows from both view models drive the send-code countdown
 * and a warning about already-registered phones. Input filters and watchers keep the inline error
 * label and btnLogin's enabled state in sync, and click handlers run the validation chain. A
 * submit or third-party login proceeds at once only when tvPrivacy is selected; otherwise a dialog
 * ticks the box and runs the same action.
 */
package com.dortemex.squirrelsleep.login.ui

import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.base.common.DialogOneMessageOneBtnOneCloseFragment
import com.dortemex.squirrelsleep.base.common.EditDrawableText
import com.dortemex.squirrelsleep.base.common.clearTextAdapter
import com.dortemex.squirrelsleep.base.common.passwordTextBySelectedAdapter
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.TextViewEx
import com.dortemex.squirrelsleep.core.ext.codeRegex
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.passwordRegex
import com.dortemex.squirrelsleep.core.ext.phoneRegex
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.showAltIconToast
import com.dortemex.squirrelsleep.core.ext.showIconToast
import com.dortemex.squirrelsleep.core.ext.showPlainToast
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.login.R
import com.dortemex.squirrelsleep.login.databinding.FragmentLoginWithRegisterBinding
import com.dortemex.squirrelsleep.login.viewmodel.LoginMethod
import com.dortemex.squirrelsleep.login.viewmodel.LoginRegisterAndForgetCheckPhoneViewModel
import com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.util.HashMap

/**
 * With this form of the annotation the class extends the generated Hilt_LoginRegisterFragment,
 * which in turn extends BaseFragment with this binding type.
 */
@AndroidEntryPoint(BaseFragment::class)
class LoginRegisterFragment :
    Hilt_LoginRegisterFragment<FragmentLoginWithRegisterBinding>() {

    /**
     * Scoped to the host activity, so every fragment of that activity using activityViewModels
     * gets this same instance, including its countdown and login method.
     */
    private val loginViewModel by activityViewModels<LoginViewModel>()

    /**
     * Fragment-scoped and used only for the registered-phone check, whose answer arrives through
     * phoneRegisteredFlow in collectFlows.
     */
    private val checkPhoneViewModel: LoginRegisterAndForgetCheckPhoneViewModel by viewModels()

    /**
     * Each input reader trims surrounding whitespace, so " 123 " reads as "123". A null binding or
     * null text yields an empty string instead of throwing.
     */
    private fun phoneInput(): String {
        return binding?.etPhone?.text?.trim()?.toString().orEmpty()
    }

    private fun passwordInput(): String {
        return binding?.etPassword?.text?.trim()?.toString().orEmpty()
    }

    private fun secondPasswordInput(): String {
        return binding?.etSecondPassword?.text?.trim()?.toString().orEmpty()
    }

    private fun codeInput(): String {
        return binding?.etCode?.text?.trim()?.toString().orEmpty()
    }

    /**
     * Every length filter is appended to the field's existing filters rather than replacing them,
     * so filters set earlier still apply.
     */
    private fun FragmentLoginWithRegisterBinding.setupInputFilters() {
        // phone
        etPhone.filters = etPhone.filters.toMutableList().apply {
            add(InputFilter.LengthFilter(11))
        }.toTypedArray()
        etPhone.inputType = InputType.TYPE_CLASS_NUMBER
        etPhone.clearTextAdapter()
        // This captures whatever focus listener is present after clearTextAdapter and calls it
        // first, so the new listener adds behaviour without discarding the old one.
        val previousFocus = etPhone.onFocusChangeListener
        etPhone.setOnFocusChangeListener { v, hasFocus ->
            previousFocus?.onFocusChange(v, hasFocus)
            if (!hasFocus) {
                // On losing focus, the phone is sent for the registered check even if it is
                // invalid or empty.
                checkPhoneViewModel.checkPhone(phone = phoneInput())
                // The label is hidden for a valid or an empty number and shown otherwise. For
                // example, "" hides it, and a partial number that fails phoneRegex shows it.
                tvPhoneError.isGone = phoneInput().matches(phoneRegex) || phoneInput().isEmpty()
            }
            updateLoginButton()
        }
        // The button is recomputed on every edit, not only when focus leaves the field.
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
            }
        })

        // password
        etPassword.filters = etPassword.filters.toMutableList().apply {
            add(InputFilter.LengthFilter(18))
        }.toTypedArray()
        etPassword.passwordTextBySelectedAdapter()
        // The drawable click handler already installed by passwordTextBySelectedAdapter is kept
        // and still runs before the mirroring below.
        val previousClickListener = etPassword.clickListener
        etPassword.clickListener = EditDrawableText.OnDrawableClickListener { drawableIndex, view ->
            val selected = !etPassword.isSelected
            previousClickListener?.onDrawableClick(drawableIndex, view)
            // Only drawable index 1 is mirrored; clicks on other drawables reach only the chained
            // handler.
            if (drawableIndex == 1) {
                etSecondPassword.isSelected = selected
                etSecondPassword.inputType = if (selected) {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
            }
        }

        // second password
        etSecondPassword.filters = etSecondPassword.filters.toMutableList().apply {
            add(InputFilter.LengthFilter(18))
        }.toTypedArray()
        etSecondPassword.passwordTextBySelectedAdapter()
        val previousClickListener2 = etSecondPassword.clickListener
        // This is the same chaining and mirroring as for etPassword, in the other direction.
        etSecondPassword.clickListener = EditDrawableText.OnDrawableClickListener { drawableIndex, view ->
            val selected = !etSecondPassword.isSelected
            previousClickListener2?.onDrawableClick(drawableIndex, view)
            if (drawableIndex == 1) {
                etPassword.isSelected = selected
                etPassword.inputType = if (selected) {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
            }
        }

        // code
        etCode.filters = etCode.filters.toMutableList().apply {
            // Codes longer than 6 characters are cut off as they are typed; the format itself is
            // checked only on submit by codeRegex.
            add(InputFilter.LengthFilter(6))
        }.toTypedArray()
        etCode.inputType = InputType.TYPE_CLASS_NUMBER
        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    /**
     * Returns true only when the trimmed phone matches phoneRegex. A missing binding, an empty
     * field and a mismatch each show their own toast and return false.
     */
    private fun checkPhoneInput(): Boolean {
        val binding = this.binding
        if (binding == null) {
            context?.showAltIconToast(getString(R.string.please_in_your_phone))
            return false
        }
        if (phoneInput().isEmpty()) {
            context?.showAltIconToast(getString(R.string.phone_not_completed))
            return false
        }
        val phoneRight = phoneInput().matches(phoneRegex)
        if (!phoneRight) {
            context?.showAltIconToast(getString(R.string.wrong_phone))
        }
        return phoneRight
    }

    /**
     * The comparison uses trimmed values, so "abc " and "abc" count as the same password.
     */
    private fun checkPasswordsSame(): Boolean {
        if (passwordInput() != secondPasswordInput()) {
            context?.showPlainToast(getString(R.string.please_input_same_password))
            return false
        }
        return true
    }

    /**
     * The countdown that follows is reported through countdownFlow and rendered in collectFlows.
     */
    private fun sendCode() {
        if (!checkPhoneInput()) {
            return
        }
        loginViewModel.sendSmsCode(phoneInput())
    }

    /**
     * One watcher class is attached to both password fields. It works in onTextChanged, where the
     * field already holds the new text.
     */
    private fun FragmentLoginWithRegisterBinding.setupPasswordWatchers() {
        arrayOf(etPassword, etSecondPassword).forEach { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Mismatch is tested before format. If one field matches passwordRegex, the
                    // other is non-empty and the two differ, the same-password message wins even
                    // if the other field's format is also wrong.
                    if (passwordInput().matches(passwordRegex) && secondPasswordInput().isNotEmpty() && passwordInput() != secondPasswordInput()) {
                        // The anchor and the visible label always receive the same text, but only
                        // tvPasswordError's visibility is toggled.
                        arrayOf(tvPasswordErrorAnchor, tvPasswordError).forEach {
                            it.text = getString(R.string.please_input_same_password)
                        }
                        tvPasswordError.isVisible = true
                    } else if (secondPasswordInput().matches(passwordRegex) && passwordInput().isNotEmpty() && passwordInput() != secondPasswordInput()) {
                        arrayOf(tvPasswordErrorAnchor, tvPasswordError).forEach {
                            it.text = getString(R.string.please_input_same_password)
                        }
                        tvPasswordError.isVisible = true
                    } else if (!secondPasswordInput().matches(passwordRegex) && !passwordInput()
                            .matches(passwordRegex)
                    ) {
                        arrayOf(tvPasswordErrorAnchor, tvPasswordError).forEach {
                            it.text = getString(R.string.please_input_password_format)
                        }
                        tvPasswordError.isVisible = true
                    } else {
                        tvPasswordError.isGone = true
                    }
                    updateLoginButton()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        }
    }

    /**
     * Returns the agreement state at call time without waiting. When it is false, the dialog is
     * shown and action runs later from its button, so callers must return on false and run the
     * action themselves on true. That way the action runs once per tap either way.
     */
    private fun checkPrivacyAgreed(action: () -> Unit): Boolean {
        val privacyIsAgreed = binding?.tvPrivacy?.isSelected == true
        if (privacyIsAgreed.not()) {
            FragmentExt.showDialogFragment(
                DialogOneMessageOneBtnOneCloseFragment.newInstance(
                    message = getString(R.string.please_read_and_agree_content),
                    btnString = getString(R.string.agree_and_register),
                ) {
                    val privacyCheckBox = binding?.tvPrivacy
                    // Both views are ticked so that they stay in step with the vPrivacy toggle,
                    // and later calls see tvPrivacy as selected.
                    privacyCheckBox?.isSelected = true
                    binding?.ivPrivacy?.isSelected = true
                    action.invoke()
                    // 日志
                    val params = HashMap<String, Any>()
                    // Inside this lambda, `this` is still the fragment, so page_name is the
                    // runtime class's simple name.
                    params["page_name"] = this::class.java.simpleName
                    params["action"] = "click"
                    params["popup_name"] = "agreement_check_popup"
                    params["btn_name"] = "go_to_see"
                    VolcanoLoggerTracker.getInstance().trackEvent("popup_event", params)
                },
                childFragmentManager,
                "agree privacy"
            )
            // 日志
            val params = HashMap<String, Any>()
            // A show event is logged each time the dialog is opened, before any button press.
            params["page_name"] = this::class.java.simpleName
            params["action"] = "show"
            params["popup_name"] = "agreement_check_popup"
            VolcanoLoggerTracker.getInstance().trackEvent("popup_event", params)
        }
        return privacyIsAgreed
    }

    /**
     * A null binding is reported with a toast. A format failure writes its message into both error
     * labels, shows the label and also toasts.
     */
    private fun checkPasswordInput(): Boolean {
        val binding = this.binding
        if (binding == null) {
            context?.showAltIconToast(getString(R.string.please_input_password))
            return false
        }
        val right = passwordInput().matches(passwordRegex)
        if (!right) {
            binding?.tvPasswordError?.setText(R.string.please_input_password_format)
            binding?.tvPasswordErrorAnchor?.setText(R.string.please_input_password_format)
            binding?.tvPasswordError?.isVisible = true
            context?.showPlainToast(getString(R.string.please_input_password_format))
        }
        return right
    }

    private fun checkCodeInput(): Boolean {
        val binding = this.binding
        if (binding == null) {
            context?.showAltIconToast(getString(R.string.please_input_password))
            return false
        }
        // The code's format is validated here only. updateLoginButton checks nothing beyond the
        // code being non-empty.
        val right = codeInput().matches(codeRegex)
        if (!right) {
            context?.showAltIconToast(getString(R.string.wrong_code))
        }
        return right
    }

    private fun FragmentLoginWithRegisterBinding.setClickListeners() {
        ivBack.setDelayClickListener {
            activity?.finish()
        }
        vPrivacy.setDelayClickListener {
            // tvPrivacy is the state read by checkPrivacyAgreed; ivPrivacy is kept equal to it.
            val newState = !tvPrivacy.isSelected
            tvPrivacy.isSelected = newState
            ivPrivacy.isSelected = newState
        }
        tvGainCode.setDelayClickListener {
            sendCode()
        }
        // The checks run in order and stop at the first failure, so one tap shows at most one
        // toast. The privacy step comes last, so the dialog appears only for otherwise valid
        // input.
        btnLogin.setDelayClickListener {
            if (!checkPhoneInput()) {
                return@setDelayClickListener
            }
            if (!checkPasswordInput()) {
                return@setDelayClickListener
            }
            if (!checkPasswordsSame()) {
                return@setDelayClickListener
            }
            if (!checkCodeInput()) {
                return@setDelayClickListener
            }
            // When the terms are not yet agreed, registerLogin is deferred to the dialog. It then
            // reads the fields when the dialog button is pressed, not at the time of this tap.
            if (!checkPrivacyAgreed {
                    // 注册并登录
                    loginViewModel.registerLogin(
                        phone = phoneInput(),
                        password = passwordInput(),
                        smsCode = codeInput()
                    )
                }) {
                return@setDelayClickListener
            }
            // 注册并登录
            loginViewModel.registerLogin(
                phone = phoneInput(),
                password = passwordInput(),
                smsCode = codeInput()
            )
        }
    }

    private fun FragmentLoginWithRegisterBinding.collectFlows() {
        observeFlow(checkPhoneViewModel.phoneRegisteredFlow) {
            // Comparing with true treats both false and null as "not registered".
            if (it == true) {
                context?.showPlainToast(getString(R.string.phone_num_register_already))
            }
        }
        observeFlow(loginViewModel.countdownFlow) { time ->
            if (time == loginViewModel.countdownSeconds) {
                context?.showIconToast(getString(R.string.code_sent))
            }
            tvGainCode.text = if (time > 0) "${time}s" else getString(R.string.gain_code)
            // Blocking clicks while time > 0 stops another send from starting during a running
            // countdown.
            tvGainCode.isClickable = time <= 0
        }
    }

    /**
     * The button is enabled only when the code is non-empty, the phone and first password match
     * their regexes, and both passwords are non-empty and equal. This makes btnLogin's own checks
     * mostly a second line of defence.
     */
    private fun FragmentLoginWithRegisterBinding.updateLoginButton() {
        btnLogin.isEnabled =
            codeInput().isNotEmpty() &&
                    phoneInput().isNotEmpty() && phoneInput().matches(phoneRegex) &&
                    passwordInput().isNotEmpty() && passwordInput().matches(passwordRegex) &&
                    secondPasswordInput().isNotEmpty() && passwordInput() == secondPasswordInput()
    }

    private fun FragmentLoginWithRegisterBinding.setupLoginMethodClicks() {
        // Switching to code login is not gated by the privacy checkbox, unlike the other three
        // icons.
        ivPhone.setDelayClickListener {
            loginViewModel.setLoginMethod(LoginMethod.LOGIN_WITH_CODE)
        }
        ivQq.setDelayClickListener {
            // 隐私恭喜没有勾选
            if (!checkPrivacyAgreed {
                    loginViewModel.showNotSupported(context = requireActivity())
                }) {
                return@setDelayClickListener
            }
            loginViewModel.showNotSupported(context = requireActivity())
        }
        ivWechat.setDelayClickListener {
            // 隐私恭喜没有勾选
            if (!checkPrivacyAgreed {
                    loginViewModel.loginWithWeChat(context = requireActivity())
                }) {
                return@setDelayClickListener
            }
            loginViewModel.loginWithWeChat(context = requireActivity())
        }
        ivAliZhifubao.setDelayClickListener { // 隐私恭喜没有勾选
            if (!checkPrivacyAgreed {
                    loginViewModel.loginWithAliAuth(context = requireActivity())
                }) {
                return@setDelayClickListener
            }
            loginViewModel.loginWithAliAuth(context = requireActivity())
        }
    }

    override fun initViews() {
        binding?.run {
            // Flows are collected before the listeners are installed, so countdown state from the
            // shared view model is applied as soon as the view exists.
            collectFlows()
            setupLoginMethodClicks()
            with(TextViewEx) {
                // Segments paired with null are plain text; segments paired with a lambda are
                // clickable and open an agreement page in a web-view dialog.
                tvPrivacy.setClickTextList(
                    list = listOf(
                        "我已阅读并同意" to null,
                        "《用户协议》" to {
                            FragmentExt.showDialogFragment(
                                CommonWebViewDialogFragment.newInstance(
                                    urlPath = "api/agreement/user/${ChannelIdExt.channelId}.html",
                                    title = getString(R.string.app_name) + "用户协议"
                                ),
                                childFragmentManager,
                                "privacy"
                            )
                        },
                        "和" to null,
                        "《隐私政策》" to {
                            FragmentExt.showDialogFragment(
                                CommonWebViewDialogFragment.newInstance(
                                    urlPath = "api/agreement/private/${ChannelIdExt.channelId}.html",
                                    title = getString(R.string.app_name) + "隐私政策",
                                ),
                                childFragmentManager,
                                "privacy"
                            )
                        }
                    ),
                    color = Color.parseColor("#4A70F5"),
                    underline = false
                )
            }
            // The button starts disabled and is re-enabled only through updateLoginButton, which
            // runs on edits and when the phone field loses focus.
            btnLogin.isEnabled = false
            setupInputFilters()
            setupPasswordWatchers()
            setClickListeners()
        }
    }

    /**
     * This returns a fixed literal, whereas the tracking events in checkPrivacyAgreed use the
     * runtime class's simple name.
     */
    override fun getPageName(): String {
        return "LoginRegisterFragment"
    }
}
