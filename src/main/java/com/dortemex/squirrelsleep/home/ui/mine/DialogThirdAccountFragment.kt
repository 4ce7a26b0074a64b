/*
 * Shows the user's WeChat, Alipay and QQ account bindings in a dialog and lets the user bind or
 * unbind each one. The auth data arrives as a Parcelable argument and goes to
 * MineThirdAccountBindViewModel. That view model's userAuthLiveData then drives the labels and
 * click listeners. Login parameters fetched through LoginConfigViewModel are used to initialize
 * LoginSdk each time they are emitted, and onDismiss releases the SDK. Completed bind events
 * trigger a user-data refresh through SplashViewModel.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.dortemex.login_core.login.LoginConfig
import com.dortemex.login_core.login.LoginSdk
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.common.CommonTitleMessageCloseInconspicuousDF
import com.dortemex.squirrelsleep.base.model.GetLoginParamsResponse
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.BaseUrlDelegate
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentThirdAccountBinding
import com.dortemex.squirrelsleep.home.model.GetUserAuthResponse
import com.dortemex.squirrelsleep.home.service.BindAuthType
import com.dortemex.squirrelsleep.home.viewmodel.MineThirdAccountBindViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel
import com.dortemex.squirrelsleep.login.ui.OneKeyXmlUiConfig
import com.dortemex.squirrelsleep.login.viewmodel.LoginConfigViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseDialogFragment::class)
class DialogThirdAccountFragment : Hilt_DialogThirdAccountFragment(R.layout.h1) {
    /**
     * This is lateinit and is left for injectViewModels() in onViewCreated to set, so it must not
     * be read before that call.
     */
    @VMScope(scopeName = "initConfig")
    lateinit var splashViewModel : SplashViewModel

    @VMScope(scopeName = "loginConfig")
    lateinit var loginConfigViewModel: LoginConfigViewModel

    /**
     * Scoped to this fragment, so bind and unbind state is dropped when the dialog is destroyed.
     */
    val viewModelDelegate : MineThirdAccountBindViewModel by viewModels()

    /**
     * This base URL is joined directly to the agreement paths in launchOneKeyLogin with no
     * separator added.
     */
    private val url by BaseUrlDelegate

    companion object {
        const val USER_AUTH_KEY = "USER_AUTH"

        /**
         * Stores the response under USER_AUTH_KEY so it survives fragment recreation;
         * getUserAuthResponse reads it back.
         */
        fun newInstance(data: GetUserAuthResponse): DialogThirdAccountFragment {
            val f = DialogThirdAccountFragment()
            val args = Bundle()
            args.putParcelable(USER_AUTH_KEY, data)
            f.arguments = args
            return f

        }
    }

    /**
     * Initializes LoginSdk from the server-provided app ids and secrets. It runs once per non-null
     * emission of loginParamsFlow, so the SDK can be initialized more than once before onDismiss
     * releases it.
     */
    private fun launchOneKeyLogin(response: GetLoginParamsResponse) {
        LoginSdk.initialize(
            this.requireContext(),
            config = LoginConfig.Builder().run {
                withWeChatAppId(response.wxAppid)
                withServerUrl(url)
                withAliApiId(response.aliAppId)
                withAliApiName(response.aliApiname)
                withQqAppId(response.qqAppid)
                withQqAppKey(response.qqAppkey)
                withOneKeyAppSecretInfo(response.onekeySecret)
                // The channel id picks the agreement page, e.g. url + "api/agreement/private/" +
                // channelId + ".html".
                withPrivacyPolicyUrl("${url}api/agreement/private/${ChannelIdExt.channelId}.html")
                withUserAgreementUrl("${url}api/agreement/user/${ChannelIdExt.channelId}.html")
                withUiConfig(OneKeyXmlUiConfig(requireActivity()))
                // The run block returns the builder's config property, and that value is what
                // initialize receives.
                config
            }
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before any use of splashViewModel or loginConfigViewModel below.
        injectViewModels()

        // Null when the fragment was created without arguments; in that case nothing is posted to
        // the view model from here.
        getUserAuthResponse()?.let {
            viewModelDelegate.postUserAuth(it)
        }

        // Every emitted bind event reloads the user data so other screens see the new binding.
        observeFlow(viewModelDelegate.bindEventFlow) {
            //绑定成功后刷新用户数据
            splashViewModel.initUserDataAsync(getPlatformInfo(context))
        }

        // Initial fetch of the login parameters. The loadingFlow observer below fetches them again
        // each time loading turns false.
        loginConfigViewModel.getLoginParams()
        observeFlow(viewModelDelegate.loadingFlow) {
            if (it.not()) {
                loginConfigViewModel.getLoginParams()
            }
        }
        val loginParamsFlow = loginConfigViewModel.loginParamsFlow
        // Uses the fragment's lifecycleScope rather than the view's, so collection lasts until the
        // fragment itself is destroyed. Null responses are skipped.
        this.lifecycleScope.launch {
            loginParamsFlow.collect { response ->
                response?.let {
                    launchOneKeyLogin(it)
                }
            }
        }

        observeLiveData(viewModelDelegate.bindMessages) {
            //绑定结果
            FragmentExt.showToastMessage(this, it)
        }

        val binding = DialogFragmentThirdAccountBinding.bind(view)

        // Runs on every emission, so labels and listeners are rebuilt from the latest auth data
        // each time.
        observeLiveData(viewModelDelegate.userAuthLiveData) {
            // zip pairs the views and login types by position: WeChat background with
            // WE_CHAT_AUTH, Alipay with ALI_AUTH, QQ with QQ_LOGIN.
            arrayOf(  binding.vBgWechat, binding.vBgAli, binding.vBgQq)
                .zip(arrayOf( LoginType.WE_CHAT_AUTH, LoginType.ALI_AUTH, LoginType.QQ_LOGIN))
                .forEach {
                // The bind listener is set first, so the per-item pass below can then install the
                // unbind confirmation on entries that are already bound.
                it.first.setDelayClickListener {
                    // The !! throws if the fragment is detached when the click arrives.
                    viewModelDelegate.startBind(activity!!, getPlatformInfo(activity), it.second)
                }
            }

            // Reset first so that any platform missing from authItems shows as unbound.
            arrayOf(binding.tvWechatAccount, binding.tvQqAccount, binding.tvAliAccount).forEach {
                it.text = "未绑定"
            }

            // Items are matched on authType, and unknown types are ignored. authStatus 1 counts as
            // bound; for example, a WECHAT item with status 1 shows its nickName and turns the
            // WeChat click into an unbind prompt.
            it.authItems.forEach { authItem ->
                when(authItem.authType) {
                    BindAuthType.WECHAT.value -> {
                        binding.tvWechatAccount.text = if(authItem.authStatus == 1) authItem.nickName else "未绑定"
                        if (authItem.authStatus == 1 && activity != null) {
                            binding.vBgWechat.setDelayClickListener {
                                // The confirmation dialog's "取消" button does nothing, and its "解绑"
                                // button asks the view model to unbind WeChat.
                                FragmentExt.showDialogFragment(
                                    CommonTitleMessageCloseInconspicuousDF.newInstance(
                                        "温馨提示",
                                        "当前手机号已绑定微信，解绑后将无法使用微信登录此账号，是否解绑？",
                                        "取消" to { _: BaseDialogFragment -> },
                                        "解绑" to { _: BaseDialogFragment ->
                                            viewModelDelegate.unbindThirdAccount(BindAuthType.WECHAT)
                                        },
                                    ),
                                    this@DialogThirdAccountFragment.childFragmentManager,
                                    "unbindWechat"
                                )
                            }
                        }
                    }
                    // Same flow as WeChat, but for Alipay.
                    BindAuthType.ALI.value -> {
                        binding.tvAliAccount.text = if(authItem.authStatus == 1) authItem.nickName else "未绑定"
                        if (authItem.authStatus == 1 && activity != null) {
                            binding.vBgAli.setDelayClickListener {
                                FragmentExt.showDialogFragment(
                                    CommonTitleMessageCloseInconspicuousDF.newInstance(
                                        "温馨提示",
                                        "当前手机号已绑定支付宝，解绑后将无法使用支付宝登录此账号，是否解绑？",
                                        "取消" to { _: BaseDialogFragment -> },
                                        "解绑" to { _: BaseDialogFragment ->
                                            viewModelDelegate.unbindThirdAccount(BindAuthType.ALI)
                                        },
                                    ),
                                    this@DialogThirdAccountFragment.childFragmentManager,
                                    "unbindWechat"
                                )
                            }
                        }
                    }
                    // Same flow as WeChat, but for QQ.
                    BindAuthType.QQ.value -> {
                        binding.tvQqAccount.text = if(authItem.authStatus == 1) authItem.nickName else "未绑定"
                        if (authItem.authStatus == 1 && activity != null) {
                            binding.vBgQq.setDelayClickListener {
                                FragmentExt.showDialogFragment(
                                    CommonTitleMessageCloseInconspicuousDF.newInstance(
                                        "温馨提示",
                                        "当前手机号已绑定QQ，解绑后将无法使用QQ登录此账号，是否解绑？",
                                        "取消" to { _: BaseDialogFragment -> },
                                        "解绑" to { _: BaseDialogFragment ->
                                            viewModelDelegate.unbindThirdAccount(BindAuthType.QQ)
                                        },
                                    ),
                                    this@DialogThirdAccountFragment.childFragmentManager,
                                    "unbindWechat"
                                )
                            }
                        }
                    }
                }
            }
        }


        // The QQ group is hidden, even though its label and listeners are still set above.
        binding.gQq.isVisible = false
        binding.ivBack.setDelayClickListener {
            this@DialogThirdAccountFragment.dismiss()
        }
    }


    /**
     * Pairs with the LoginSdk.initialize call in launchOneKeyLogin. requireActivity() throws if
     * the fragment is no longer attached.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LoginSdk.release(requireActivity())
    }

    /**
     * On API 33 and later this uses the typed getParcelable; older versions fall back to the
     * deprecated untyped overload. It returns null if there are no arguments or the key is absent.
     */
    fun getUserAuthResponse(): GetUserAuthResponse? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arguments?.getParcelable(USER_AUTH_KEY, GetUserAuthResponse::class.java)

    } else {
        @Suppress("DEPRECATION")
        arguments?.getParcelable(USER_AUTH_KEY)
    }
}
