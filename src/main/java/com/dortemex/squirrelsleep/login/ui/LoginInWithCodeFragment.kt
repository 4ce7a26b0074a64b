/*
 * Runs phone-number and SMS-code login, sharing an activity-scoped LoginViewModel that also
 * handles login-method switches, sending codes and third-party logins. initViews wires things in
 * this order: observers, method switches, the agreement link text, a disabled login button, input
 * watchers, then click handlers. Whether the user has agreed to the privacy terms lives only in
 * tvPrivacy's selected state, which ivPrivacy mirrors. Login and third-party actions go through
 * ensurePrivacyAgreed, which either lets the caller proceed or defers the same action to an
 * agreement dialog. The view model's countdown flow drives the get-code label and the code-sent
 * toast.
 */
package com.dortemex.squirrelsleep.login.ui

import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.activityViewModels
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.base.common.DialogOneMessageOneBtnOneCloseFragment
import com.dortemex.squirrelsleep.base.common.clearTextAdapter
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.TextViewEx.setClickTextList
import com.dortemex.squirrelsleep.core.ext.codeRegex
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.phoneRegex
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.showAltIconToast
import com.dortemex.squirrelsleep.core.ext.showIconToast
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.login.R
import com.dortemex.squirrelsleep.login.databinding.FragmentLoginWithCodeBinding
import com.dortemex.squirrelsleep.login.viewmodel.LoginMethod
import com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class LoginInWithCodeFragment : Hilt_LoginInWithCodeFragment<FragmentLoginWithCodeBinding>() {
    /**
     * Scoped to the host activity, so the same LoginViewModel instance outlives this fragment's
     * view and is shared with anything else in that activity.
     */
    private val viewModel by activityViewModels<LoginViewModel>()
    override fun getPageName(): String = "LoginInWithCodeFragment"

    override fun initViews() {
        // When the binding is null, no observers, listeners or input rules are set up.
        binding?.let { binding ->
            observeViewModel(binding)
            bindLoginMethodSwitches(binding)
            val tvService = binding.tvPrivacy
            // Each pair is a text segment and an optional click action, where null marks plain
            // text. Both links open a web dialog whose path includes the channel id and whose
            // title is prefixed with the app name.
            tvService.setClickTextList(
                listOf(
                    "我已阅读并同意" to null,
                    "《用户协议》" to {
                        FragmentExt.showDialogFragment(
                            CommonWebViewDialogFragment.newInstance(
                                "api/agreement/user/" + ChannelIdExt.channelId + ".html", "${getString(R.string.app_name)}用户协议"
                            ), childFragmentManager, "privacy"
                        )
                    },
                    "和" to null,
                    "《隐私政策》" to {
                        FragmentExt.showDialogFragment(
                            CommonWebViewDialogFragment.newInstance(
                                "api/agreement/private/" + ChannelIdExt.channelId + ".html", "${getString(R.string.app_name)}隐私政策"
                            ), childFragmentManager, "privacy"
                        )
                    }
                ), Color.parseColor("#4A70F5"), false
            )

            // Stays disabled until both watchers below see a non-empty trimmed phone and code.
            binding.btnLogin.isEnabled = false
            setupInputFields(binding)
            setClickListeners(binding)
        }

    }

    private fun bindLoginMethodSwitches(binding: FragmentLoginWithCodeBinding) {
        binding.tvChangeRegister.setDelayClickListener {
            viewModel.setLoginMethod(LoginMethod.REGISTER_AND_LOGIN)
        }
        binding.tvChangePassword.setDelayClickListener {
            viewModel.setLoginMethod(LoginMethod.LOGIN_WITH_PASSWORD)
        }
        binding.tvChangeOneKey.setDelayClickListener {
            viewModel.loginWithOneKey(requireActivity())
        }
        binding.ivQq.setDelayClickListener {
            // Each third-party handler uses the same pattern. If the terms are not yet agreed, the
            // action is handed to the dialog and the handler returns. Otherwise the action runs
            // directly, so it runs once on either path.
            if (!ensurePrivacyAgreed { viewModel.showNotSupported(requireActivity()) }) return@setDelayClickListener
            viewModel.showNotSupported(requireActivity())
        }
        binding.ivWechat.setDelayClickListener {
            if (!ensurePrivacyAgreed { viewModel.loginWithWeChat(requireActivity()) }) return@setDelayClickListener
            viewModel.loginWithWeChat(requireActivity())
        }
        binding.ivAliZhifubao.setDelayClickListener {
            if (!ensurePrivacyAgreed { viewModel.loginWithAliAuth(requireActivity()) }) return@setDelayClickListener
            viewModel.loginWithAliAuth(requireActivity())
        }
    }

    private fun setupInputFields(binding: FragmentLoginWithCodeBinding) {
        // += appends to any existing filters instead of replacing them, and caps input at 11
        // characters.
        binding.etPhone.filters += InputFilter.LengthFilter(11) // 限制最大长度11
        binding.etPhone.inputType = InputType.TYPE_CLASS_NUMBER   // 限制输入类型为数字
        binding.etPhone.clearTextAdapter()
        binding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Both fields are re-read on every edit, so either watcher gives the same result. For
            // example, a phone of only spaces trims to "" and keeps the button disabled.
            override fun afterTextChanged(s: Editable?) {
                val hasCode = getCode().isNotEmpty()
                val hasPhone = getPhone().isNotEmpty()
                binding.btnLogin.isEnabled = hasCode && hasPhone
            }
        })

        // The code field is capped at 6 characters.
        binding.etCode.filters += InputFilter.LengthFilter(6) // 限制最大长度6
        binding.etCode.inputType = InputType.TYPE_CLASS_NUMBER   // 限制输入类型为数字
        binding.etCode.clearTextAdapter()
        binding.etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val hasCode = getCode().isNotEmpty()
                val hasPhone = getPhone().isNotEmpty()
                binding.btnLogin.isEnabled = hasCode && hasPhone
            }
        })
    }

    /**
     * One-key login is shown only while the view model reports agreement. That LiveData is
     * separate from the local tvPrivacy selection.
     */
    private fun observeViewModel(binding: FragmentLoginWithCodeBinding) {
        observeLiveData(viewModel.privacyAgreedData) { agreed ->
            binding.tvChangeOneKey.visibility = if (agreed) View.VISIBLE else View.GONE
        }
        observeFlow(viewModel.countdownFlow) { remaining ->
            if (remaining == viewModel.countdownSeconds) {
                context?.showIconToast(getString(R.string.code_sent))
            }
            binding.tvGainCode.text = if (remaining > 0) "${remaining}s" else getString(R.string.gain_code)
            // The label is clickable only when remaining is 0 or less, so a new request cannot
            // start mid-countdown.
            binding.tvGainCode.isClickable = (remaining <= 0)
        }
    }

    private fun setClickListeners(binding: FragmentLoginWithCodeBinding) {
        binding.ivBack.setDelayClickListener {
            activity?.finish()
        }
        // Toggles the tvPrivacy selection, which ensurePrivacyAgreed reads, and copies it to the
        // icon.
        binding.vPrivacy.setDelayClickListener {
            binding.tvPrivacy.isSelected = !binding.tvPrivacy.isSelected
            binding.ivPrivacy.isSelected = binding.tvPrivacy.isSelected
        }
        binding.tvGainCode.setDelayClickListener {
            sendCode()
        }
        binding.btnLogin.setDelayClickListener {
            // Phone and code are checked before the privacy check, so the agreement dialog only
            // appears once the input is valid.
            if (!validatePhone()) return@setDelayClickListener
            if (!validateCode()) return@setDelayClickListener
            if (!ensurePrivacyAgreed { viewModel.verifySmsCode(getPhone(), getCode()) }) return@setDelayClickListener
            viewModel.verifySmsCode(getPhone(), getCode())
        }
    }

    /**
     * Both getters return "" when the binding or text is null, and trim whitespace so that spaces
     * alone count as empty.
     */
    private fun getPhone() = binding?.etPhone?.text?.toString()?.trim() ?: ""
    private fun getCode() = binding?.etCode?.text?.toString()?.trim() ?: ""

    /**
     * Public entry point that sends only after the phone passes validation. The countdown that
     * follows arrives through countdownFlow.
     */
    fun sendCode() {
        if (!validatePhone()) return
        viewModel.sendSmsCode(getPhone())
    }

    /**
     * Returns whether the privacy terms are already accepted; otherwise shows the agreement
     * dialog, which runs [action] once the user agrees.
     */
    private fun ensurePrivacyAgreed(action: () -> Unit): Boolean {
        // A false result means the dialog was shown instead, so callers must return. The action
        // then runs later from the dialog's callback, never from this call.
        val agreed = binding?.tvPrivacy?.isSelected == true
        if (!agreed) {
            val dialogFragment = DialogOneMessageOneBtnOneCloseFragment.newInstance(
                getString(R.string.please_read_and_agree_content), getString(R.string.agree_and_register)
            ) {
                // Selecting both views makes later calls pass straight through. The deferred
                // action then runs, followed by a click tracking event.
                binding?.tvPrivacy?.isSelected = true
                binding?.ivPrivacy?.isSelected = true
                action.invoke()
                val map = HashMap<String, Any>()
                map["page_name"] = this::class.java.simpleName
                map["action"] = "click"
                map["popup_name"] = "agreement_check_popup"
                map["btn_name"] = "go_to_see"
                VolcanoLoggerTracker.getInstance().trackEvent("popup_event", map)
            }
            FragmentExt.showDialogFragment(dialogFragment, childFragmentManager, "agree privacy")
            // A show event is tracked every time the dialog is opened for an unagreed state.
            val map = HashMap<String, Any>()
            map["page_name"] = LoginInWithCodeFragment::class.java.simpleName
            map["action"] = "show"
            map["popup_name"] = "agreement_check_popup"
            VolcanoLoggerTracker.getInstance().trackEvent("popup_event", map)
        }
        return agreed
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: missing binding,
     * empty trimmed phone, then a mismatch against phoneRegex.
     */
    private fun validatePhone(): Boolean {
        if (binding == null) {
            context?.showAltIconToast(getString(R.string.phone_not_be_null))
            return false
        }
        if (getPhone().isEmpty()) {
            context?.showAltIconToast(getString(R.string.phone_not_completed))
            return false
        }
        if (!getPhone().matches(phoneRegex)) {
            context?.showAltIconToast(getString(R.string.wrong_phone))
            return false
        }
        return true
    }

    /**
     * Returns false when the binding is null. Otherwise the result depends on whether the trimmed
     * code matches codeRegex.
     */
    private fun validateCode(): Boolean {
        if (binding == null) {
            context?.showAltIconToast(getString(R.string.code_can_not_null))
            return false
        }
        if (getCode().isEmpty()) {
            context?.showAltIconToast(getString(R.string.code_can_not_null))
        }
        if (!getCode().matches(codeRegex)) {
            context?.showAltIconToast(getString(R.string.wrong_code))
            return false
        }
        return true
    }

    /**
     * Only delegates to the superclass, with no extra teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
