/*
 * Shows one group of sound effects as a four-column grid of toggles and keeps each toggle in step
 * with the current playlist. The fragment's arguments supply the group id. initViews ties the
 * playlist into the description view model, requests that group's data and then observes the
 * combined result to rebuild or resync the adapter. Toggling an item on adds it to the mix, after
 * a membership check for VIP items; toggling it off removes it. A second observer adds or removes
 * bottom spacing on the last grid item.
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
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.adapter.SoundEffectAdapter
import com.dortemex.squirrelsleep.home.adapter.SoundEffectBean
import com.dortemex.squirrelsleep.home.databinding.FragmentSoundEffectsBinding
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment
import com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepEffectDescViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class SoundEffectFragment : Hilt_SoundEffectFragment<FragmentSoundEffectsBinding>() {
    private val helpAsleepDescViewModel: HelpAsleepEffectDescViewModel by viewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()
    private val musicPlayViewModel: MusicPlayViewModel by activityViewModels()

    /**
     * One adapter per fragment instance; each emission from combinedConfigs replaces or resyncs
     * its items rather than creating a new adapter.
     */
    private val soundEffectAdapter = SoundEffectAdapter()

    companion object {
        private const val KEY_AUDIO_PAGE_GROUP_ID = "AUDIO_PAGE_GROUP_ID"

        // The group id goes into the fragment arguments rather than a field, so audioPageGroupId
        // can read it back from requireArguments each time it is needed.
        fun newInstance(groupId: Long): SoundEffectFragment {
            val bundle = Bundle()
            bundle.putLong(KEY_AUDIO_PAGE_GROUP_ID, groupId)
            val fragment = SoundEffectFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Falls back to -1 when the argument is missing
    private val audioPageGroupId: Long
        get() = runCatching { requireArguments().getLong(KEY_AUDIO_PAGE_GROUP_ID) }.getOrElse { -1L }

    override fun initViews() {
        binding?.apply {
            // Both calls must run before combinedConfigs is observed below, because the observer
            // dereferences it with !!.
            helpAsleepDescViewModel.mergeSources(musicPlayViewModel.currentPlaylistLive)
            helpAsleepDescViewModel.getAudioPageDataByGroupId(audioPageGroupId)
            rv.layoutManager = GridLayoutManager(requireContext(), 4)
            rv.adapter = soundEffectAdapter
            // The `!!` throws if combinedConfigs is still null here, so mergeSources and
            // getAudioPageDataByGroupId must keep running before this observer is attached.
            this@SoundEffectFragment.observeLiveData(helpAsleepDescViewModel.combinedConfigs!!) { (configs, activeAudioMediaIds) ->
                if (!configs.isNullOrEmpty()) {
                    soundEffectAdapter.setItems(
                        configs.map { config ->
                            SoundEffectBean(
                                config,
                                activeAudioMediaIds?.any { it.audioId == config.audioId } == true
                            ) { _, value ->
                                if (value) {
                                    // The add is wrapped in a lambda so the VIP branch can defer
                                    // it until the membership check passes, while free items call
                                    // it at once.
                                    val callback = { musicPlayViewModel.addAudio(config) }
                                    if (config.vipFlag != 0) {
                                        // VIP sounds need a membership; otherwise ask the user to log in or sign up
                                        homeViewModel.launch {
                                            homeViewModel.getVipExpiredTimeStamp {
                                                if (!it.hasVip()) {
                                                    // With no VIP and any userStatus other than 2,
                                                    // including no userData at all, the user is sent to
                                                    // the login route and the sound is not added.
                                                    if (UserConstants.userData?.userStatus != 2) {
                                                        Navigations.navigate("/login/main")
                                                        return@getVipExpiredTimeStamp
                                                    }

                                                    FragmentExt.showDialogFragment(
                                                        DialogSignUpForMembershipFragment.newInstance(0) {
                                                            FragmentExt.showDialogFragment(
                                                                DialogMembershipCenterFragment.newInstance(0),
                                                                childFragmentManager,
                                                                "DialogMembershipCenterFragment"
                                                            )
                                                        },
                                                        childFragmentManager,
                                                        "DialogSignUpForMembershipFragment"
                                                    )
                                                } else {
                                                    callback()
                                                }
                                            }
                                        }
                                    } else {
                                        callback()
                                    }
                                } else {
                                    // Toggling off skips the VIP check and removes the sound from
                                    // the mix directly.
                                    musicPlayViewModel.removeMixAudio(config)
                                }
                            }
                        }
                    )
                } else if (activeAudioMediaIds != null) {
                    soundEffectAdapter.syncSelectedState(activeAudioMediaIds)
                }
            }
            this@SoundEffectFragment.observeFlow(homeViewModel.combinedFlow!!) {
                if (it) {
                    // The loop looks for this exact decoration instance, so repeated true
                    // emissions never add it twice, which would stack the bottom offset.
                    var hasItemDecoration = false
                    for (idx in 0 until rv.itemDecorationCount) {
                        if (rv.getItemDecorationAt(idx) == musicBarItemDecoration) {
                            hasItemDecoration = true
                            break
                        }
                    }
                    if (!hasItemDecoration) {
                        rv.addItemDecoration(musicBarItemDecoration)
                    }
                } else {
                    rv.removeItemDecoration(musicBarItemDecoration)
                }
            }
        }
    }

    /**
     * This property is initialised when the fragment is constructed, before initViews runs, so the
     * flow observer can always reference it.
     */
    private val musicBarItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // A null adapter leaves lastItem false. Otherwise, with 10 items, only the view at
            // position 9 matches itemCount - 1 and gets the extra bottom offset.
            var lastItem = parent.adapter?.let { adapter ->
                val last = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition == adapter.itemCount - 1
                last
            } ?: false
            if (lastItem) {
                // The bottom offset is 58 dp converted to pixels by the dp extension, and it
                // applies only to that last item.
                outRect.bottom = 58.dp
            }
        }
    }

    override fun onPageShow() {
        super.onPageShow()
        // Runs on each page show, but reloads the group's data only when nothing has been loaded
        // yet.
        helpAsleepDescViewModel.loadAudioPageIfEmpty(audioPageGroupId)
    }

    /**
     * This fixed name identifies the page to BaseFragment, whatever group id the fragment shows.
     */
    override fun getPageName(): String {
        return "SoundEffectFragment"
    }
}
