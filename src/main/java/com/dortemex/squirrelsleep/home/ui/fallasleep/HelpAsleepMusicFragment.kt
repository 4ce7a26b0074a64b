/*
 * Shows the audio page entries of one group, taken from the fragment arguments, as a three-column
 * grid sorted by sortOrder. Tapping an entry opens a playlist description dialog for that entry's
 * group. initViews asks descViewModel for the group's data and observes pageData, turning each
 * item into an adapter bean that carries its click callback. onPageShow asks for the pages again
 * only when they are absent. A flag from the activity-scoped HomeViewModel adds or removes extra
 * bottom padding on the last grid item.
 */
package com.dortemex.squirrelsleep.home.ui.fallasleep

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.home.adapter.HelpAsleepMusicAdapter
import com.dortemex.squirrelsleep.home.adapter.HelpAsleepMusicBean
import com.dortemex.squirrelsleep.home.databinding.FragmentHelpAlseepMusicBinding
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.ui.home.DialogPlaylistDescFragment
import com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepMusicDescViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class HelpAsleepMusicFragment : Hilt_HelpAsleepMusicFragment<FragmentHelpAlseepMusicBinding>() {
    private val descViewModel: HelpAsleepMusicDescViewModel by viewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * runCatching makes this return -1 both when the key is missing and when requireArguments
     * throws because no arguments were set.
     */
    private val audioPageGroupId: Long
        get() = runCatching { requireArguments().getLong("AUDIO_PAGE_GROUP_ID", -1L) }.getOrDefault(-1L)

    // Adds bottom space under the last item so the music bar does not cover it
    private val musicBarItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val adapter = parent.adapter
            // The item counts as last when its layout position equals itemCount - 1. For example,
            // with 7 items only position 6 gets the 58dp bottom offset, and with no adapter
            // nothing is offset.
            val isLastView = if (adapter != null) {
                val itemCount = adapter.itemCount
                (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition == itemCount - 1
            } else {
                false
            }
            if (isLastView) {
                outRect.bottom = 58.dp
            }
        }
    }

    private val adapter = HelpAsleepMusicAdapter()

    override fun initViews() {
        binding?.run {
            rv.layoutManager = GridLayoutManager(requireContext(), 3)
            rv.adapter = adapter

            // The load request is made before observing pageData, so the observer sees whatever
            // that request produces.
            descViewModel.getAudioPageDataByGroupId(audioPageGroupId)
            this@HelpAsleepMusicFragment.observeLiveData(descViewModel.pageData) {
                // An empty result clears the grid rather than keeping the previous items.
                if (it.isEmpty()) {
                    adapter.setItems(emptyList())
                } else {
                    // Items are sorted in ascending sortOrder before mapping. Each bean's callback
                    // opens the dialog for the tapped data.
                    adapter.setItems(it.sortedBy {
                        it.sortOrder
                    }.map { data ->
                        HelpAsleepMusicBean(data) { pageData ->
                            showPlaylistDialog(pageData)
                        }
                    })
                }
            }

            this@HelpAsleepMusicFragment.observeFlow(homeViewModel.combinedFlow!!) {
                // RecyclerView keeps a list of decorations, so adding this one twice would apply
                // its offset twice. The loop checks whether it is already attached before adding
                // it.
                if (it) {
                    var isAdded = false
                    for (i in 0 until rv.itemDecorationCount) {
                        if (rv.getItemDecorationAt(i) == musicBarItemDecoration) {
                            isAdded = true
                            break
                        }
                    }
                    if (!isAdded) {
                        rv.addItemDecoration(musicBarItemDecoration)
                    }
                } else {
                    rv.removeItemDecoration(musicBarItemDecoration)
                }
            }

        }
    }

    override fun onPageShow() {
        super.onPageShow()
        // This runs each time the page is shown, using the same group id as initViews.
        descViewModel.loadPagesIfAbsent(audioPageGroupId)
    }

    override fun getPageName() = "HelpAsleepMusicFragment"

    private fun showPlaylistDialog(data: AudioPageData) {
        with(FragmentExt) {
            FragmentExt.showDialogFragment(DialogPlaylistDescFragment.newInstance(data.groupId), childFragmentManager, "play list")
        }
    }

    companion object {
        /**
         * The group id is stored under the key that audioPageGroupId reads back.
         */
        fun newInstance(id: Long, isAll: Boolean = false): HelpAsleepMusicFragment {
            val bundle = Bundle().apply {
                putLong("AUDIO_PAGE_GROUP_ID", id)
                putBoolean("IS_ALL", isAll)
            }
            return HelpAsleepMusicFragment().apply {
                arguments = bundle
            }
        }
    }
}
