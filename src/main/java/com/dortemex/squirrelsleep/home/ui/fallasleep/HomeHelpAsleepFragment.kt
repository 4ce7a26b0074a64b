/*
 * Shows the help-sleep audio page as a tab row over a pager, with both backed by the
 * activity-scoped HomeViewModel. initViews must run first: it builds the adapter, attaches the
 * tabs with custom TextViews through TabLayoutMediator, and only then starts observing view model
 * LiveData. Audio data from the view model is fed into the adapter. Codes from timestampLive are
 * resolved to a group index, and that index selects a tab. Icon clicks open the history or
 * favorite dialog on the child fragment manager, or navigate to the login route.
 */
package com.dortemex.squirrelsleep.home.ui.fallasleep

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.base.view.ClippedBitmapDrawable
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.HomeHelpAsleepFragmentAdapter
import com.dortemex.squirrelsleep.home.databinding.FragmentHelpFallAsleepBinding
import com.dortemex.squirrelsleep.home.service.AudioPage
import com.dortemex.squirrelsleep.home.ui.favorite_history.PlayHistoryFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineFavoriteFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class HomeHelpAsleepFragment : Hilt_HomeHelpAsleepFragment<FragmentHelpFallAsleepBinding>() {

    /**
     * Scoped to the host activity, so sibling fragments share this instance and its loaded data.
     */
    private val viewModel by activityViewModels<HomeViewModel>()
    /**
     * Assigned only in initViews; code that may run earlier reads it through getAdapter.
     */
    private lateinit var adapter: HomeHelpAsleepFragmentAdapter

    override fun getPageName(): String = "HomeHelpAsleepFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPageShow() {
        super.onPageShow()
        // Runs on every page show, so this request can repeat many times over the fragment's life.
        viewModel.loadPageIfMissing(AudioPage.HELP_SLEEP)
    }

    /**
     * Returns null instead of throwing when initViews has not yet assigned the adapter.
     */
    private fun getAdapter() = if (::adapter.isInitialized) adapter else null

    companion object {

        /**
         * Uses the no-arg constructor the framework needs to recreate fragments; the bundle
         * carries no arguments.
         */
        fun newInstance(): HomeHelpAsleepFragment {
            val args = Bundle()
            val fragment = HomeHelpAsleepFragment()
            fragment.arguments = args
            return fragment
        }

    }


    override fun initViews() {
        binding?.run {

            // The Rect covers a band 375 wide and 156 tall (564 minus 408) of the decoded
            // background bitmap.
            bgClipSky.setImageDrawable(
                ClippedBitmapDrawable(
                    BitmapFactory.decodeResource(
                        resources, R.drawable.background
                    ), Rect(0, 408, 375, 564), 375
                )
            )
            // tab
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

                // The size is converted from dp to pixels because the unit given is
                // COMPLEX_UNIT_PX. The safe cast skips tabs whose custom view is not a TextView.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    (tab?.customView as? TextView)?.run {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(18).toFloat())
                        setTextColor(Color.WHITE)
                    }

                }

                // Restores the same 16dp size and color that the mediator gives every new tab
                // label.
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    (tab?.customView as? TextView)?.run {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(16).toFloat())
                        setTextColor(Color.parseColor("#B5C2E3"))
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

            })

            adapter = HomeHelpAsleepFragmentAdapter(childFragmentManager, lifecycle)
            vpContainer.adapter = getAdapter()
            // Uses the page count when it is at least 1, otherwise -1. For example, 4 pages gives
            // a limit of 4, and 0 pages gives -1. runCatching covers only this calculation, not
            // the assignment.
            vpContainer.offscreenPageLimit = runCatching {
                (getAdapter()?.itemCount ?: 1).takeIf { it >= 1 } ?: -1
            }.getOrDefault(-1)
            // tab
            TabLayoutMediator(tabLayout, vpContainer) { tab, position ->
                run {
                    // Turning off long-click and setting an empty tooltip (tooltips need API 26)
                    // stops a popup from appearing on long press.
                    val v2 = tab.view
                    v2.isLongClickable = false
                    if (Build.VERSION.SDK_INT >= 26) {
                        v2.tooltipText = ""
                    }
                    val textView = TextView(requireContext())
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(16).toFloat())
                    // Falls back to an empty label if the adapter is missing or getGroupName
                    // throws for this position.
                    textView.text = runCatching { getAdapter()!!.getGroupName(position) }.getOrDefault("")
                    textView.setPadding(dp(9), dp(5), dp(9), dp(7))
                    textView.setTextColor(Color.parseColor("#B5C2E3"))
                    textView.maxLines = 1
                    textView.gravity = Gravity.CENTER
                    textView.setIncludeFontPadding(false)
                    textView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Each tab starts in the unselected style; the selection listener restyles it
                    // once it is chosen.
                    tab.customView = textView
                }

            }.attach()

            observeLiveData(viewModel.timestampLive) { code ->
                val index = mutableListOf<Int>()
                // findChildGroup fills the list in place. An empty list means no matching group,
                // so the current tab is kept.
                viewModel.findChildGroup(code, index)
                if (index.isNotEmpty()) {
                    tabLayout.run {
                        // The indexes run from the group's place in its parent up to the top-level
                        // page, which is last; that page's own tab row selects the group.
                        selectTab(getTabAt(index.last()))
                    }
                }
            }

            // page data
            observeLiveData(viewModel.audioEffectLive) {
                // Any failure in setDataList is swallowed, so the page keeps its previous data.
                runCatching {
                    getAdapter()?.setDataList(it)
                }
            }

            ivHistory.setDelayClickListener {
                FragmentExt.showDialogFragment(PlayHistoryFragment.newInstance(),
                    childFragmentManager,
                    "history")
            }


            ivFavorite.setDelayClickListener {
                run {
                    val user = UserConstants.userData
                    // A user whose userStatus is 1 is sent to the login route instead of getting
                    // the favorites dialog.
                    if (user != null && user.userStatus == 1) {
                        Navigations.navigate("/login/main")
                    } else {
                        val dialog = DialogMineFavoriteFragment.newInstance(false)
                        FragmentExt.showDialogFragment(dialog, childFragmentManager, "Favorite Fragment")
                    }
                }
            }

        }
    }
}
