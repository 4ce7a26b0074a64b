/*
 * Shows a dialog whose tabs and pages come from MineFavoriteFragmentAdapter and, unless it was
 * opened with the sleep-sound flag, a music bar tied to shared playback state. The three view
 * models are scoped to the activity, so this dialog reads and drives the same playback and
 * collection state as other screens. The flag, set through newInstance, chooses the adapter's
 * pages and decides whether any playback observers are attached. Once the dialog is dismissed, the
 * collection view model is asked to add or update.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.graphics.Color
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.view.SelectedGradientTextView
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.applyEdgeToEdgeNoTop
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.MineFavoriteFragmentAdapter
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMineFavoriteBinding
import com.dortemex.squirrelsleep.home.ui.DialogScheduleShutdownFragment
import com.dortemex.squirrelsleep.home.ui.fallasleep.DialogMusicDescFragment
import com.dortemex.squirrelsleep.home.ui.home.DialogSoundEffectMixFragment
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel
import com.google.android.material.tabs.TabLayoutMediator
import android.content.DialogInterface

class DialogMineFavoriteFragment : BaseDialogFragment(
    R.layout.dialog_fragment_mine_favorite
) {
    /**
     * Because these view models are activity-scoped, the instances are shared with the host
     * activity and are not recreated with this dialog.
     */
    private val collectionViewModel: CollectionViewModel by activityViewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()
    private val musicPlayViewModel: MusicPlayViewModel by activityViewModels()

    companion object {
        const val HAS_SLEEP_SOUND_KEY = "HAS_SLEEP_SOUND"

        // The flag is stored in the arguments bundle so that it survives when the system recreates
        // the fragment.
        fun newInstance(hasSleepSound: Boolean): DialogMineFavoriteFragment {
            return DialogMineFavoriteFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(HAS_SLEEP_SOUND_KEY, hasSleepSound)
                }
            }
        }
    }

    /**
     * Returns false when there are no arguments or the key is missing, because of the null-safe
     * comparison and the default of getBoolean.
     */
    fun hasSleepSound(): Boolean {
        return arguments?.getBoolean(HAS_SLEEP_SOUND_KEY) == true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Window insets handling is skipped if the dialog or its window is null.
        dialog?.window?.let { window -> window.applyEdgeToEdgeNoTop(view) }
        DialogFragmentMineFavoriteBinding.bind(view).apply {
            // The pages are nested fragments, so they are owned by this dialog's child manager and
            // lifecycle.
            val adapter = MineFavoriteFragmentAdapter(childFragmentManager, lifecycle, hasSleepSound())
            // The texts are read once and indexed by page position below, so the list needs one
            // entry for every page.
            val tabTexts = adapter.getTabTexts()
            vpContainer.adapter = adapter
            // Long-press is disabled and the tooltip is cleared, so pressing a tab shows no
            // tooltip; tooltipText only exists from API 26.
            TabLayoutMediator(tabLayout, vpContainer) { tab, position ->
                tab.view.isLongClickable = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tab.view.tooltipText = ""
                }
                tab.customView = SelectedGradientTextView(
                    requireContext(),
                    0f,
                    0.5f,
                    0.97f,
                    0.5f,
                    intArrayOf(Color.parseColor("#5786EC"), Color.parseColor("#3768D6")),
                    null,
                    Shader.TileMode.CLAMP,
                    Color.parseColor("#FFFFFF"),
                    Color.parseColor("#4270D6")
                ).apply {
                    gravity = Gravity.CENTER
                    // dp already returns pixels, so the PX unit keeps the size from being scaled a
                    // second time.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(14).toFloat())
                    text = tabTexts[position]
                    setPadding(0, dp(4), 0, dp(4))
                }
            }.attach()
            ivBack.setDelayClickListener { dismiss() }
            // The music bar is wired only when the sleep-sound flag is false; otherwise none of
            // these observers are registered.
            if (!hasSleepSound()) {
                observeFlow(musicPlayViewModel.playingState) {
                    musicBar.setPlaying(it)
                }
                musicBar.setOnMusicBarClickListener(
                    onPlayPauseClick = {
                        if (it) musicPlayViewModel.resumePlayback() else musicPlayViewModel.pausePlayback()
                    },
                    onShutdownClick = {
                        FragmentExt.showDialogFragment(
                            DialogScheduleShutdownFragment.newInstance(),
                            childFragmentManager,
                            "shutdown schedule"
                        )
                    },
                    onCancelShutdownClick = { musicPlayViewModel.stopAfterError() },
                    onDetailClick = {
                        val playlist = musicPlayViewModel.currentPlaylistLive.value
                        val playlistIndex = musicPlayViewModel.playlistWithIndexLive.value
                        if (!playlist.isNullOrEmpty()) {
                            // A non-empty current playlist opens the mix dialog; failing that, a
                            // non-empty second element of the playlist pair opens the description
                            // dialog; if neither holds, the click does nothing.
                            FragmentExt.showDialogFragment(
                                DialogSoundEffectMixFragment.newInstance(),
                                childFragmentManager,
                                "audioEffectMix"
                            )
                        } else if (!playlistIndex?.second.isNullOrEmpty()) {
                            FragmentExt.showDialogFragment(
                                DialogMusicDescFragment.newInstance(),
                                childFragmentManager,
                                "musicDesc"
                            )
                        }
                    }
                )
                // A positive value such as 300 shows the remaining time, -1 or 0 hides it, and -2
                // is passed on as a special value; values below -2 leave the bar unchanged.
                observeLiveData(musicPlayViewModel.shutDownCountdownLive) {
                    when {
                        it > 0 -> musicBar.showShutdownTime(it)
                        it in -1..0 -> musicBar.hideTimeSet()
                        it == -2 -> musicBar.showShutdownTime(-2)
                    }
                }
                // A null pair is ignored.
                observeLiveData(musicPlayViewModel.notifyMessage) { pair ->
                    if (pair != null) musicBar.setMusicType(pair.second, null, pair.first)
                }
                // The bar is shown only while the second element of the pair is non-null.
                observeFlow(musicPlayViewModel.currentIndexAndSound) {
                    musicBar.isVisible = it.second != null
                }
                observeFlow(musicPlayViewModel.currentSound) {
                    // A null sound stops the cover rotation but leaves the last title and cover in
                    // place.
                    if (it != null) {
                        musicBar.setMusicType(null, it.title, it.audioType)
                        musicBar.loadCover(it.coverUrl)
                    } else musicBar.stopRotation()
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after every dismissal, including the back button at ivBack.
        collectionViewModel.collectionAddOrUpdate()
    }
}
