/*
 * Drives phone-and-password login on a LoginViewModel shared with the hosting activity. initViews
 * wires the agreement links, input limits and click handlers, and the login button is enabled only
 * while both trimmed fields are non-empty. A login click validates the phone, then the password,
 * then the agreement tick. If the agreement is unticked, a dialog appears and its confirm button
 * ticks it and starts the login. Switching to another login method goes through
 * LoginViewModel.setLoginMethod, and the third-party buttons pass the same agreement check before
 * calling the view model.
 */
package com.dortemex.squirrelsleep.login.ui

import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.base.common.DialogOneMessageOneBtnOneCloseFragment
import com.dortemex.squirrelsleep.base.common.clearTextAdapter
import com.dortemex.squirrelsleep.base.common.passwordTextAdapter
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.TextViewEx.setClickTextList
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.passwordRegex
import com.dortemex.squirrelsleep.core.ext.phoneRegex
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.showAltIconToast
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.login.R
import com.dortemex.squirrelsleep.login.databinding.FragmentLoginWithPasswordBinding
import com.dortemex.squirrelsleep.login.viewmodel.LoginMethod
import com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * 密码登录Fragment
 *
 * 提供手机号 + 密码的登录方式。
 */
@AndroidEntryPoint(BaseFragment::class)
class LoginInWithPasswordFragment : Hilt_LoginInWithPasswordFragment<FragmentLoginWithPasswordBinding>() {

    // 与 Activity 共享的 ViewModel
    private val viewModelLazy by activityViewModels<LoginViewModel>()

    /**
     * Nothing is wired when the binding is null. The button is disabled before the text watchers
     * are attached, so it stays off until a field changes.
     */
    override fun initViews() {
        val binding = this.binding ?: return

        // 收集 Flow 和 LiveData
        collectFlowAndLiveData(binding)

        // 设置登录方式切换和第三方登录按钮
        setupLoginMethodSwitches(binding)

        // 设置隐私协议文本和点击事件
        binding.tvPrivacy.setClickTextList(
            listOf(
                "我已阅读并同意" to null,
                "《用户协议》" to {
                    // The channel id picks a per-channel agreement page. Both links show their
                    // dialog under the same "privacy" tag.
                    val path = "api/agreement/user/${ChannelIdExt.channelId}.html"
                    FragmentExt.showDialogFragment(
                        CommonWebViewDialogFragment.newInstance(
                            path, "${getString(R.string.app_name)}用户协议"
                        ), childFragmentManager, "privacy"
                    )
                },
                "和" to null,
                "《隐私政策》" to {
                    val path = "api/agreement/private/${ChannelIdExt.channelId}.html"
                    FragmentExt.showDialogFragment(
                        CommonWebViewDialogFragment.newInstance(
                            path, "${getString(R.string.app_name)}隐私政策"
                        ), childFragmentManager, "privacy"
                    )
                }
            ), Color.parseColor("#4A70F5"), false
        )

        // 初始化登录按钮状态
        binding.btnLogin.isEnabled = false

        // 设置输入框监听
        setupInputFilters(binding)

        // 设置点击事件
        setupClickListeners(binding)
    }

    // 获取手机号和密码
    private fun getPhone(): String = binding?.etPhone?.text?.toString()?.trim() ?: ""

    /**
     * Trimming drops outer spaces, so " abc1 " counts as "abc1". A null binding or null text gives
     * "" instead of failing.
     */
    private fun getPassword(): String = binding?.etPassword?.text?.toString()?.trim() ?: ""

    // 密码格式验证
    private fun validatePassword(): Boolean {
        // With a binding, the result is passwordRegex.matches on the trimmed password, and a
        // mismatch shows the wrong_password toast. An empty password has no separate branch and
        // goes through the regex too. Without a binding, it returns false with the
        // please_input_password toast.
        binding?.let { binding ->
            val password = getPassword()
            val regex = passwordRegex
            return regex.matches(password).also {
                if (!it) {

                    context?.let { context ->
                        context.showAltIconToast(getString(R.string.wrong_password))
                    }
                }
            }
        } ?: return false.also {
            context?.let { context ->
                context.showAltIconToast(getString(R.string.please_input_password))
            }
        }
    }

    // 账号验证（格式+非空）
    private fun validatePhone(): Boolean {
        // There are three outcomes. A null binding returns false with phone_not_be_null. An empty
        // trimmed phone returns false with phone_not_completed. Otherwise phoneRegex decides, and
        // a mismatch shows wrong_phone.
        binding?.let { binding ->
            val phoneStr = getPhone()
            return when {
                phoneStr.isEmpty() -> false.also {
                    context?.let { context ->
                        context.showAltIconToast(getString(R.string.phone_not_completed))
                    }
                }

                else -> { // 格式验证
                    val regex = phoneRegex
                    return regex.matches(phoneStr).also {
                        if (!it) {

                            context?.let { context ->
                                context.showAltIconToast(getString(R.string.wrong_phone))
                            }
                        }
                    }
                }
            }
        } ?: return false.also {
            context?.let { context ->
                context.showAltIconToast(getString(R.string.phone_not_be_null))
            }
        }
    }

    // 隐私协议验证，未同意时弹窗，同意后执行 action
    private fun checkPrivacyAgreed(action: () -> Unit): Boolean {
        // The agreement state lives in tvPrivacy.isSelected, which the vPrivacy click and the
        // dialog's confirm both set.
        val agreed = binding?.tvPrivacy?.isSelected == true
        // When unticked, this returns false right away while the dialog stays open. The action
        // runs later, only if the user confirms. Callers run the action themselves only on true,
        // so it runs once on either path.
        if (!agreed) {
            val dialog = DialogOneMessageOneBtnOneCloseFragment.newInstance(
                getString(R.string.please_read_and_agree_content),
                getString(R.string.agree_and_register)
            ) {
                // Ticking both views here lets later checks pass without showing the dialog again.
                // The action comes after the tick.
                binding?.tvPrivacy?.isSelected = true
                binding?.ivPrivacy?.isSelected = true
                action()

                // A click event is logged after the action runs, so it records each confirmation.
                val map = HashMap<String, Any>()
                map["page_name"] = javaClass.simpleName
                map["action"] = "click"
                map["popup_name"] = "agreement_check_popup"
                map["btn_name"] = "go_to_see"
                VolcanoLoggerTracker.getInstance().trackEvent("popup_event", map)
            }
            FragmentExt.showDialogFragment(dialog, childFragmentManager, "agree privacy")

            // A show event is logged each time the dialog is opened.
            val map = HashMap<String, Any>()
            map["page_name"] = LoginInWithPasswordFragment::class.java.simpleName
            map["action"] = "show"
            map["popup_name"] = "agreement_check_popup"
            VolcanoLoggerTracker.getInstance().trackEvent("popup_event", map)
        }
        return agreed
    }

    /**
     * A fixed string is used as the page name.
     */
    override fun getPageName(): String {
        return "LoginInWithPasswordFragment"
    }

    // 获取ViewModel
    private fun getViewModel(): LoginViewModel {
        return viewModelLazy
    }

    // 设置点击事件
    private fun setupClickListeners(binding: FragmentLoginWithPasswordBinding) {

        // 返回按钮
        binding.ivBack.setDelayClickListener {
            activity?.finish()
        }

        // 切换隐私协议勾选状态
        binding.vPrivacy.setDelayClickListener {
            // The text view and the icon are flipped to the same new value, which keeps them in
            // sync.
            val isSelected = binding.tvPrivacy.isSelected
            binding.tvPrivacy.isSelected = !isSelected
            binding.ivPrivacy.isSelected = !isSelected
        }

        // 忘记密码
        binding.tvForgetPassword.setDelayClickListener {
            val dialog = DialogForgetPasswordFragment.newInstance()
            FragmentExt.showDialogFragment(dialog, childFragmentManager, "forgetPassword")
        }

        // 登录按钮点击事件
        binding.btnLogin.setDelayClickListener {
            // Checks run in this order and stop at the first failure, so at most one validation
            // toast appears per click.
            if (!validatePhone()) return@setDelayClickListener
            if (!validatePassword()) return@setDelayClickListener
            // loginPassword is called directly when agreement is already ticked. Otherwise it is
            // called from the dialog callback, which reads the phone and password at the moment of
            // confirmation.
            if (checkPrivacyAgreed {
                    getViewModel().loginPassword(getPhone(), getPassword())
                }) {
                getViewModel().loginPassword(getPhone(), getPassword())
            }
        }
    }

    // 设置输入过滤器
    private fun setupInputFilters(binding: FragmentLoginWithPasswordBinding) {
        // The phone is capped at 11 characters and uses a number keypad.
        binding.etPhone.filters += InputFilter.LengthFilter(11)
        binding.etPhone.inputType = InputType.TYPE_CLASS_NUMBER
        // clearTextAdapter is applied after the filter and input type are set.
        binding.etPhone.clearTextAdapter()

        // 输入变化时更新登录按钮状态
        binding.etPhone.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Both watchers compute the same expression, so a change in either field
                    // updates the button. Input of only spaces keeps it disabled because of the
                    // trim.
                    binding.btnLogin.isEnabled = (getPassword().isNotEmpty() && getPhone().isNotEmpty())
                }
            })

        // The password is capped at 18 characters before passwordTextAdapter is applied.
        binding.etPassword.filters += InputFilter.LengthFilter(18)
        binding.etPassword.passwordTextAdapter()

        binding.etPassword.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // This mirrors the phone watcher so both fields must be filled.
                    binding.btnLogin.isEnabled = (getPassword().isNotEmpty() && getPhone().isNotEmpty())
                }
            },
        )
    }

    // 收集 Flow 和 LiveData
    private fun collectFlowAndLiveData(
        binding: FragmentLoginWithPasswordBinding
    ) {
        // 根据状态显示或隐藏一键登录
        observeLiveData(getViewModel().privacyAgreedData) { isAgree ->
            binding.tvChangeOneKey.isVisible = isAgree
        }
    }

    /**
     * 设置登录方式切换和第三方登录按钮的点击事件
     */
    private fun setupLoginMethodSwitches(binding: FragmentLoginWithPasswordBinding) {
        // 切换登录方式到快速注册并登录
        binding.tvChangeRegister.setDelayClickListener {
            // Only the login method in the shared view model is changed here. The screen swap
            // happens wherever that value is observed.
            getViewModel().setLoginMethod(LoginMethod.REGISTER_AND_LOGIN)
        }
        // 使用验证码登录切换登录方式到验证码登录
        binding.tvChangeCode.setDelayClickListener {
            getViewModel().setLoginMethod(LoginMethod.LOGIN_WITH_CODE)
        }
        // 一键登录
        binding.tvChangeOneKey.setDelayClickListener {
            // The view model receives the activity for one-key login. This button is visible only
            // while privacyAgreedData is true.
            getViewModel().loginWithOneKey(requireActivity())
        }

        // 激活QQ登录
        binding.ivQq.setDelayClickListener {
            // This follows the same gate as login: when agreement is missing, showNotSupported
            // runs only from the dialog's confirm.
            if (!checkPrivacyAgreed {
                    getViewModel().showNotSupported(requireActivity())
                }) {
                return@setDelayClickListener
            }
            getViewModel().showNotSupported(requireActivity())
        }
        // 激活微信登录
        binding.ivWechat.setDelayClickListener {
            // WeChat login uses the same pattern, with the activity passed to the view model.
            if (!checkPrivacyAgreed {
                    getViewModel().loginWithWeChat(requireActivity())
                }) {
                return@setDelayClickListener
            }
            getViewModel().loginWithWeChat(requireActivity())
        }
        // 激活支付宝登录
        binding.ivAliZhifubao.setDelayClickListener {
            // Alipay login uses the same pattern, so each path calls loginWithAliAuth at most once
            // per click.
            if (!checkPrivacyAgreed {
                    getViewModel().loginWithAliAuth(requireActivity())
                }) {
                return@setDelayClickListener
            }
            getViewModel().loginWithAliAuth(requireActivity())
        }
    }
}
