/*
 * Runs a dialog where a user resets a forgotten password using a phone number, an SMS code and a
 * new password typed twice. onViewCreated binds the view, then sets up flow observers, input
 * limits, text watchers and click listeners on that binding. Every getter reads trimmed text from
 * the binding, so each returns an empty string while the binding is null. Text edits and loss of
 * focus on the phone field recompute whether the submit button is enabled. Submitting reruns the
 * validators in order before calling resetPassword, and a Success result dismisses the dialog.
 */
package com.dortemex.squirrelsleep.login.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.common.EditDrawableText
import com.dortemex.squirrelsleep.base.common.clearTextAdapter
import com.dortemex.squirrelsleep.base.common.passwordTextBySelectedAdapter
import com.dortemex.squirrelsleep.core.ext.codeRegex
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.passwordRegex
import com.dortemex.squirrelsleep.core.ext.phoneRegex
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.showAltIconToast
import com.dortemex.squirrelsleep.core.ext.showIconToast
import com.dortemex.squirrelsleep.core.ext.showPlainToast
import com.dortemex.squirrelsleep.login.R
import com.dortemex.squirrelsleep.login.databinding.DialogFragmentForgotPasswordBinding
import com.dortemex.squirrelsleep.login.viewmodel.LoginRegisterAndForgetCheckPhoneViewModel
import com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * @ProjectName:    SquirrelSleep
 * @Package:        com.dortemex.squirrelsleep.login.ui
 * @ClassName:      DialogForgetPasswordFragment
 */
@AndroidEntryPoint(BaseDialogFragment::class)
class DialogForgetPasswordFragment : Hilt_DialogForgetPasswordFragment(R.layout.Z) {

	/**
	 * Scoped to the host activity, so the SMS code request and its countdown live in an instance
	 * shared with anything else in that activity using LoginViewModel.
	 */
	private val loginViewModel: LoginViewModel by activityViewModels()
	/**
	 * Scoped to this fragment; it owns the phone registration check and the reset request.
	 */
	private val checkPhoneViewModel: LoginRegisterAndForgetCheckPhoneViewModel by viewModels()

	/**
	 * Stays null until onViewCreated binds the view; the validators test for null before reading
	 * fields.
	 */
	var binding: DialogFragmentForgotPasswordBinding? = null

	/**
	 * Checks run in order: missing binding, empty phone, then phoneRegex. The first failing check
	 * shows its toast and returns false.
	 */
	private fun validatePhone(): Boolean {
		return when {
			binding == null -> {
				context?.showAltIconToast(getString(R.string.G5))
				false
			}
			getPhone().isEmpty() -> {
				context?.showAltIconToast(getString(R.string.u5))
				false
			}
			!phoneRegex.matches(getPhone()) -> {
				context?.showAltIconToast(getString(R.string.g8))
				false
			}
			else -> true
		}
	}

	/**
	 * An empty password has no branch of its own, so it is judged only by passwordRegex. On
	 * failure the message is written into both error views as well as shown as a toast.
	 */
	private fun validatePasswordFormat(): Boolean {
		return when {
			binding == null -> {
				context?.showAltIconToast(getString(R.string.I5))
				false
			}
			!passwordRegex.matches(getPassword()) -> {
				// 显示红色错误信息
				binding?.tvPasswordError?.setText(R.string.J5)
				binding?.tvPasswordErrorAnchor?.setText(R.string.J5)
				binding?.tvPasswordError?.isVisible = true
				context?.showPlainToast(getString(R.string.J5))
				false
			}
			else -> true
		}
	}

	/**
	 * 检查验证码输入合法性
	 */
	private fun validateCode(): Boolean {
		// There is no separate emptiness check, so an empty code fails only if codeRegex rejects
		// it.
		return when {
			binding == null -> {
				context?.showAltIconToast(getString(R.string.I5))
				false
			}
			!codeRegex.matches(getCode()) -> {
				context?.showAltIconToast(getString(R.string.e8))
				false
			}
			else -> true
		}
	}

	/**
	 * Nothing is sent unless the phone number passes validation first.
	 */
	private fun requestCode() {
		// 手机验证
		if (!validatePhone()) return

		// 请求验证码
		loginViewModel.sendSmsCode(getPhone())
	}

	/**
	 * 手机号
	 */
	private fun getPhone(): String = binding?.etPhone?.text?.toString()?.trim() ?: ""

	/**
	 * 验证码
	 */
	private fun getCode(): String = binding?.etCode?.text?.toString()?.trim() ?: ""

	/**
	 * 密码
	 */
	private fun getPassword(): String = binding?.etPassword?.text?.toString()?.trim() ?: ""

	/**
	 * Trimming means leading or trailing spaces never count toward the match with the first
	 * password.
	 */
	private fun getSecondPassword(): String = binding?.etSecondPassword?.text?.toString()?.trim() ?: ""


	/**
	 * Each length filter is added to the field's existing filters rather than replacing them.
	 */
	private fun DialogFragmentForgotPasswordBinding.limitEditText() {
		// 手机号最多 11 位
		etPhone.apply {
			filters = filters + InputFilter.LengthFilter(11)
			inputType = InputType.TYPE_CLASS_NUMBER

			clearTextAdapter()
		}

		// 密码最多 18 位
		etPassword.apply {
			filters = filters + InputFilter.LengthFilter(18)
			passwordTextBySelectedAdapter()

			// Keeps the listener installed by passwordTextBySelectedAdapter so the wrapper can
			// still call it.
			val originalListener = etPassword.clickListener
			// 切换可见性时同步另一个密码框
			etPassword.clickListener = EditDrawableText.OnDrawableClickListener { position, view ->
				val isVisible = !etPassword.isSelected
				// The target state comes from the selection before the original listener runs, so
				// it does not depend on what that listener changes.
				originalListener?.onDrawableClick(position, view)

				// Only a click on drawable position 1 copies the visibility state to the
				// confirmation field; other positions just pass through.
				if (position == 1) {
					etSecondPassword.apply {
						isSelected = isVisible
						inputType = if (isVisible) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
					}
				}
			}
		}

		// 确认密码最多 18 位
		etSecondPassword.run {
			filters = filters + InputFilter.LengthFilter(18)

			passwordTextBySelectedAdapter()

			// Mirrors the first field: toggling here copies the same visibility state onto
			// etPassword.
			val originalListener = etSecondPassword.clickListener
			// 切换可见性时同步另一个密码框
			etSecondPassword.clickListener = EditDrawableText.OnDrawableClickListener { position, view ->
				val isVisible = !etSecondPassword.isSelected
				originalListener?.onDrawableClick(position, view)

				if (position == 1) {
					etPassword.apply {
						isSelected = isVisible
						inputType = if (isVisible) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
					}
				}
			}
		}

		// 验证码最多 6 位，输入改变时更新按钮状态
		etCode.filters = etCode.filters + InputFilter.LengthFilter(6)
		etCode.inputType = InputType.TYPE_CLASS_NUMBER
		// Any change to the code re-evaluates the submit button.
		etCode.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable?) {
				updateLoginButton(this@limitEditText)
			}
		})

	}

	/**
	 * Example: a valid phone and code with password "abc12345" and confirmation "abc1234" give
	 * false, because the two passwords differ.
	 */
	private fun updateLoginButton(binding: DialogFragmentForgotPasswordBinding) {
		binding.btnLogin.isEnabled = getCode().isNotEmpty() &&
				getPhone().isNotEmpty() &&
				phoneRegex.matches(getPhone()) &&
				getPassword().isNotEmpty() &&
				passwordRegex.matches(getPassword()) &&
				getSecondPassword().isNotEmpty() &&
				getPassword() == getSecondPassword() &&
				getCode().isNotEmpty()
	}

	/**
	 * Compares only, with no format check; the submit click calls it after validatePasswordFormat.
	 */
	private fun checkPasswordsMatch(): Boolean {
		return when {
			getPassword() != getSecondPassword() -> {
				context?.showPlainToast(getString(R.string.L5))
				false
			}
			else -> true
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Must be assigned before the setup calls, because every getter and validator reads from
		// it.
		binding = DialogFragmentForgotPasswordBinding.bind(view)

		binding?.also {
			it.collectFlows()
			// Starts disabled; only updateLoginButton, fired from the watchers, enables it.
			it.btnLogin.isEnabled = false
			it.limitEditText()
			it.addTextWatchers()
			it.setupClickListeners()
		}
	}

	private fun DialogFragmentForgotPasswordBinding.collectFlows() {
		observeFlow(checkPhoneViewModel.phoneRegisteredFlow) {
			// Only an explicit false shows the toast; true or null is ignored.
			if (it == false) {
				context?.showPlainToast(getString(R.string.x5))
			}
		}

		// 处理重置密码请求结果
		observeFlow(checkPhoneViewModel.requestResult) { result ->
			when (result) {
				is BaseResponseResult.Success -> {
					dismiss()
				}
				is BaseResponseResult.Failure -> {
					// The Failure value is cast to Throwable, so a value of any other type throws
					// here.
					val error = result.value as Throwable
					// Leaves the lambda when the fragment has no context, so no toast is
					// attempted.
					val context = context ?: return@observeFlow
					// Falls back to a fixed string when the error has no message.
					val errorMessage = error.message ?: StringUtils.getString(R.string.E5)
					context.showPlainToast(errorMessage)
				}
				is BaseResponseResult.Loading -> {
				}
			}
		}

		// A toast appears only on the tick equal to countdownSeconds. While time is positive the
		// button shows, for example, "45s" and cannot be clicked; at zero it shows its normal
		// label and becomes clickable again.
		observeFlow(loginViewModel.countdownFlow) { time ->
			if (time == loginViewModel.countdownSeconds) context?.showIconToast(getString(R.string.Z0))
			LogUtils.e(time)
			tvGainCode.text = if (time > 0) "${time}s" else getString(R.string.b2)
			tvGainCode.isClickable = time <= 0
		}
	}

	private fun DialogFragmentForgotPasswordBinding.setupClickListeners() {
		ivBack.setDelayClickListener {
			dismiss()
		}

		tvGainCode.setDelayClickListener {
			requestCode()
		}

		// 登录按钮
		btnLogin.setDelayClickListener {
			// Checks run as phone, password format, match, then code. Each failure shows its own
			// message and stops, so resetPassword runs only when all four pass.
			if (!validatePhone()) return@setDelayClickListener
			if (!validatePasswordFormat()) return@setDelayClickListener
			if (!checkPasswordsMatch()) return@setDelayClickListener
			if(!validateCode()) return@setDelayClickListener

			checkPhoneViewModel.resetPassword(getPhone(),getPassword(),getCode())
		}

	}

	private fun DialogFragmentForgotPasswordBinding.addTextWatchers() {
		etPhone.apply {
			filters = filters + InputFilter.LengthFilter(11)
			inputType = InputType.TYPE_CLASS_NUMBER

			clearTextAdapter()
		}
		// 手机号失去焦点时检查是否已注册及格式
		val originalFocusListener = etPhone.onFocusChangeListener
		// Wraps any existing focus listener so it still runs before this logic.
		etPhone.setOnFocusChangeListener { view, hasFocus ->
			originalFocusListener?.onFocusChange(view, hasFocus)
			if (!hasFocus) {
				// When focus leaves, the registration check runs and the format error shows only
				// for a non-empty invalid number, so an empty field shows no error.
				checkPhoneViewModel.checkPhone(getPhone())
				tvPhoneError.isVisible = !phoneRegex.matches(getPhone()) && getPhone().isNotEmpty()
			}
			// Runs on both gaining and losing focus.
			updateLoginButton(this@addTextWatchers)
		}
		etPhone.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable?) {
				updateLoginButton(this@addTextWatchers)
			}
		})
		// 两次密码输入的校验提示
		arrayOf(etPassword, etSecondPassword).toList().forEach {
			// The same watcher is attached to both password fields, and its branches are tested in
			// order. For example, a password that matches passwordRegex with a non-empty but
			// different confirmation hits the first branch and shows the mismatch message.
			it.addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

				override fun afterTextChanged(s: Editable?) {}

				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
					when {
						passwordRegex.matches(getPassword()) && getSecondPassword().isNotEmpty() && getPassword() != getSecondPassword() -> {
							arrayOf(tvPasswordErrorAnchor, tvPasswordError).forEach {
								it.setText(getString(R.string.L5))
							}
							tvPasswordError.setTextColor(Color.parseColor("#D50C0D"))
							tvPasswordError.isVisible = true
						}
						passwordRegex.matches(getSecondPassword()) && getPassword().isNotEmpty() && getPassword() != getSecondPassword() -> {
							arrayOf(tvPasswordErrorAnchor, tvPasswordError).forEach {
								it.setText(getString(R.string.L5))
							}
							tvPasswordError.setTextColor(Color.parseColor("#D50C0D"))
							tvPasswordError.isVisible = true
						}
                        // Reached only when neither field matches passwordRegex, and shows the
                        // format message.
                        !passwordRegex.matches(getSecondPassword()) && !passwordRegex.matches(getPassword()) -> {
							arrayOf(tvPasswordErrorAnchor, tvPasswordError).forEach {
								it.setText(getString(R.string.J5))
							}
							tvPasswordError.setTextColor(Color.parseColor("#D50C0D"))
							tvPasswordError.isVisible = true
						}
						else -> {
							// The neutral hint is written with a different color, and
							// tvPasswordError's visibility is left as it was.
							arrayOf(tvPasswordErrorAnchor, tvPasswordError).forEach {
								it.setText(getString(R.string.i5))
							}
							tvPasswordError.setTextColor(Color.parseColor("#898B98"))
						}
					}
					updateLoginButton(this@addTextWatchers)
				}
			})
		}
	}

	companion object {
		/**
		 * Returns a fragment whose arguments are an empty Bundle.
		 */
		fun newInstance(): DialogForgetPasswordFragment {
			val args = Bundle()
			val fragment = DialogForgetPasswordFragment()
			fragment.arguments = args
			return fragment
		}
	}

	/**
	 * Touching outside the dialog cancels it.
	 */
	override val isCanceledOnTouchOutside: Boolean get() {
		return true
	}
}
