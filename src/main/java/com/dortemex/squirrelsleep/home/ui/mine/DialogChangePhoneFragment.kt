/*
 * Runs a two-step dialog for changing the account's bound phone number, given the current number
 * as a fragment argument. The user first re-enters the current number; only an exact match reveals
 * the new-number fields. Entering the new number and tapping the code label sends an SMS code
 * through mineAccountViewModel, whose countdown drives the code label and the back button.
 * Confirming validates both fields and passes them to changePhoneViewModel.changePhone, and its
 * success event reloads user data through splashViewModel and closes the dialog. onViewCreated
 * calls injectViewModels before anything else, and the dialog closes at once if no phone argument
 * is present.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.viewModels
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.common.DialogOneMessageTwoButtonFragment
import com.dortemex.squirrelsleep.base.common.clearTextAdapter
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.StringExt
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.codeRegex
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.phoneRegex
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.showAltIconToast
import com.dortemex.squirrelsleep.core.ext.showIconToast
import com.dortemex.squirrelsleep.core.ext.showPlainToast
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentChangePhoneBinding
import com.dortemex.squirrelsleep.home.viewmodel.ChangePhoneViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MineAccountViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Dialog fragment that walks through verifying the old number, requesting a code for the new one
 * and submitting the change.
 */
@AndroidEntryPoint(BaseDialogFragment::class)
class DialogChangePhoneFragment : Hilt_DialogChangePhoneFragment(R.layout.dialog_fragment_change_phone) {
    /**
     * Lateinit, so reading it before it is assigned throws; it is read only in the successEvent
     * observer.
     */
    @VMScope(scopeName = "initConfig")
    lateinit var splashViewModel: SplashViewModel

    companion object {
        const val ARG_PHONE = "PHONE"
        /**
         * Stores the current number under ARG_PHONE; onViewCreated dismisses the dialog when this
         * argument is missing.
         */
        fun newInstance(phone: String) = DialogChangePhoneFragment()
            .apply { arguments = Bundle().apply { putString(ARG_PHONE, phone) } }
    }

    /**
     * Scoped to this dialog alone; it supplies the toastMessage and successEvent flows and
     * performs the final change request.
     */
    private val changePhoneViewModel: ChangePhoneViewModel by viewModels()

    // 父页面为账号弹窗时与其共用同一个 ViewModel
    val mineAccountViewModel: MineAccountViewModel by viewModels(
        ownerProducer = { parentFragment as? DialogMineAccountFragment ?: this }
    )

    /**
     * A missing phone argument returns before any observer, filter or click listener is attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        injectViewModels()
        val binding = DialogFragmentChangePhoneBinding.bind(view)
        val phone = getPhoneArgument()
        if (phone == null) {
            dismiss()
            return
        }
        binding.tvPrompt.text = String.format(getString(R.string.please_input_bind_phone), StringExt.mask(phone, 3, 8))
        observeViewModels(binding)
        // Both buttons start disabled, and only the text watchers in setupInputFilters can enable
        // them.
        binding.btnConfirm.isEnabled = false
        binding.btnCheckPhone.isEnabled = false
        setupInputFilters(binding)
        bindClickListeners(binding)
    }

    private fun getPhoneArgument() = arguments?.getString(ARG_PHONE)

    /**
     * Trimmed text is what every comparison and validation below uses, so surrounding spaces never
     * count.
     */
    private fun getCheckPhoneText(binding: DialogFragmentChangePhoneBinding) = binding.etCheckPhone.text.toString().trim()

    private fun getNewPhoneText(binding: DialogFragmentChangePhoneBinding) = binding.etNewPhone.text.toString().trim()

    private fun getCodeText(binding: DialogFragmentChangePhoneBinding) = binding.etCode.text.toString().trim()

    private fun setupInputFilters(binding: DialogFragmentChangePhoneBinding) {
        // 手机号输入框：限制为 11 位数字
        for (editText in listOf(binding.etCheckPhone, binding.etNewPhone)) {
            // += appends to any filters the layout already set rather than replacing them; input
            // is capped at 11 characters.
            editText.filters += InputFilter.LengthFilter(11)

            editText.inputType = InputType.TYPE_CLASS_NUMBER

            editText.clearTextAdapter()
        }

        // 添加文本改变监听器
        binding.etCheckPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Enabled for any non-empty text; whether it matches the current number is checked
                // only on click.
                binding.btnCheckPhone.isEnabled = getCheckPhoneText(binding).isNotEmpty()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        binding.etNewPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The same check sits in the etCode watcher, so a change to either field
                // re-evaluates it; for example, code "123456" with an empty new number keeps
                // Confirm disabled.
                binding.btnConfirm.isEnabled = getCodeText(binding).isNotEmpty() && getNewPhoneText(binding).isNotEmpty()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        binding.etCode.run {
            // Caps the code at 6 characters; its format is checked later by codeRegex in
            // validateCode.
            filters += InputFilter.LengthFilter(6)
            inputType = InputType.TYPE_CLASS_NUMBER
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    binding.btnConfirm.isEnabled = getCodeText(binding).isNotEmpty() && getNewPhoneText(binding).isNotEmpty()
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })
        }
    }

    private fun requestCode(binding: DialogFragmentChangePhoneBinding) {
        // The code goes to the new number, and the resulting countdown arrives through
        // mineAccountViewModel.countdownFlow.
        mineAccountViewModel.sendSmsCode(getNewPhoneText(binding))
    }

    /**
     * An empty number gives the phone_not_completed toast; otherwise a failed phoneRegex match
     * gives wrong_phone. It returns the match result.
     */
    private fun validateNewPhone(binding: DialogFragmentChangePhoneBinding): Boolean {
        if (getNewPhoneText(binding).isEmpty()) {
            context?.let { it.showAltIconToast(getString(R.string.phone_not_completed)) }
            return false
        }
        return (phoneRegex.matches(getNewPhoneText(binding))).also {
            if (!it) {
                context?.let { it.showAltIconToast(getString(R.string.wrong_phone)) }
            }
        }
    }

    private fun validateCode(binding: DialogFragmentChangePhoneBinding): Boolean {
        // A failed match shows the wrong_code toast and returns false, which stops the confirm
        // click.
        return (codeRegex.matches(getCodeText(binding))).also {
            if (!it) {
                context?.let { it.showAltIconToast(getString(R.string.wrong_code)) }
            }
        }
    }

    private fun bindClickListeners(binding: DialogFragmentChangePhoneBinding) {
        // Requests a code only if the new number passes phoneRegex and differs from the argument;
        // for example, with argument 13800000000, entering 13800000000 shows the "must not be the
        // current number" toast.
        binding.tvGainCode.setDelayClickListener {
            if (!phoneRegex.matches(getNewPhoneText(binding))) {
                FragmentExt.showToastMessage(this@DialogChangePhoneFragment, "手机号格式错误")
                return@setDelayClickListener
            }
            if (getPhoneArgument() == getNewPhoneText(binding)) {
                FragmentExt.showToastMessage(this@DialogChangePhoneFragment, "新手机号不能为当前手机号")
                return@setDelayClickListener
            }
            requestCode(binding)
        }
        binding.btnCheckPhone.setDelayClickListener {
            // Requires an exact string match with the argument; on success the check group hides
            // and the new-number group shows.
            if (getPhoneArgument() == getCheckPhoneText(binding)) {
                binding.gCheckPhone.visibility = View.GONE
                binding.gNewPhone.visibility = View.VISIBLE
                binding.tvPrompt.text = "请输入新的手机号码"
            } else {
                FragmentExt.showToastMessage(this@DialogChangePhoneFragment, "手机号码不正确")
            }
        }
        binding.btnConfirm.setDelayClickListener {
            // The new number is checked before the code, and only the first failure's toast
            // appears.
            if (!validateNewPhone(binding)) {
                return@setDelayClickListener
            }
            if (!validateCode(binding)) {
                return@setDelayClickListener
            }
            changePhoneViewModel.changePhone(getNewPhoneText(binding), getCodeText(binding))
        }
    }

    private fun observeViewModels(binding: DialogFragmentChangePhoneBinding) {
        observeFlow(changePhoneViewModel.toastMessage) { message ->
            FragmentExt.showToastMessage(this@DialogChangePhoneFragment, message)
        }
        observeFlow(mineAccountViewModel.countdownFlow) { countdown: Int ->
            if (countdown == mineAccountViewModel.totalCountdown) {
                context?.let {
                    it.showIconToast(getString(R.string.code_sent))
                }
            }
            // Each emission replaces the back button's listener, so the latest value decides
            // whether Back asks for confirmation or closes directly.
            if (countdown > 0) {
                // 倒计时中返回前先确认
                binding.ivBack.setDelayClickListener {
                    // The confirmation dialog lives in childFragmentManager under the tag
                    // "liveChangePhone", and dismiss of this dialog is handed to it as a callback.
                    FragmentExt.showDialogFragment(
                        DialogOneMessageTwoButtonFragment.newInstance(
                            "验证码短信可能有延迟，确定返回吗？",
                            "等待",
                            "返回",
                            null,
                            { dismiss() },
                        ),
                        childFragmentManager,
                        "liveChangePhone",
                    )
                }
            } else {
                binding.ivBack.setDelayClickListener {
                    dismiss()
                }
            }
            // A value of 45 shows "45s" and makes the label unclickable; at 0 or below it reverts
            // to gain_code and becomes clickable again.
            binding.tvGainCode.text = if (countdown > 0) "${countdown}s" else getString(R.string.gain_code)
            binding.tvGainCode.isClickable = countdown <= 0
        }
        // On success it shows a toast, starts an asynchronous user-data reload and then closes the
        // dialog.
        observeFlow(changePhoneViewModel.successEvent) {
            activity?.showPlainToast("更换成功")
            // The account page shows the new number, as after a binding.
            splashViewModel.initUserDataAsync(getPlatformInfo(context))
            // Dismissal follows the reload call without waiting for it, since initUserDataAsync is
            // only started here.
            dismiss()
        }
    }
}
