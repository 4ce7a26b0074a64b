/*
 * Supplies the home screen pager with fragments taken from a list provided by Hilt. The init block
 * fetches the list through the HomeFragments entry point on the activity component, so it is set
 * before the pager asks for a count. Each entry is a Kotlin Lazy, so a fragment is built only when
 * its page is first created, and later calls return that same instance.
 */
package com.dortemex.squirrelsleep.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dortemex.squirrelsleep.base.BaseFragment
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.components.ActivityComponent
import javax.inject.Inject

class HomeFragmentAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    @Inject
    @HomeMainFragments
    lateinit var fragments: List<Lazy<BaseFragment<out ViewBinding>>>

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position].value
    }

    init {
        fragments = EntryPointAccessors.fromActivity(fragmentActivity, HomeFragments::class.java).fragments
    }

    @EntryPoint
    @InstallIn(ActivityComponent::class)
    interface HomeFragments {
        @get:HomeMainFragments
        val fragments: List<Lazy<BaseFragment<out ViewBinding>>>
    }
}
