/*
 * Supplies the pages of a ViewPager2. It always has three SoundFavoriteFragment pages, for the
 * sound, music and group types, and adds a SleepSoundFragment page when hasSleepSound is true.
 * Each page is a Lazy, so its fragment is built the first time createFragment asks for that
 * position, and later calls return the same instance. getTabTexts returns titles in the same order
 * and count, so tab i labels page i.
 */
package com.dortemex.squirrelsleep.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.ui.favorite_history.SleepSoundFragment
import com.dortemex.squirrelsleep.home.ui.favorite_history.SoundFavoriteFragment

class MineFavoriteFragmentAdapter(
    supportFragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    hasSleepSound:Boolean
) : FragmentStateAdapter(
    supportFragmentManager, lifecycle
) {

    /**
     * Both branches list the same first three pages. This order must stay in step with
     * tabTextArray, because a tab label and its page share an index.
     */
    private val fragments =
        if (hasSleepSound) mutableListOf<Lazy<BaseFragment<out ViewBinding>>>(
            lazy { SoundFavoriteFragment.newInstance(SoundFavoriteFragment.TYPE_SOUND) },
            lazy { SoundFavoriteFragment.newInstance(SoundFavoriteFragment.TYPE_MUSIC) },
            lazy { SoundFavoriteFragment.newInstance(SoundFavoriteFragment.TYPE_GROUP) },
            lazy { SleepSoundFragment.newInstance() }) else mutableListOf<Lazy<BaseFragment<out ViewBinding>>>(
            lazy { SoundFavoriteFragment.newInstance(SoundFavoriteFragment.TYPE_SOUND) },
            lazy { SoundFavoriteFragment.newInstance(SoundFavoriteFragment.TYPE_MUSIC) },
            lazy { SoundFavoriteFragment.newInstance(SoundFavoriteFragment.TYPE_GROUP) })

    /**
     * Built on the first getTabTexts call from app resources. It holds four titles when
     * hasSleepSound is true and three otherwise.
     */
    private val tabTextArray: Array<String> by lazy {
        if (hasSleepSound) arrayOf(
            Utils.getApp().getString(R.string.H9),
            Utils.getApp().getString(R.string.N9), Utils.getApp().getString(R.string.M9),
            Utils.getApp().getString(R.string.s9)
        ) else arrayOf(
            Utils.getApp().getString(R.string.H9),
            Utils.getApp().getString(R.string.N9), Utils.getApp().getString(R.string.M9)
        )
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // A position outside 0 until getItemCount throws IndexOutOfBoundsException.
        return fragments.get(position).value
    }

    fun getTabTexts(): Array<String> {
        return tabTextArray
    }
}
