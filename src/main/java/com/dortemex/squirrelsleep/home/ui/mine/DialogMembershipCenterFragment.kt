/*
 * Shows the membership center as a dialog. It lists purchasable packages, shows the user's VIP
 * status, and shows two benefit lists whose order depends on the entry page type stored in the
 * arguments. onViewCreated binds the views and registers three flow observers: the commodity list,
 * the login user data and the VIP expiry info. Only after that does it ask both view models to
 * load, so the results reach views that are already wired. selectedCommodity is the state the
 * observers share: the package list writes it and the sign-up button reads it to open the
 * pay-method dialog.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.base.view.ClippedBitmapDrawable
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.TextViewEx.setClickTextList
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMembershipCenterBinding
import com.dortemex.squirrelsleep.home.model.Commodity
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.PayVipViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * @Description: 会员中心
 */
@AndroidEntryPoint(BaseDialogFragment::class)
class DialogMembershipCenterFragment : Hilt_DialogMembershipCenterFragment(R.layout.dialog_fragment_membership_center) {

    companion object {
        /**
         * The entry page type goes into the arguments bundle so it survives fragment re-creation.
         * The default -1 matches no PAGE_TYPE constant, so benefits keep their natural order.
         */
        fun newInstance(enterPageType: Int = -1): DialogMembershipCenterFragment {
            val args = Bundle()
            args.putInt(ENTER_PAGE_TYPE_KEY, enterPageType)
            val fragment = DialogMembershipCenterFragment()
            fragment.arguments = args
            return fragment
        }

        const val ENTER_PAGE_TYPE_KEY = "ENTER_PAGE_TYPE"

        // 入口页面类型，决定权益列表的排列顺序
        const val PAGE_TYPE_0 = 0

        const val PAGE_TYPE_1 = 1

        const val PAGE_TYPE_2 = 2

        const val PAGE_TYPE_3 = 3

        /**
         * PAGE_TYPE_4 and PAGE_TYPE_5 have no branch in the benefit ordering below, so they fall
         * into the else case and get the identity order 0..5.
         */
        const val PAGE_TYPE_4 = 4

        const val PAGE_TYPE_5 = 5
    }

    /**
     * This one is scoped to this fragment, so the commodity list is loaded fresh for each dialog
     * instance.
     */
    private val payVipViewModel by viewModels<PayVipViewModel>()
    /**
     * This one is scoped to the activity, so the expiry flow observed here is the same one other
     * screens in that activity use.
     */
    private val homeViewModel by activityViewModels<HomeViewModel>()

    /**
     * Set to the first package after sorting when the list arrives, and replaced when the user
     * taps a package. It stays null until a non-empty list arrives, and the sign-up flow then does
     * nothing.
     */
    private var selectedCommodity: Commodity? = null

    /**
     * requireArguments throws when no bundle was set, and runCatching turns that into -1. If a
     * bundle exists but lacks the key, Bundle.getInt returns 0, which selects the PAGE_TYPE_0
     * order rather than the default one.
     */
    private fun getEnterPageType(): Int {
        return runCatching {
            requireArguments().getInt(ENTER_PAGE_TYPE_KEY)
        }.getOrDefault(-1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentMembershipCenterBinding.bind(view)

        binding.apply {
            clipTop.setImageDrawable(
                ClippedBitmapDrawable(
                    BitmapFactory.decodeResource(resources, R.drawable.img_vip_center_bg_top),
                    Rect(0, 0, 375, 80),
                    375
                )
            )
            ivBack.setDelayClickListener {
                dismiss()
            }
            tvHelpFeedback.setDelayClickListener {
                FragmentExt.showDialogFragment(DialogHelpFeedbackFragment.newInstance(), childFragmentManager, "vip_help_feedback")
            }
            // Each pair is a text span and an optional click action; null leaves the span as plain
            // text. The second span opens the channel-specific VIP agreement page. Its title has
            // the 《 and 》 brackets removed, so "《X》" becomes "X".
            tvReadAndAgree.setClickTextList(
                listOf(
                    getString(R.string.vip_read_and_agree0) to null,
                    getString(R.string.vip_read_and_agree1) to {
                        FragmentExt.showDialogFragment(CommonWebViewDialogFragment.newInstance(
                            "api/agreement/vip/${ChannelIdExt.channelId}.html",
                            getString(R.string.vip_read_and_agree1).replace("[《》]".toRegex(), "")
                        ),
                            childFragmentManager,
                            "vip 服务协议"
                        )
                    }
                ),
                Color.parseColor("#D1BB9B"),
                false,
                false,
            )
            vCoupon.setDelayClickListener {
                FragmentExt.showDialogFragment(DialogMembershipRedemptionFragment.newInstance(), childFragmentManager, "membership redemption")
            }
            rvMembershipPackage.layoutManager = LinearLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false
            )
            rvMembershipPackage.adapter = ItemVipPackageAdapter()
            // A null emission returns early, so the adapter keeps whatever list it last showed.
            this@DialogMembershipCenterFragment.observeFlow(
                payVipViewModel.commodity,
            ) { commodityListBean ->
                if (commodityListBean == null) return@observeFlow
                (rvMembershipPackage.adapter as? ItemVipPackageAdapter)?.run {
                    // Packages pass the filter when paymentType has bit 1 or bit 2 set, because
                    // the infix and binds tighter than !=. For example, 5 and 3 = 1 keeps the
                    // package, while 4 and 3 = 0 drops it. Survivors are sorted by showRank
                    // ascending.
                    setItems(
                        commodityListBean.commodityList
                            // 仅保留支付类型包含 1 或 2 的套餐
                            .filter { it.commodityInfoDto.paymentType and (1 or 2) != 0 }
                            .sortedWith { o1, o2 ->
                                val s1 = runCatching { o1.showRank.toInt() }.getOrDefault(0)
                                // A showRank that cannot be parsed counts as 0. sortedWith is
                                // stable, so ranks "2", "x", "1" order as x(0), 1, 2, and equal
                                // ranks keep server order.
                                val s2 = runCatching { o2.showRank.toInt() }.getOrDefault(0)
                                return@sortedWith s1.compareTo(s2)
                            }
                            .mapIndexed { i, it ->
                                ItemVipPackageItem(
                                    commodity = it,
                                    selected = i == 0,
                                    onSelected = {
                                        selectedCommodity = it
                                        selectCommodity(it)
                                    }
                                )
                            }
                            .apply {
                                //当前选中的会员套餐
                                forEach {
                                    // Only the item at index 0 has selected = true, so this loop
                                    // sets selectedCommodity to the first sorted package. On an
                                    // empty list it leaves the previous value in place.
                                    if (it.selected) {
                                        selectedCommodity = it.commodity
                                    }
                                }
                            }
                    )
                }
            }
            // Null user data or any userStatus other than 2 sends the user to the login route and
            // closes this dialog. Otherwise the avatar and nickname are filled in.
            this@DialogMembershipCenterFragment.observeFlow(
                UserConstants.userDataStateFlow,
            ) { loginUserData ->
                if (loginUserData == null || loginUserData.userStatus != 2) {
                    Navigations.navigate("/login/main")
                    this@DialogMembershipCenterFragment.dismiss()
                } else {
                    // The image request is sized to the avatar view's current width and height and
                    // cropped to a circle. The default avatar is shown while loading and on error.
                    root.loadViewImage(loginUserData.avatar)
                        .placeholder(R.drawable.ic_default_avatar)
                        .error(R.drawable.ic_default_avatar)
                        .override(
                            ivAvatar.width,
                            ivAvatar.height
                        )
                        .circleCrop()
                        .into(ivAvatar)
                    tvNickName.visibility = View.VISIBLE
                    tvNickName.text = loginUserData.nickName
                }
            }
            // Each expiry emission installs the sign-up click handler first and then updates the
            // status texts. The lifetime-member branch further down calls setDelayClickListener
            // again, after this call.
            this@DialogMembershipCenterFragment.observeFlow(
                homeViewModel.vipExpiredTimeStampFlow,
            ) { vipExpiredTimeStampResponse ->
                btnSignUpMembership.setDelayClickListener {
                    // With the agreement box checked, the button opens the pay-method dialog for
                    // the selected package together with the entry page type. If nothing is
                    // selected, nothing opens.
                    if (cbReadAndAgreeAgreement.isChecked) {
                        selectedCommodity?.let {
                            FragmentExt.showDialogFragment(DialogSelectPayMethodFragment
                                .newInstance(it, getEnterPageType()),
                                    childFragmentManager,
                                    "SelectPayMethod"
                                )
                        }
                    } else {
                        // Without agreement, a confirm dialog is shown first. Its callback ticks
                        // the checkbox, dismisses the confirm dialog, and then continues exactly
                        // as the checked path does.
                        FragmentExt.showDialogFragment(DialogMembershipAgreementConfirmFragment
                            .newInstance {
                                cbReadAndAgreeAgreement.isChecked = true
                                it.dismiss()
                                selectedCommodity?.let {
                                    FragmentExt.showDialogFragment(DialogSelectPayMethodFragment
                                        .newInstance(it, getEnterPageType()),
                                            childFragmentManager,
                                            "SelectPayMethod"
                                        )
                                }
                            }, childFragmentManager, "MembershipAgreementConfirm")
                    }
                }
                // An expiry timestamp of zero or less is treated as never subscribed. Only in this
                // state are the coupon entry and its icon and text visible.
                if (vipExpiredTimeStampResponse.expireTimeStamp <= 0) {
                    vCoupon.visibility = View.VISIBLE
                    ivCoupon.visibility = View.VISIBLE
                    tvCoupon.visibility = View.VISIBLE
                    ivVipTitleArcher.visibility = View.GONE
                    tvMembershipState.text = "当前未开通睡眠超人VIP"
                    btnSignUpMembership.text = "立即开通"
                } else {
                    vCoupon.visibility = View.GONE
                    ivCoupon.visibility = View.GONE
                    tvCoupon.visibility = View.GONE
                    when {
                        vipExpiredTimeStampResponse.hasVip() -> {
                            btnSignUpMembership.text = "立即续费"
                            ivVipTitleArcher.visibility = View.VISIBLE
                            // A negative remainDays while hasVip() is true is shown as lifetime
                            // membership. The button handler is then set again so that paying is
                            // replaced by a toast, and that toast also follows the agreement
                            // confirmation.
                            if (vipExpiredTimeStampResponse.remainDays < 0) {
                                tvMembershipState.text = "终身会员"
                                btnSignUpMembership.setDelayClickListener {
                                    if (cbReadAndAgreeAgreement.isChecked) {
                                        ToastUtils.showShort("您已是终身会员，无需重复开通。")
                                    } else {
                                        FragmentExt.showDialogFragment(DialogMembershipAgreementConfirmFragment
                                            .newInstance {
                                                cbReadAndAgreeAgreement.isChecked = true
                                                it.dismiss()
                                                ToastUtils.showShort("您已是终身会员，无需重复开通。")
                                            }, 
                                                childFragmentManager,
                                                "MembershipAgreementConfirm"
                                            )
                                    }
                                }
                            } else {
                                // A member with a finite term sees the expiry date formatted as
                                // yyyy-MM-dd, and the button reads as a renewal.
                                tvMembershipState.text =
                                    "有效期至 ${
                                        TimeUtils.format(
                                            vipExpiredTimeStampResponse.expireTimeStamp,
                                            "yyyy-MM-dd"
                                        )
                                    }"
                            }
                        }

                        else -> {
                            // Here the timestamp is positive but hasVip() is false, so the
                            // membership has lapsed and the button offers a fresh signup.
                            btnSignUpMembership.text = "立即开通"
                            ivVipTitleArcher.visibility = View.GONE
                            // The day count appears only up to 99. For example, remainDays() = 5
                            // shows "已过期 5天", while 120 shows just "已过期".
                            if (vipExpiredTimeStampResponse.remainDays() <= 99) {
                                tvMembershipState.text =
                                    "已过期 ${vipExpiredTimeStampResponse.remainDays()}天"
                            } else {
                                tvMembershipState.text = "已过期"
                            }
                        }
                    }
                }
            }
            // This uses the same span mechanism as the agreement line above and opens the same
            // agreement page, titled from a different string resource.
            tvMorePrivacy.setClickTextList(
                listOf(
                    getString(R.string.more_vip_privacy0) to null,
                    getString(R.string.more_vip_privacy2) to {
                        FragmentExt.showDialogFragment(CommonWebViewDialogFragment.newInstance(
                            "api/agreement/vip/${ChannelIdExt.channelId}.html",
                            getString(R.string.more_vip_privacy2).replace("[《》]".toRegex(), "")
                        ),
                            childFragmentManager,
                            "vip 服务协议"
                        )
                    }
                ),
                Color.parseColor("#D1BB9B"),
                false,
                false,
            )

            // 6个权益，按入口页面类型调整顺序
            val randomIndexList = run {
                // Entry i of the array is the display rank of benefit i. For PAGE_TYPE_0, [2, 3,
                // 0, 1, 4, 5] gives the order inducing music, collection, detection, report, alarm
                // clock, ad free. Each array is a permutation of 0..5, so sorting never meets a
                // tie.
                val enterType = getEnterPageType()
                when (enterType) {
                    PAGE_TYPE_0 -> arrayOf(2, 3, 0, 1, 4, 5)
                    PAGE_TYPE_1 -> arrayOf(1, 2, 3, 4, 0, 5)
                    PAGE_TYPE_2 -> arrayOf(1, 2, 3, 0, 4, 5)
                    PAGE_TYPE_3 -> arrayOf(1, 0, 2, 3, 4, 5)
                    else -> arrayOf(0, 1, 2, 3, 4, 5)
                }
            }
            // Three columns, so the six benefits fill two rows.
            rvMembershipBenefits.layoutManager = GridLayoutManager(
                binding.root.context,
                3
            )
            // Each benefit is zipped with its rank, the pairs are sorted by rank, and the ranks
            // are then dropped. zip stops at the shorter list, so the array and the item list must
            // both have six entries.
            rvMembershipBenefits.adapter =
                ItemVipBenefitsAdapter(
                    listOf(
                        ItemVipBenefitsItem(R.drawable.ic_membership_detection, getString(R.string.membership_detection_title)),
                        ItemVipBenefitsItem(R.drawable.ic_membership_report, getString(R.string.membership_report_title)),
                        ItemVipBenefitsItem(R.drawable.ic_membership_inducing_music, getString(R.string.membership_inducing_music_title)),
                        ItemVipBenefitsItem(R.drawable.ic_membership_collection, getString(R.string.membership_collection_no_limited_title)),
                        ItemVipBenefitsItem(R.drawable.ic_membership_alarm_clock, getString(R.string.membership_alarm_clock_title)),
                        ItemVipBenefitsItem(R.drawable.ic_membership_ad_free, getString(R.string.membership_ad_free_title)),
                    ).zip(randomIndexList) { a, b ->
                        Pair(a, b)
                    }.sortedWith { o1, o2 ->
                        o1.second.compareTo(o2.second)
                    }.map {
                        it.first
                    }.toMutableList()
                )
            rvMembershipPrivileges.layoutManager = LinearLayoutManager(
                binding.root.context,
                RecyclerView.VERTICAL,
                false
            )
            // The privilege list uses the same ranks as the benefit grid, so both lists show the
            // benefits in the same order.
            rvMembershipPrivileges.adapter = ItemVipPrivilegesAdapter(
                listOf(
                    ItemVipPrivilegesItem(
                        R.drawable.ic_membership_detection,
                        getString(R.string.membership_detection_title),
                        getString(R.string.membership_detection_desc)
                    ),
                    ItemVipPrivilegesItem(
                        R.drawable.ic_membership_report,
                        getString(R.string.membership_report_title),
                        getString(R.string.membership_report_desc)
                    ),
                    ItemVipPrivilegesItem(
                        R.drawable.ic_membership_inducing_music,
                        getString(R.string.membership_inducing_music_title),
                        getString(R.string.membership_inducing_music_desc)
                    ),
                    ItemVipPrivilegesItem(
                        R.drawable.ic_membership_collection,
                        getString(R.string.membership_collection_no_limited_title),
                        getString(R.string.membership_collection_no_limited_desc)
                    ),
                    ItemVipPrivilegesItem(
                        R.drawable.ic_membership_alarm_clock,
                        getString(R.string.membership_alarm_clock_title),
                        getString(R.string.membership_alarm_clock_desc)
                    ),
                    ItemVipPrivilegesItem(
                        R.drawable.ic_membership_ad_free,
                        getString(R.string.membership_ad_free_title),
                        getString(R.string.membership_ad_free_desc)
                    )
                ).zip(randomIndexList) { a, b ->
                    Pair(a, b)
                }.sortedWith { o1, o2 ->
                    o1.second.compareTo(o2.second)
                }.map {
                    it.first
                }.toMutableList()
            )
        }

        // Loading starts only after all observers are registered, so the results land on views
        // that already have their adapters and listeners.
        payVipViewModel.getCommodityList()
        homeViewModel.retryGetVipExpiredTimeStamp(true)
    }

    /**
     * Tapping outside the dialog dismisses it.
     */
    override val isCanceledOnTouchOutside: Boolean get() = true
    override fun getAnimationStyle(): Int = 119

}
