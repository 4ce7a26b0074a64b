/*
 * Supplies the home screen's five tabs to activity-scoped injection as three parallel lists:
 * labels, drawable resources and fragment factories, all in one order. The object also implements
 * HomeFragmentAdapter.HomeFragments, so code holding it directly reads the same fragment list that
 * Hilt provides under @HomeMainFragments.
 */
package com.dortemex.squirrelsleep.home.di

import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.HomeFragmentAdapter
import com.dortemex.squirrelsleep.home.adapter.HomeMainFragments
import com.dortemex.squirrelsleep.home.ui.fallasleep.HomeHelpAsleepFragment
import com.dortemex.squirrelsleep.home.ui.home.HomeHomeFragment
import com.dortemex.squirrelsleep.home.ui.mine.HomeMineFragment
import com.dortemex.squirrelsleep.home.ui.report.HomeReportFragment
import com.dortemex.squirrelsleep.home.ui.startsleep.HomeSleepFragment
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

@Module
@InstallIn(ActivityComponent::class)
object HomePageConfig : HomeFragmentAdapter.HomeFragments {

    /**
     * Labels are read from string resources each time this provider runs.
     */
    @HomeMainTabTexts
    @Provides
    fun provideHomeMainTabTexts(): List<String> = listOf(
        StringUtils.getString(R.string.home_tab_home),
        StringUtils.getString(R.string.home_tab_help_asleep),
        StringUtils.getString(R.string.home_tab_sleep),
        StringUtils.getString(R.string.home_tab_report),
        StringUtils.getString(R.string.home_tab_mine)
    )

    /**
     * Five drawable ids, matching the count and order of the labels above.
     */
    @HomeMainDrawRes
    @Provides
    fun provideHomeMainDrawRes() = listOf(
        R.drawable.P2,
        R.drawable.O2,
        R.drawable.S2,
        R.drawable.R2,
        R.drawable.Q2
    )

    /**
     * The getter builds a fresh list on every read. Each Lazy creates its fragment only when its
     * value is first taken.
     */
    @get:HomeMainFragments
    @get:Provides
    override val fragments: List<Lazy<BaseFragment<out ViewBinding>>>
        get() = listOf(
            lazy { HomeHomeFragment.newInstance() },
            lazy { HomeHelpAsleepFragment.newInstance() },
            lazy { HomeSleepFragment.newInstance() },
            lazy { HomeReportFragment.newInstance() },
            lazy { HomeMineFragment.newInstance() },
        )
}
