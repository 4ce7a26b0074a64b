/*
 * Shows a bottom dialog where the user picks one price option of a commodity and then pays for it.
 * newInstance stores the commodity as Moshi JSON plus an entry page type in the arguments, and
 * onViewCreated parses them back. It also makes sure login parameters are fetched and initialises
 * LoginSdk with them, then lists the payment options the commodity supports. The confirm button
 * asks the PayVipViewModel shared with the parent fragment to pre-create an order, and each result
 * it emits starts LoginSdk.startPay. The outcome opens a success or failure dialog, dismisses this
 * one, and LoginSdk is released in onDestroy.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.login_core.login.IPayResultCallback
import com.dortemex.login_core.login.LoginConfig
import com.dortemex.login_core.login.LoginSdk
import com.dortemex.login_core.login.core.LoginType
import com.dortemex.login_core.login.core.PayContext
import com.dortemex.squirrelsleep.base.model.GetLoginParamsResponse
import com.dortemex.squirrelsleep.core.ext.BaseUrlDelegate
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentSelectPayMethodBinding
import com.dortemex.squirrelsleep.home.model.Commodity
import com.dortemex.squirrelsleep.home.model.CommodityPrice
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.PayVipViewModel
import com.dortemex.squirrelsleep.login.ui.OneKeyXmlUiConfig
import com.dortemex.squirrelsleep.login.viewmodel.LoginConfigViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The Hilt-generated base class extends BaseDialogBindingFragment, so binding and dialog behaviour
 * such as gravity come from there.
 */
@AndroidEntryPoint(BaseDialogBindingFragment::class)
class DialogSelectPayMethodFragment :
    Hilt_DialogSelectPayMethodFragment<DialogFragmentSelectPayMethodBinding>(R.layout.dialog_fragment_select_pay_method) {


    companion object {
        const val commodityConfigKey = "COMMODITY_CONFIG"
        /**
         * Commodity is written as a JSON string because a Bundle cannot hold the model itself;
         * pageType is later turned into the payFrom code sent with the order.
         */
        fun newInstance(commodity: Commodity, pageType: Int): DialogSelectPayMethodFragment {
            return DialogSelectPayMethodFragment().apply {
                arguments = Bundle().apply {
                    putString(
                        commodityConfigKey, moshi.adapter(
                            Commodity::class.java
                        ).toJson(
                            commodity
                        )
                    )
                    putInt("ENTER_PAGE_TYPE", pageType) // 传递入口页面类型
                }
            }
        }
    }

    /**
     * Used both as the LoginSdk server URL and, by plain string concatenation, as the prefix of
     * the agreement page URLs.
     */
    private val url by BaseUrlDelegate

    // 读取入口页面类型，读取失败时返回 -1
    private fun readEnterPageType(): Int {
        // Bundle.getInt yields 0 for a missing key, so -1 is returned only when requireArguments
        // throws because there are no arguments at all.
        return runCatching { requireArguments().getInt("ENTER_PAGE_TYPE") }.getOrElse { -1 }
    }

    /**
     * Parsed afresh on every call; null when arguments or the key are missing, when Moshi throws
     * on malformed JSON (caught by runCatching), or when fromJson itself returns null.
     */
    private fun readCommodityConfig(): Commodity? {
        return runCatching {
            val jsonString = requireArguments().getString(commodityConfigKey)

            jsonString?.let {
                moshi.adapter(Commodity::class.java).fromJson(it)
            }
        }.getOrNull()
    }


    /**
     * Assigned by injectViewModels() in onViewCreated; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    @VMScope(scopeName = "loginConfig")
    lateinit var loginConfigViewModel: LoginConfigViewModel

    /**
     * Preset to the first listed option when the adapter is built and replaced on each tap; stays
     * null when no option passes the filter, which the confirm button checks.
     */
    private var selectedPrice: CommodityPrice? = null

    /**
     * parentFragment!! requires the dialog to have a parent fragment when the ViewModel is first
     * read; sharing it lets this dialog observe preCreateResult from the same instance the parent
     * uses.
     */
    private val payVipViewModelLazy by viewModels<PayVipViewModel>(ownerProducer = {
        // 关键：将 ViewModel 的作用域设为父 Fragment，与其共享
        parentFragment!!
    })

    private fun getPayVipViewModel() = payVipViewModelLazy

    /**
     * Activity-scoped, so refreshing the VIP expiry after a successful payment reaches the rest of
     * the activity.
     */
    private val homeViewModelLazy by activityViewModels<HomeViewModel>()
    private fun getHomeViewModel() = homeViewModelLazy

    private fun getBaseUrl(): String = url

    // 弹窗显示在底部
    override val gravity: Int get() = Gravity.BOTTOM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the loginConfigViewModel reads below.
        injectViewModels()
        if (readCommodityConfig() == null) {
            this.dismiss()
        }
        // 登录参数尚未获取时主动拉取
        if (loginConfigViewModel.loginParamsFlow.value == null) {
            loginConfigViewModel.getLoginParams()
        }

        // Collects for as long as the fragment's lifecycleScope lives, and each non-null emission
        // initialises LoginSdk again with the newest parameters.
        lifecycleScope.launch {
            loginConfigViewModel.loginParamsFlow.collect { loginParams: GetLoginParamsResponse? ->
                if (loginParams == null) return@collect
                // Agreement URLs are built as base URL, then "api/agreement/private/" or
                // "api/agreement/user/", then the channel id and ".html".
                LoginSdk.initialize(
                    requireContext(),
                    LoginConfig.Builder()
                        .withWeChatAppId(loginParams.wxAppid)
                        .withServerUrl(getBaseUrl())
                        .withAliApiId(loginParams.aliAppId)
                        .withAliApiName(loginParams.aliApiname)
                        .withQqAppId(loginParams.qqAppid)
                        .withQqAppKey(loginParams.qqAppkey)
                        .withOneKeyAppSecretInfo(loginParams.onekeySecret)
                        .withPrivacyPolicyUrl(getBaseUrl() + "api/agreement/private/" + ChannelIdExt.channelId + ".html")
                        .withUserAgreementUrl(getBaseUrl() + "api/agreement/user/" + ChannelIdExt.channelId + ".html")
                        .withUiConfig(
                            OneKeyXmlUiConfig(requireActivity())
                        )
                        .config
                )
            }
        }
        with(DialogFragmentSelectPayMethodBinding.bind(view)) {
            rvPayMethod.layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
            val commodityInfoDto = readCommodityConfig()!!.commodityInfoDto
            // (1 or 2) is 3, so only the two low bits of each price's payType count, intersected
            // with the commodity's paymentType mask: payType 2 with paymentType 3 gives 2 and is
            // kept, with paymentType 1 gives 0 and is dropped.
            rvPayMethod.adapter =
                SelectedPayMethodAdapter(
                    list = commodityInfoDto.commodityPriceList.filter {
                        // 只保留商品支持的支付方式
                        (it.payType and (1 or 2) and commodityInfoDto.paymentType) != 0
                    }.mapIndexed { index, commodity ->
                        if (index == 0) {
                            // Indices count the filtered list, so the first supported option
                            // starts selected both in the adapter and in selectedPrice.
                            selectedPrice = commodity
                        }
                        // On tap the adapter moves its highlight via selectCommodity and the
                        // tapped price becomes the one the confirm button will order.
                        SelectedPayMethodItem(
                            commodity = commodity,
                            isSelected = index == 0,
                            onSelected = {
                                (rvPayMethod.adapter as? SelectedPayMethodAdapter)
                                    ?.selectCommodity(
                                        it
                                    )
                                selectedPrice = it
                            }
                        )
                    }
                )
            // Every emitted pre-created order starts a payment: payType 1 selects Alipay auth and
            // any other value WeChat auth, while the order fields pass into PayContext unchanged
            // and the activity's lifecycleScope is used rather than the dialog's.
            observeFlow(getPayVipViewModel().preCreateResult) {
                val loginType = if (it.payType == 1) {
                    LoginType.ALI_AUTH
                } else {
                    LoginType.WE_CHAT_AUTH
                }
                LoginSdk.startPay(
                    authContext = PayContext(
                        loginType = loginType,
                        coroutineScope = requireActivity().lifecycleScope,
                        activity = requireActivity(),
                        appId = it.appid,
                        developerPayload = it.developerPayload,
                        nonceStr = it.nonceStr,
                        orderId = it.orderId,
                        orderInfo = it.orderInfo,
                        packageVal = it.packageVal,
                        partnerId = it.partnerId,
                        payType = it.payType,
                        prepayId = it.prepayId,
                        sign = it.sign,
                        timestamp = it.timestamp
                    ), callback = object : IPayResultCallback {
                        override fun onLoginResult(
                            isSuccess: Boolean,
                            type: LoginType
                        ) {
                            if (isSuccess) {
                                // Refreshes the VIP expiry for the whole activity now that the
                                // purchase has succeeded.
                                getHomeViewModel().retryGetVipExpiredTimeStamp(true)
                                // parentFragmentManager throws once the fragment is detached, so
                                // the activity's manager is tried next; if requireActivity throws
                                // as well, the lookup gives null and no result dialog appears.
                                runCatching {
                                    this@DialogSelectPayMethodFragment.parentFragmentManager
                                }.getOrElse {
                                    runCatching {
                                        this@DialogSelectPayMethodFragment.requireActivity().supportFragmentManager
                                    }.getOrNull()
                                }?.let { manager ->
                                    FragmentExt.showDialogFragment(
                                        DialogMemberShipSuccessFragment.newInstance(),
                                        manager,
                                        "success"
                                    )
                                }

                                // Closes the selection dialog after the success dialog has been
                                // requested.
                                this@DialogSelectPayMethodFragment.dismiss()
                            } else {
                                // Same manager lookup as the success branch, here used to show the
                                // failure dialog when the payment reports no success.
                                runCatching {
                                    this@DialogSelectPayMethodFragment.parentFragmentManager
                                }.getOrElse {
                                    runCatching {
                                        this@DialogSelectPayMethodFragment.requireActivity().supportFragmentManager
                                    }.getOrNull()
                                }?.let { manager ->
                                    FragmentExt.showDialogFragment(
                                        DialogMemberShipFailureFragment.newInstance(),
                                        manager,
                                        "failure"
                                    )
                                }

                                this@DialogSelectPayMethodFragment.dismiss()
                            }
                        }

                        // Logs the stack trace, then shows the same failure dialog through the
                        // same manager fallback and closes this one.
                        override fun onFailure(
                            errorCode: Int,
                            message: String,
                            exception: Exception
                        ) {
                            LogUtils.e(exception.stackTraceToString())
                            runCatching {
                                this@DialogSelectPayMethodFragment.parentFragmentManager
                            }.getOrElse {
                                runCatching {
                                    this@DialogSelectPayMethodFragment.requireActivity().supportFragmentManager
                                }.getOrNull()
                            }?.let { manager ->
                                FragmentExt.showDialogFragment(
                                    DialogMemberShipFailureFragment.newInstance(),
                                    manager,
                                    "failure"
                                )
                            }
                            this@DialogSelectPayMethodFragment.dismiss()
                        }
                    }
                )
            }
            btnPayConfirm.setDelayClickListener {
                // Guards the case where filtering left nothing to pick: a toast is shown and no
                // order is requested.
                if (selectedPrice == null) {
                    ToastUtils.showShort("请选择支付方式")
                    return@setDelayClickListener
                }
                // Entry page type maps to payFrom as 0→1, 1→4, 2→2, 3→3, 4→0, 5→5; any other
                // value, including -1 from missing arguments, sends -1.
                getPayVipViewModel().preCreateCommodity(
                    commodityId = selectedPrice!!.commodityId,
                    payType = selectedPrice!!.payType,
                    payFrom = when (readEnterPageType()) {
                        0 -> 1
                        1 -> 4
                        2 -> 2
                        3 -> 3
                        4 -> 0
                        5 -> 5
                        else -> -1
                    }
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases LoginSdk with the hosting activity once the dialog is destroyed, pairing with
        // the initialisations done while login parameters were collected.
        LoginSdk.release(requireActivity())
    }
}
