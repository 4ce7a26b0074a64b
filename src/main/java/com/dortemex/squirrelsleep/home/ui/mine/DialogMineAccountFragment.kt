/*
 * Shows the account page and routes its buttons to bottom sheets and dialogs for account
 * cancellation, password change, phone change, phone binding and third-party binding. Each dialog
 * is opened through FragmentExt.showDialogFragment on childFragmentManager under its own tag. The
 * views are driven by the shared UserConstants user data and by the fragment-scoped
 * MineAccountViewModel. The user data is read at click time and also observed through
 * userDataStateFlow to switch between the with-phone and no-phone layouts. The view model supplies
 * the toast and user-auth flows.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.utils.TextUtils
import com.bumptech.glide.Glide
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.squirrelsleep.base.adapter.CommonSheetItem
import com.dortemex.squirrelsleep.base.common.CommonBottomSheetDF
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.StringExt
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMineAccountBinding
import com.dortemex.squirrelsleep.home.viewmodel.MineAccountViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseNightVisionFragment::class)
class DialogMineAccountFragment :
    Hilt_DialogMineAccountFragment<DialogFragmentMineAccountBinding>(R.layout.dialog_fragment_mine_account) {

    companion object {
        /**
         * Arguments are set to an empty Bundle, and nothing in this class reads from them.
         */
        fun newInstance() = DialogMineAccountFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * viewModels() scopes the model to this fragment, and the click handlers and observers below
     * all share it.
     */
    private val viewModel: MineAccountViewModel by viewModels()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeFlow(viewModel.toastFlow()) {
            FragmentExt.showToastMessage(this@DialogMineAccountFragment, it)
        }

        // Binds to the layout view passed in, so every listener and observer below is set up again
        // on each view creation.
        DialogFragmentMineAccountBinding.bind(view).apply {

            ivMenu.setDelayClickListener {
                // The sheet is built with back-press and outside-tap cancelling turned off. Its
                // single item opens DialogAccountCancelFragment as another child dialog.
                val df = CommonBottomSheetDF.newInstance(
                    title = "账号注销",
                    btnString = "取消",
                    sheetItems = listOf(

                        CommonSheetItem(
                            title = "账号注销",
                            message = "账号注销会删除账号下的所有信息，无法恢复",
                            onClickListener = {
                                FragmentExt.showDialogFragment(DialogAccountCancelFragment.newInstance(), childFragmentManager, "账号注销")
                            }
                        )
                    ),
                    backPressedCancel = false,
                    closeOnOutsideClick = false
                )
                FragmentExt.showDialogFragment(df, childFragmentManager, "Account cancellation")
            }

            btnPasswordSetting.setDelayClickListener {
                // The user data is read when the button is clicked, not when the listener is set
                // up. If it is null, the click does nothing.
                val data = UserConstants.userData
                if (data != null) {
                    // A hasPassword of 0 skips the choice sheet and opens the old-password dialog
                    // with false. Any other value offers both the old-password route and the
                    // SMS-code route.
                    if (data.hasPassword == 0) {
                        val df = DialogChangePasswordByOldPasswordFragment.newInstance(data.phoneNumber, false)
                        FragmentExt.showDialogFragment(
                            df,
                            childFragmentManager,
                            "changePasswordByOldPasswordNoPassword"
                        )
                    } else {
                        val df = CommonBottomSheetDF.newInstance(
                            title = "修改登录密码",
                            btnString = "取消",
                            sheetItems = listOf(
                                CommonSheetItem(
                                    title = "通过旧密码修改",
                                    onClickListener = {
                                        val df =
                                            DialogChangePasswordByOldPasswordFragment.newInstance(
                                                data.phoneNumber,
                                                true
                                            )
                                        FragmentExt.showDialogFragment(
                                            df,
                                            childFragmentManager,
                                            "changePasswordByOldPassword"
                                        )
                                    }
                                ),
                                CommonSheetItem(
                                    title = "通过验证码修改",
                                    onClickListener = {
                                        val df = DialogChangePasswordBySmsCodeFragment.newInstance(data.phoneNumber)
                                        FragmentExt.showDialogFragment(
                                            df,
                                            childFragmentManager,
                                            "changePasswordByCode"
                                        )
                                    }
                                )
                            ),
                            backPressedCancel = false,
                            closeOnOutsideClick = false
                        )
                        FragmentExt.showDialogFragment(df, childFragmentManager, "AccountChangePassword")
                    }
                }
            }

            vThirdLoginBind.setDelayClickListener {
                // This only starts the query. The dialog opens from the userAuthFlow observer
                // below once a result is emitted.
                viewModel.queryUserAuth()
            }
            // The fragment is named explicitly because inside apply the receiver is the binding.
            this@DialogMineAccountFragment.observeFlow(viewModel.userAuthFlow()) {
                // Null emissions are ignored. The tag lookup stops a repeated non-null emission
                // from stacking a second copy while one is still attached to childFragmentManager.
                if (it != null && childFragmentManager.findFragmentByTag("DialogThirdAccountFragment") == null) {
                    val df = DialogThirdAccountFragment.newInstance(it)
                    FragmentExt.showDialogFragment(df, childFragmentManager, "DialogThirdAccountFragment")
                }
            }

            btnAccountPhone.setDelayClickListener {
                // The phone number is looked up only when the item is tapped. If the user data or
                // its number is null, no dialog opens.
                val df = CommonBottomSheetDF.newInstance(
                    title = "更换手机号",
                    btnString = "取消",
                    sheetItems = listOf(
                        CommonSheetItem(
                            title = "通过手机号验证",
                            onClickListener = {
                                UserConstants.userData?.phoneNumber?.let { phone ->
                                    FragmentExt.showDialogFragment(
                                        DialogChangePhoneFragment.newInstance(phone),
                                        childFragmentManager,
                                        "changePhone"
                                    )
                                }
                            }
                        )
                    ),
                    backPressedCancel = false,
                    closeOnOutsideClick = false
                )
                FragmentExt.showDialogFragment(df, childFragmentManager, "AccountChangePhone")
            }
            ivBack.setDelayClickListener {
                // Leaves the account page through the base class's pop().
                pop()
            }

            btnBindPhone.setDelayClickListener {
                FragmentExt.showDialogFragment(DialogBindPhoneFragment.newInstance(), childFragmentManager, "bindMobile")
            }

            // Re-renders on each emission of the shared user state. Emissions that are null, or
            // whose userStatus is not 2, return early and leave the views as they were.
            this@DialogMineAccountFragment.observeFlow(UserConstants.userDataStateFlow) { data ->

                if (data == null || data.userStatus != 2) {
                    return@observeFlow
                }
                // A non-empty phone number selects the with-phone group. Otherwise the no-phone
                // group is shown with the previous login type.
                if (!TextUtils.isEmpty(data.phoneNumber)) {
                    gHasPhone.isVisible = true
                    gNoPhone.isVisible = false
                    // Passes 3 and 8 to StringExt.mask, so the label shows the masked form rather
                    // than the raw number.
                    tvPhoneSuffix.text = StringExt.mask(data.phoneNumber, 3, 8)
                    // Uses the same hasPassword == 0 test as the click handler, so the label
                    // matches the path a click will take.
                    btnPasswordSetting.text =
                        if (data.hasPassword == 0) "去设置" else "密码修改"
                } else {
                    gNoPhone.isVisible = true
                    gHasPhone.isVisible = false
                    // The stored pre-login type is an index into the sorted login types
                    when (LoginType.values().sortedBy { it.ordinal }[UserConstants.preLoginType]) {
                        // Sorting by ordinal keeps declaration order, so a stored index of 0
                        // selects the first declared LoginType. Each of the three handled types
                        // loads its own icon with Glide and sets a matching label.
                        LoginType.ALI_AUTH -> {
                            Glide.with(root).load(R.drawable.ic_login_alipay).into(ivPreLoginType)
                            tvPreLoginType.text = "支付宝"
                        }

                        LoginType.QQ_LOGIN -> {
                            Glide.with(root).load(R.drawable.ic_login_qq).into(ivPreLoginType)
                            tvPreLoginType.text = "QQ"
                        }

                        LoginType.WE_CHAT_AUTH -> {
                            Glide.with(root).load(R.drawable.ic_login_wechat).into(ivPreLoginType)
                            tvPreLoginType.text = "微信"
                        }

                        else -> {
                            // Any other login type has no icon on this page, so the page is
                            // popped. The nickname line below still runs afterwards.
                            pop()
                        }
                    }
                    // Reached for every login-type branch. The nickname stands in the place that
                    // the masked phone number fills in the with-phone layout.
                    tvNoPhoneAccountName.text = data.nickName
                }

            }

        }

    }
}
