/*
 * Shows a full-screen login dialog for the login method held in the shared LoginViewModel's
 * preLoginType, next to the cached nickname and avatar from UserConstants.preLoginInfo. A privacy
 * line with two tappable agreement links goes with a checkbox whose state lives only in the
 * isSelected flags of tvPrivacy and ivPrivacy. Pressing login goes through checkPrivacy. When the
 * box is ticked, startLoginByType runs at once. Otherwise a consent dialog appears, and login
 * starts only after the user agrees there.
 */
package com.dortemex.squirrelsleep.login.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.base.common.DialogOneMessageOneBtnOneCloseFragment
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.TextViewEx
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.login.R
import com.dortemex.squirrelsleep.login.databinding.DialogFragmentPreLoginBinding
import com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel

class DialogPreLoginFragment : BaseDialogFragment(R.layout.dialog_fragment_pre_login) {

    /**
     * Scoped to the host activity, so preLoginType and the login calls use the activity's instance
     * rather than one owned by this dialog.
     */
    private val viewModel: LoginViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = DialogFragmentPreLoginBinding.bind(view)
        //隐私协议
        val listSpannableData = listOf(
            "我已阅读并同意" to null,
            "《用户协议》" to {
                with(FragmentExt) {
                    val dialog = CommonWebViewDialogFragment.newInstance(
                        "api/agreement/user/${ChannelIdExt.channelId}.html",
                        "${getString(R.string.app_name)}用户协议"
                    )
                    FragmentExt.showDialogFragment(dialog, childFragmentManager, "privacy")
                }
            },
            "和" to null,
            "《隐私政策》" to {
                with(FragmentExt) {
                    val dialog = CommonWebViewDialogFragment.newInstance(
                        "api/agreement/private/${ChannelIdExt.channelId}.html",
                        "${getString(R.string.app_name)}隐私政策"
                    )
                    FragmentExt.showDialogFragment(dialog, childFragmentManager, "privacy")
                }
            },
        )
        with(TextViewEx) {
            // Only the runs that have handlers are tinted #4A70F5.
            binding.tvPrivacy.setClickTextList(listSpannableData, Color.parseColor("#4A70F5"), false)
        }
        // Acceptance is stored only as isSelected on both views, and setting both together keeps
        // the icon in step with the flag that checkPrivacy reads.
        binding.vPrivacy.setDelayClickListener{
            val newSelected = !binding.tvPrivacy.isSelected
            binding.tvPrivacy.isSelected = newSelected
            binding.ivPrivacy.isSelected = newSelected
        }

        binding.ivBack.setDelayClickListener{
            dismiss()
        }

        // The icon and the action in startLoginByType are both chosen from preLoginType. Any other
        // type shows the WeChat icon, yet tapping login only dismisses the dialog.
        Glide.with(binding.root)
            .load(
                when (viewModel.preLoginType) {
                    LoginType.ALI_AUTH -> R.drawable.ic_login_alipay
                    LoginType.WE_CHAT_AUTH -> R.drawable.ic_login_wechat
                    LoginType.QQ_LOGIN -> R.drawable.ic_login_qq
                    else -> R.drawable.ic_login_wechat
                }
            )
            .into(binding.ivLogin)

        // checkPrivacy returns true only when the box is already ticked, so login then starts here
        // exactly once. When it returns false, login is left to the consent dialog's button, which
        // calls the same function.
        binding.btnLogin.setDelayClickListener {
            if (!binding.checkPrivacy {
                    startLoginByType()
                }) return@setDelayClickListener
            startLoginByType()
        }

        // One-key login starts on the activity and the dialog closes right away, with no privacy
        // check.
        binding.tvOtherLogin.setDelayClickListener {
            viewModel.loginWithOneKey(requireActivity())
            dismiss()
        }

        // A missing preLoginInfo gives an empty nickname and an empty avatar URL. The default
        // avatar drawable covers both loading and failure.
        binding.tvNickName.text = UserConstants.preLoginInfo?.nickName ?: ""
        binding.root.loadViewImage(UserConstants.preLoginInfo?.avatar ?: "")
            .placeholder(R.drawable.ic_avatar_default)
            .error(R.drawable.ic_avatar_default)
            .override(104.dp)
            .circleCrop()
            .into(binding.ivAvatar)
    }


    /**
     * Returns whether the box was already ticked. If it was not, this shows a consent dialog, logs
     * a show event and returns false. Agreeing in that dialog ticks both views, runs action and
     * logs a click event. Since the receiver is the binding, page_name holds the binding class's
     * simple name.
     */
    private fun DialogFragmentPreLoginBinding.checkPrivacy(action: () -> Unit): Boolean {
        val isPrivacyAccepted =
            tvPrivacy.isSelected
        if (!isPrivacyAccepted) {
            //未点击同意
            with(FragmentExt) {
                FragmentExt.showDialogFragment(DialogOneMessageOneBtnOneCloseFragment.newInstance(
                    getString(R.string.please_read_and_agree_content),
                    getString(R.string.agree_and_register),
                    onClickListener = {
                        tvPrivacy.isSelected = true
                        ivPrivacy.isSelected = true
                        action()
                        VolcanoLoggerTracker.getInstance().trackEvent(
                            "popup_event",
                            hashMapOf<String, Any>(
                                "page_name" to this@checkPrivacy.javaClass.simpleName,
                                "action" to "click",
                                "popup_name" to "agreement_check_popup",
                                "btn_name" to "go_to_see"
                            )
                        )
                    }
                ), childFragmentManager, "agree privacy")
            }
            VolcanoLoggerTracker.getInstance().trackEvent(
                "popup_event",
                hashMapOf<String, Any>(
                    "page_name" to this.javaClass.simpleName,
                    "action" to "show",
                    "popup_name" to "agreement_check_popup"
                )
            )
        } else {
            return true
        }
        return false
    }

    private fun startLoginByType() {
        // QQ only reports that it is not supported, and any unlisted type closes the dialog.
        when (viewModel.preLoginType) {
            LoginType.ALI_AUTH -> viewModel.loginWithAliAuth(
                requireActivity()
            )
            LoginType.WE_CHAT_AUTH -> viewModel.loginWithWeChat(
                requireActivity()
            )
            LoginType.QQ_LOGIN -> viewModel.showNotSupported(
                requireActivity()
            )

            else -> dismiss()
        }
    }


    override fun isCancelable(): Boolean {
        return true
    }

    override val isCanceledOnTouchOutside: Boolean get() {
        return true
    }

    override val gravity: Int get() {
        return Gravity.FILL
    }

    companion object {
        fun newInstance(
        ): DialogPreLoginFragment {
            // The bundle stays empty, because every input comes from the view model and
            // UserConstants.
            val args = Bundle()
            val fragment = DialogPreLoginFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
