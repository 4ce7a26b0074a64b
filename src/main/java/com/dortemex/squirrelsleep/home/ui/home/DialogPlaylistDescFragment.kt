/*
 * Shows one sound group's details and a mini player bar in a dialog. The group id comes from the
 * arguments; on each start PlaylistDescViewModel is asked to load it, and its data reaches a
 * PlayListDescAdapter on rv through PlaylistDescBinder. The three view models shared with the
 * activity drive the music bar: play state, shutdown countdown, messages and the current sound,
 * which also marks the selected row in the list. Dismissing the dialog tells the collection view
 * model to add or update.
 */
package com.dortemex.squirrelsleep.home.ui.home

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.PlayListDescAdapter
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding
import com.dortemex.squirrelsleep.home.ui.DialogScheduleShutdownFragment
import com.dortemex.squirrelsleep.home.ui.fallasleep.DialogMusicDescFragment
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel
import com.dortemex.squirrelsleep.home.viewmodel.PlaylistDescViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseDialogFragment::class)
class DialogPlaylistDescFragment : Hilt_DialogPlaylistDescFragment(R.layout.dialog_fragment_playlist_desc) {
    /**
     * Scoped to this fragment by viewModels(), unlike the three shared ones below.
     */
    private val playlistDescViewModel by viewModels<PlaylistDescViewModel>()

    // 在activity和所有fragment中共享
    internal val homeViewModel by activityViewModels<HomeViewModel>()

    // 在activity和所有fragment中共享musicPlay
    internal val musicPlayViewModel by activityViewModels<MusicPlayViewModel>()

    // 在activity和所有fragment中共享collection
    internal val collectionViewModel by activityViewModels<CollectionViewModel>()

    /**
     * Runs from 0 to 1 over 300 ms; it is internal, so classes in the same module can reach it
     * through the fragment.
     */
    internal val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 300L
    }

    override fun onStart() {
        super.onStart()
        // -1 is the fallback from audioPageGroupId when there are no arguments, so no load is
        // requested then; onStart runs on every start, so the request repeats each time.
        if (audioPageGroupId != -1L) {
            playlistDescViewModel.loadGroupIfEmpty(audioPageGroupId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        injectViewModels()
        // The layout is already inflated from the constructor's layout id, so the binding only
        // binds the existing view.
        val binding = DialogFragmentPlaylistDescBinding.bind(view)
        binding.ivBack.setDelayClickListener {
            dismiss()
        }
        // The source name is passed as the format argument of the sound_source string.
        binding.tvSoundSource.text = String.format(getString(R.string.sound_source), getString(R.string.sound_source_name))
        binding.ivSort.setDelayClickListener(clickAction = SortToggleAction(binding))
        observeFlow(musicPlayViewModel.playingState, action = PlayingStateBinder(binding)::invoke)

        // The four callbacks are positional: play toggle (true resumes, false pauses), shutdown
        // timer, error stop, then a click on the bar itself.
        binding.mpbView.setOnMusicBarClickListener({ isPlaying ->
            if (isPlaying) {
                musicPlayViewModel.resumePlayback()
            } else {
                musicPlayViewModel.pausePlayback()
            }
        }, {
            FragmentExt.showDialogFragment(
                DialogScheduleShutdownFragment.newInstance(),
                childFragmentManager,
                "shutdown schedule"
            )
        }, {
            musicPlayViewModel.stopAfterError()
        }, {
            // A non-empty current playlist opens the effect mix dialog first; only otherwise is
            // the music detail dialog considered.
            val currentPlaylist = musicPlayViewModel.currentPlaylistLive.value

            if (!currentPlaylist.isNullOrEmpty()) {
                FragmentExt.showDialogFragment(
                    DialogSoundEffectMixFragment.newInstance(),
                    childFragmentManager,
                    "audioEffectMix"
                )
            } else {
                // The pair's second part is the list; a null pair or an empty list leaves this
                // click with no effect.
                val playlistWithIndex = musicPlayViewModel.playlistWithIndexLive.value
                // 如果播放列表不为空，才展示播放列表
                if (playlistWithIndex?.second?.isNotEmpty() == true) {
                    FragmentExt.showDialogFragment(
                        DialogMusicDescFragment.newInstance(AdapterFavoriteUpdater(binding)),
                        childFragmentManager, "musicDesc"
                    )
                }
            }
        })
        observeLiveData(
            musicPlayViewModel.shutDownCountdownLive, ProgressCountBinder(binding)
        )
        observeLiveData(musicPlayViewModel.notifyMessage, ProgressTextBinder(binding))
        // A null sound stops the rotation and hides the bar; the adapter is still given the null,
        // so its selection is cleared by the same value.
        observeFlow(musicPlayViewModel.currentSound) { config ->
            if (config != null) {
                binding.mpbView.setMusicType(null, config.title, config.audioType)
                binding.mpbView.loadCover(config.coverUrl)
            } else {
                binding.mpbView.stopRotation()
            }
            binding.mpbView.visibility =
                if (config != null) View.VISIBLE
                else View.GONE
            (binding.rv.adapter as? PlayListDescAdapter)?.updateSelectedAudio(config)
        }
        // Only the sound part of the pair is used; the index is ignored here.
        observeFlow(musicPlayViewModel.currentIndexAndSound) { data ->
            (binding.rv.adapter as? PlayListDescAdapter)?.updateSelectedAudio(data.second)
        }

        // If an observer above emits before the adapter is set here, its as? cast yields null and
        // that update is skipped.
        binding.rv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.rv.adapter = PlayListDescAdapter()
        // The binder also receives the fragment, so it can reach the shared view models and the
        // animator.
        observeLiveData(
            playlistDescViewModel.data, PlaylistDescBinder(binding, this)
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether from the back button or otherwise.
        collectionViewModel.collectionAddOrUpdate()
    }

    /**
     * requireArguments throws when there are no arguments, and runCatching turns that into -1. If
     * arguments exist but lack the key, Bundle.getLong returns 0, which passes the -1 check. For
     * example, newInstance(5) gives 5.
     */
    private val audioPageGroupId: Long
        get() = runCatching {
            requireArguments().getLong("AUDIO_PAGE_GROUP_ID")
        }.getOrDefault(-1)

    companion object {
        // Stores the id in arguments under the key audioPageGroupId reads, so the fragment manager
        // restores it when the dialog is recreated.
        fun newInstance(id: Long): DialogPlaylistDescFragment {
            val args = Bundle()
            args.putLong("AUDIO_PAGE_GROUP_ID", id)
            val fragment = DialogPlaylistDescFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
