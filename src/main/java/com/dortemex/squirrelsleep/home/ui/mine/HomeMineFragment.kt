/*
 * Builds the "mine" tab of the home screen and switches it between a signed-in and a signed-out
 * layout. `initViews` sets up the static parts once: a clipped background, a fixed list of three
 * operation entries, a VIP banner and the settings button. Two flow observers then keep the view
 * current. The user-data flow rebinds the avatar, nickname and click targets, and it asks the
 * shared view model for VIP data when a new user signs in. The VIP flow, together with the current
 * user status, decides whether the VIP title badge shows, and `vipFetchedFor` links the two
 * observers.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.base.banner.adapter.BannerImageAdapter
import com.dortemex.squirrelsleep.base.banner.holder.BannerImageHolder
import com.dortemex.squirrelsleep.base.view.ClippedBitmapDrawable
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.HomeLoginOperationAdapter
import com.dortemex.squirrelsleep.home.adapter.OperationMultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.FragmentHomeMineBinding
import com.dortemex.squirrelsleep.home.ui.optimize.DialogOptimizeFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel

/**
 * Each click target opens a child dialog through `childFragmentManager` or navigates to the login
 * route. Which one it does depends on the user status at the moment of the click or emission.
 */
class HomeMineFragment : BaseFragment<FragmentHomeMineBinding>() {


    /**
     * Scoped to the host activity, so this fragment shares the VIP expiry state with other
     * fragments of the same activity.
     */
    private val viewModel by activityViewModels<HomeViewModel>()

    // The signed-in user whose VIP status was last fetched here.
    private var vipFetchedFor: Long? = null

    companion object {

        /**
         * Attaches an empty arguments bundle. The fragment reads no arguments, so every instance
         * starts the same.
         */
        fun newInstance(): HomeMineFragment {

            val args = Bundle()
            val fragment = HomeMineFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Fixed name that the base fragment uses to identify this page.
     */
    override fun getPageName(): String {
        return "HomeMineFragment"
    }

    override fun initViews() {
        binding?.apply {
            // Show only the sky strip of the shared background image
            this.bgClipSky.setImageDrawable(
                ClippedBitmapDrawable(
                    bitmap = BitmapFactory.decodeResource(
                        resources,
                        R.drawable.background
                    ),
                    clipRect = Rect(0, 469, 375, 635),
                    originWidth = 375
                )
            )
            // Vertical scrolling is turned off, so the list never scrolls itself and does not take
            // vertical drag gestures.
            this.rvOperation.layoutManager = object : LinearLayoutManager(requireContext()) {
                override fun canScrollVertically(): Boolean = false
            }
            this.rvOperation.setPadding(
                0,
                6.dp,
                0,
                6.dp
            )
            // Each entry pairs an icon and a label with its own click action. The order given here
            // is the order the entries appear.
            this.rvOperation.adapter = HomeLoginOperationAdapter().apply {
                setItems(
                    listOf(
                        OperationMultiTypeItem(
                            drawableRes = R.drawable.ic_mine_favorite,
                            operationString = getString(R.string.mine_favorite)
                        ) {
                            // Only userStatus 2 opens the favourites dialog. Missing user data or
                            // any other status is sent to login instead.
                            if (UserConstants.userData
                                    ?.userStatus != 2
                            ) {

                                Navigations.navigate("/login/main")
                            } else {
                                FragmentExt.showDialogFragment(
                                    DialogMineFavoriteFragment.newInstance(hasSleepSound = true),
                                    childFragmentManager,
                                    "mineFavorite"
                                )
                            }
                        },
                        OperationMultiTypeItem(
                            drawableRes = R.drawable.ic_mine_optimize,
                            operationString = getString(R.string.btn_optimized)
                        ) {
                            // Unlike favourites, this entry and help/feedback open their dialogs
                            // whatever the user status is.
                            FragmentExt.showDialogFragment(
                                DialogOptimizeFragment.newInstance(),
                                childFragmentManager,
                                "optimize"
                            )
                        },
                        OperationMultiTypeItem(
                            drawableRes = R.drawable.ic_mine_help_feedback,
                            operationString = getString(R.string.help_feedback)
                        ) {
                            FragmentExt.showDialogFragment(
                                DialogHelpFeedbackFragment.newInstance(),
                                childFragmentManager,
                                "help feedback"
                            )
                        }
                    )
                )
            }
            // Pages do not advance on their own.
            this.bannerTvVipArcher.setAutoLoop(false)
            this.bannerTvVipArcher.setAdapter(object : BannerImageAdapter<Int>(
                listOf(
                    R.drawable.bg_vip_archer_1,
                    R.drawable.bg_vip_archer_2,
                    R.drawable.bg_vip_archer_3,
                    R.drawable.bg_vip_archer_4,
                    R.drawable.bg_vip_archer_5,
                    R.drawable.bg_vip_archer_6
                )
            ) {
                // Binding is skipped when the holder is null or its item view is not an
                // `ImageView`. A null `data` leaves the image unchanged, but the click forwarding
                // below is still installed.
                override fun onBindView(
                    holder: BannerImageHolder?,
                    data: Int?,
                    position: Int,
                    size: Int
                ) {
                    (holder?.itemView as? ImageView)?.apply {
                        data?.also {
                            // `FIT_START` keeps the image aligned to the top-left of the page
                            // rather than centred.
                            scaleType = ImageView.ScaleType.FIT_START
                            setImageResource(it)
                        }
                        // Forward clicks on a banner page to the banner's own click listener
                        setOnClickListener {
                            // The banner's listener is replaced on each user-data emission. When
                            // signed in (status 2), the click opens the membership center.
                            // Otherwise it navigates to login.
                            bannerTvVipArcher.performClick()
                        }
                    }
                }

            }
            )
            // The settings dialog opens regardless of login state.
            ivSetting.setDelayClickListener {
                FragmentExt.showDialogFragment(
                    DialogMineSettingFragment.newInstance(),
                    childFragmentManager,
                    "mine_setting"
                )
            }
            // The badge needs both conditions. For example, a status-2 user whose VIP has expired
            // gets `hasVip()` false, so the badge is hidden.
            observeFlow(viewModel.vipExpiredTimeStampFlow) {
                // This is evaluated when the VIP flow emits, reading the user status at that
                // moment; a login fetches the new user's status below, so the flow emits again.
                // The logged-out branch below hides it directly.
                ivVipTitleArcher.isVisible = it.hasVip() &&
                        UserConstants.userData
                            ?.userStatus == 2
            }
            // Runs on every user-data emission, including profile updates for the same user. For
            // that reason the listeners and views below are rebound each time.
            observeFlow(UserConstants.userDataStateFlow) {
                if (it?.userStatus == 2) {
                    // The VIP status is the signed-in user's own, fetched anew when another
                    // user signs in (not on every profile update).
                    if (it.userId != vipFetchedFor) {
                        vipFetchedFor = it.userId
                        viewModel.retryGetVipExpiredTimeStamp(true)
                    }
                    // The placeholder shows while loading, and the error image replaces a failed
                    // load. The request is sized to the avatar view's current dimensions and
                    // cropped to a circle.
                    root.loadViewImage(it.avatar)
                        .placeholder(R.drawable.ic_default_avatar)
                        .error(R.drawable.ic_default_avatar)
                        .override(ivAvatar.width, ivAvatar.height)
                        .circleCrop()
                        .into(ivAvatar)
                    tvToLogin.isVisible = false
                    tvNickName.isVisible = true
                    tvNickName.text = it.nickName
                    arrayOf(tvNickName, ivAvatar).forEach {
                        it.setDelayClickListener {
                            FragmentExt.showDialogFragment(
                                DialogMineInformationFragment.newInstance(),
                                childFragmentManager,
                                "information"
                            )
                        }
                    }
                    // Both the banner and the gradient view open the membership center with the
                    // same argument, 4, so the two act as one entry point.
                    this.bannerTvVipArcher.setDelayClickListener {
                        FragmentExt.showDialogFragment(
                            DialogMembershipCenterFragment.newInstance(4),
                            childFragmentManager, "DialogMembershipCenterFragment"
                        )
                    }
                    this.vipGradientView.setDelayClickListener {
                        FragmentExt.showDialogFragment(
                            DialogMembershipCenterFragment.newInstance(4),
                            childFragmentManager,
                            "DialogMembershipCenterFragment"
                        )
                    }
                } else {
                    // Clearing this makes the next sign-in fetch VIP data again, even for the same
                    // user id.
                    vipFetchedFor = null
                    tvToLogin.isVisible = true
                    tvNickName.isVisible = false
                    // Hidden here directly, because signing out need not trigger a new VIP
                    // emission.
                    ivVipTitleArcher.isVisible = false
                    // Resets the avatar to the default, replacing any previously loaded user
                    // image.
                    ivAvatar.setImageResource(R.drawable.ic_default_avatar)
                    // While signed out, the avatar, the login prompt, the banner and the gradient
                    // view all lead to the same login route.
                    arrayOf(tvToLogin, ivAvatar).forEach {
                        it.setDelayClickListener {
                            Navigations.navigate("/login/main")
                        }
                    }
                    this.bannerTvVipArcher.setDelayClickListener {
                        Navigations.navigate("/login/main")
                    }
                    this.vipGradientView.setDelayClickListener {
                        Navigations.navigate("/login/main")
                    }
                }
            }
        }
    }
}
