/*
 * Builds the home tab screen: a clipped sky background, a greeting that depends on login state, an
 * optional top banner and a vertical list of music groups. initViews must run first; it injects
 * splashViewModel and wires observers for user state, splash banners, the activity-scoped
 * HomeViewModel's audio page data and its combinedFlow. The list's bottom spacing comes from two
 * reusable item decorations that are added or removed as the banner and the bottom music bar
 * appear, with checks so that neither is attached twice. Closing the banner stores the time of
 * closing, which hides the banner for the rest of that calendar day.
 */
package com.dortemex.squirrelsleep.home.ui.home

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import com.dortemex.squirrelsleep.base.banner.indicator.CircleIndicator
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.base.view.ClippedBitmapDrawable
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.MMKVLongDelegate
import com.dortemex.squirrelsleep.core.ext.TextViewEx
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.isSameDay
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.BannerAdapter
import com.dortemex.squirrelsleep.home.adapter.BannerItem
import com.dortemex.squirrelsleep.home.adapter.HomeMusicsAdapter
import com.dortemex.squirrelsleep.home.adapter.MusicTypes
import com.dortemex.squirrelsleep.home.adapter.SecondTypeBannerEnum
import com.dortemex.squirrelsleep.home.adapter.onClickTabCheck
import com.dortemex.squirrelsleep.home.databinding.FragmentHomeHomeBinding
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.service.AudioPage
import com.dortemex.squirrelsleep.home.ui.favorite_history.PlayHistoryFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineFavoriteFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt generates Hilt_HomeHomeFragment as the superclass, so the class extends BaseHomeTabFragment
 * and gets injection while keeping the binding type FragmentHomeHomeBinding.
 */
@AndroidEntryPoint(BaseHomeTabFragment::class)
class HomeHomeFragment : Hilt_HomeHomeFragment<FragmentHomeHomeBinding>() {
    companion object {
        /**
         * Passes an empty arguments Bundle, so the fragment needs no parameters to be recreated.
         */
        fun newInstance(): HomeHomeFragment {
            val args = Bundle()
            val fragment = HomeHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set by injectViewModels() in the "initConfig" scope; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    @VMScope(scopeName = "initConfig") lateinit var splashViewModel: SplashViewModel
    /**
     * Scoped to the activity, so setTabState calls from this fragment change the tab state held by
     * the hosting activity.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()
    private var bannerWillShow by MMKVLongDelegate("home_home_banner_close")
    private val musicsAdapter = HomeMusicsAdapter()
    /**
     * One shared instance, so the identity checks before addItemDecoration and the later removal
     * both match the same object.
     */
    private val bannerItemDecoration = object : ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val isBottom = parent.adapter?.let {
                val last = it.itemCount - 1
                // For example, with itemCount 5, only the view at layout position 4 gets the extra
                // 72dp bottom offset.
                val pos = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                pos == last
            } ?: false
            if (isBottom) {
                outRect.bottom = dp(72)
            }
        }
    }

    // 底部留白
    private val musicBarItemDecoration = object : ItemDecoration() {
        // RecyclerView sums the insets of all attached decorations, so with both extra decorations
        // attached the last item's bottom inset is 18 + 72 + 48 = 138dp.
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val isBottom = parent.adapter?.let {
                val last = it.itemCount - 1
                val pos = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                pos == last
            } ?: false
            if (isBottom) {
                outRect.bottom = dp(48)
            }
        }
    }

    override fun initViews() {
        injectViewModels()
        // Skips all setup when the view binding is not available.
        val binding = binding ?: return
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.background)
        // The rect and width are given in dp converted to pixels: 500dp wide, covering 422dp to
        // 669dp vertically.
        binding.bgClipSky.setImageDrawable(
            ClippedBitmapDrawable(
                bitmap,
                Rect(0, dp(422) - 0, dp(500), dp(669)),
                dp(500)
            )
        )

        // 根据登录状态显示问候语
        observeFlow(UserConstants.userDataStateFlow) { chunk ->
            if (chunk != null && chunk.userStatus == 2) {
                // Status 2 shows the nickname and registerDays; a null chunk or any other status
                // takes the else branch with a default name and a login prompt.
                binding.tvGreetCustom.text = String.format(getString(R.string.greet_custom), chunk.nickName)
                binding.tvCompanionshipTime.text = String.format(getString(R.string.companionship_time), chunk.registerDays)
            } else {
                binding.tvGreetCustom.text = String.format(getString(R.string.greet_custom), "小超人")
                with(TextViewEx) {
                    // Only the first text segment is clickable and opens the login route; the
                    // second has a null action.
                    binding.tvCompanionshipTime.setClickTextList(
                        listOf(
                            "立即登录" to { Navigations.navigate("/login/main") },
                            "以获得更好的使用体验" to null
                        )
                    )
                }
            }
        }

        // The close button hides the banner group, drops its 72dp list margin, and stores the
        // close time that the banner observer checks.
        binding.ivCloseBanner.setDelayClickListener {
            binding.gBanner.visibility = View.GONE
            // 移除已关闭banner的底部margin
            runCatching {
                binding.rv.removeItemDecoration(bannerItemDecoration)
            }
            // 记录当前的时间戳
            bannerWillShow = System.currentTimeMillis()
        }

        // 根据开屏页的banner进行判断，如果有则显示顶部banner
        observeLiveData(splashViewModel.bannersData) { bannerData ->
            // 判断关闭时是否是当前的日期，是的话直接不显示
            if(bannerWillShow.isSameDay(System.currentTimeMillis()))
                // Closed earlier today: returns before the adapter or visibility is set, so the
                // banner group keeps its current visibility.
                return@observeLiveData

            // Uses the first entry flagged as a home page banner; if there is none, the run block
            // is skipped and the group is hidden below.
            val homePageBannerData = bannerData.firstOrNull { it.isHomePageBanner() }
            homePageBannerData?.run {
                binding.vpBanner.setAdapter(
                    BannerAdapter(bannerList.map { bannerVo ->
                        BannerItem(bannerVo) {
                            // onClickTabCheck decides which handler runs: the first opens a web
                            // dialog with the given value and logs a click, the second switches
                            // the tab, and the trailing one handles a SecondTypeBannerEnum.
                            bannerVo.onClickTabCheck(
                                {
                                    FragmentExt.showDialogFragment(
                                        CommonWebViewDialogFragment.newInstance(it, bannerVo.title),
                                        childFragmentManager,
                                        "banner"
                                    )
                                    val map = HashMap<String, Any>()
                                    map["page_name"] = pageName
                                    map["action"] = "click"
                                    map["btn_name"] = "banner"
                                    VolcanoLoggerTracker.getInstance().trackEvent("page_event", map)
                                },
                                {
                                    homeViewModel.setTabState(it)
                                }
                            ) {
                                when (it) {
                                    // 打开会员购买
                                    SecondTypeBannerEnum.VIP -> {
                                        // Only VIP opens a dialog, the membership center with
                                        // argument 5; every other enum value does nothing.
                                        FragmentExt.showDialogFragment(
                                            DialogMembershipCenterFragment.newInstance(5),
                                            childFragmentManager,
                                            "banner vip"
                                        )
                                    }
                                    else -> {}
                                }
                            }
                        }
                    })
                )

                // banner动态添加距离底部的margin
                val isNotHasBannerBottomMargin = (0 until binding.rv.itemDecorationCount).none { binding.rv.getItemDecorationAt(it) == bannerItemDecoration }
                // The observer can fire more than once; without this check the 72dp decoration
                // would stack once per emission.
                if (isNotHasBannerBottomMargin) binding.rv.addItemDecoration(bannerItemDecoration)
                binding.vpBanner.setIndicator(CircleIndicator(requireActivity()))
                binding.vpBanner.setIndicatorSpace(dp(4))
                binding.vpBanner.setCurrentItem(0)
                // Auto-play starts from the first page; resumeBannerAutoPlay and
                // pauseBannerAutoPlay later toggle it only while the group is visible.
                binding.vpBanner.start()
            }
            // 没有banner时隐藏banner
            binding.gBanner.visibility = if (homePageBannerData != null) View.VISIBLE else View.GONE
        }

        // The !! throws if combinedFlow is null. A true value means the bottom music bar is shown,
        // so 48dp is added below the last item.
        observeFlow(homeViewModel.combinedFlow!!) {
            if (it) {
                // 如果有显示底部的播放条，则需要增加底部播放的边距
                // 已添加则不重复添加
                val isNotHasBottomMusicBarItemDecoration = (0 until binding.rv.itemDecorationCount).none { binding.rv.getItemDecorationAt(it) == musicBarItemDecoration }
                if (isNotHasBottomMusicBarItemDecoration)
                    binding.rv.addItemDecoration(musicBarItemDecoration)
            } else {
                binding.rv.removeItemDecoration(musicBarItemDecoration)
            }
        }

        binding.tvSleepTracking.setDelayClickListener {
            // Switches the shared tab state to the sleep tab, then logs the click with this page's
            // name.
            homeViewModel.setTabState(HomeTabSelected.SLEEP)
            val map = HashMap<String, Any>()
            map["page_name"] = pageName
            map["action"] = "click"
            map["btn_name"] = "monitor_entrance"
            VolcanoLoggerTracker.getInstance().trackEvent("page_event", map)
        }

        binding.tvSleepReport.setDelayClickListener {
            // Same pattern as the sleep-tracking entry, but it targets the report tab and logs
            // report_entrance.
            homeViewModel.setTabState(HomeTabSelected.REPORT)
            val map = HashMap<String, Any>()
            map["page_name"] = pageName
            map["action"] = "click"
            map["btn_name"] = "report_entrance"
            VolcanoLoggerTracker.getInstance().trackEvent("page_event", map)
        }

        // 播放历史
        binding.ivHistory.setDelayClickListener {
            // Shows the play history dialog inside this fragment's child fragment manager.
            FragmentExt.showDialogFragment(PlayHistoryFragment.newInstance(), childFragmentManager, "history")
        }

        // 我的收藏
        binding.ivFavorite.setDelayClickListener {
            // 用户状态为1时跳转到登录页面
            if (UserConstants.userData?.userStatus == 1) {
                Navigations.navigate("/login/main")
            } else {
                // Reached when userData is null or its status is anything other than 1.
                FragmentExt.showDialogFragment(DialogMineFavoriteFragment.newInstance(false), childFragmentManager, "Favorite Fragment")
            }
        }

        binding.rv.run {
            // A vertical list with no reversal.
            this.layoutManager = LinearLayoutManager(requireContext(), OrientationHelper.VERTICAL, false)
            // item 的上下间隔
            this.addItemDecoration(object : ItemDecoration() {
                // Added once for every item: 12dp above and 18dp below, so adjacent items end up
                // 30dp apart.
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.top = dp(12)
                    outRect.bottom = dp(18)
                }
            })

            // The adapter stays the same; data arrives later through setItems in the audio page
            // observer.
            this.adapter = musicsAdapter
        }

        // Keeps only child groups with audioType 1 and sorts them by sortOrder ascending. For
        // example, groups with orders 3, 1, 2 show as 1, 2, 3. "More" stores the group id through
        // setTimestamp before switching to the fall-asleep tab.
        observeLiveData(homeViewModel.audioPageDataLive) { it ->
            musicsAdapter.setItems(it
                .childGroupList
                .filter { it.audioType == 1 }
                .sortedBy { it.sortOrder }
                .map { it ->
                    MusicTypes(
                        audioPageData = it,
                        audioMoreClickListener = { m ->
                            // 跳转到相关的设置
                            homeViewModel.setTimestamp(m.groupId)
                            homeViewModel.setTabState(HomeTabSelected.HELP_FALL_ASLEEP)
                            val map = HashMap<String, Any>()
                            map["page_name"] = pageName
                            map["action"] = "click"
                            map["btn_name"] = "more_audio"
                            VolcanoLoggerTracker.getInstance().trackEvent("page_event", map)
                        },
                        audioItemClickListener = { showPlaylistDesc(it) }
                    )
                })
        }

        // 这里需要根据是否有底部音乐栏而来控制vpBanner的布局
        observeFlow(homeViewModel.combinedFlow!!) {
            // A second collector on the same flow: the banner's bottom margin becomes 54dp when
            // the music bar shows and 4dp otherwise.
            binding.vpBanner.layoutParams = (binding.vpBanner.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                bottomMargin = dp(if (it) 54 else 4)
            }
        }
    }

    /**
     * Opens the playlist description for the group's id and logs an audio_collection click.
     */
    private fun showPlaylistDesc(it: AudioPageData) {
        FragmentExt.showDialogFragment(DialogPlaylistDescFragment.newInstance(it.groupId), childFragmentManager, "play list")
        val map = HashMap<String, Any>()
        map["page_name"] = pageName
        map["action"] = "click"
        map["btn_name"] = "audio_collection"
        VolcanoLoggerTracker.getInstance().trackEvent("page_event", map)
    }

    /**
     * Used as the page_name value in every tracking map in this class.
     */
    override fun getPageName(): String = "HomeHomeFragment"

    override fun resumeBannerAutoPlay() {
        // Restarts the banner only if its group is visible, so a closed or absent banner stays
        // idle.
        super.resumeBannerAutoPlay()
        binding?.run {
            if (this.gBanner.isVisible)
                this.vpBanner.start()
        }
    }

    override fun pauseBannerAutoPlay() {
        // Mirrors resumeBannerAutoPlay and stops the banner only while its group is visible.
        super.pauseBannerAutoPlay()
        binding?.run {
            if (this.gBanner.isVisible)
                this.vpBanner.stop()
        }
    }

    override fun loadAudioPage() {
        super.loadAudioPage()
        // Asks the view model to load the home page data, which it does only if that data is not
        // already present.
        homeViewModel.loadPageIfMissing(AudioPage.HOME_PAGE)
    }
}
