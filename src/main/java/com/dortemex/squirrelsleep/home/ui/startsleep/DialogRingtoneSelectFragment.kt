/*
 * A cancelable dialog that lists ringtone audio items, lets the user preview them, and passes the
 * chosen one to the activity-scoped home view model when it closes. On view creation it seeds the
 * screen-scoped RingtoneSelectViewModel with the current alarm state and binds an adapter. It then
 * collects four flows that push the item list, the selected path, playback progress and playing
 * state into that adapter, and finally requests the items. The choice is written back only in
 * onDismiss, where ringType decides whether it goes to the alarm config or the sleep notification.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.RingtoneSelectAdapter
import com.dortemex.squirrelsleep.home.adapter.RingtoneSelectItem
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentRingtoneSelectBinding
import com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel
import com.dortemex.squirrelsleep.home.viewmodel.RingtoneSelectViewModel
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import java.io.File

@AndroidEntryPoint(BaseDialogFragment::class)
class DialogRingtoneSelectFragment :
    Hilt_DialogRingtoneSelectFragment(R.layout.dialog_fragment_ringtone_select) {

    // 选中的铃声/通知
    private var selectedRingtone: Pair<String, String>? = null

    /**
     * Read from the arguments in onViewCreated; 0, also the default when the argument is missing,
     * routes the result to the alarm config, any other value to the sleep notification.
     */
    private var ringType = 0

    private val ringtoneViewModel: RingtoneSelectViewModel by viewModels()

    /**
     * Activity-scoped so the chosen ringtone reaches a view model that outlives this dialog.
     */
    private val homeViewModel: HomeAlarmClockViewModel by activityViewModels()

    override fun isCancelable(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ringType = arguments?.getInt(RING_TYPE_KEY) ?: 0
        // Runs before the collectors below so the screen starts from the alarm's current settings.
        ringtoneViewModel.applyAlarm(homeViewModel.alarmState.value)

        val binding = DialogFragmentRingtoneSelectBinding.bind(view)
        binding.ivBack.setDelayClickListener {
            dismiss()
        }
        binding.rv.adapter = RingtoneSelectAdapter()

        // Each emission rebuilds every adapter item; it.first holds the item data and it.second's
        // first value is the path compared against each item's URL.
        observeFlow(ringtoneViewModel.ringtoneSelectItemsLiveDate) {
            (binding.rv.adapter as? RingtoneSelectAdapter)?.let { adapter ->
                adapter.setItems(it.first.map { data ->
                    RingtoneSelectItem(
                        data,
                        onClickListener = { data ->
                            ringtoneViewModel.tryPlayOrPauseAudioFile(
                                data.audioId,
                                data.audioUrl,
                                data.title
                            )
                        },
                        onPlayOrPauseClickLis = { _, isSelect ->
                            if (isSelect) {
                                // Uses the outer item's data, not the callback's first argument.
                                ringtoneViewModel.tryReplayAudioFile(data.audioId, data.audioUrl, data.title)
                            } else {
                                ringtoneViewModel.stopPlayback()
                            }
                        }
                    ).apply {
                        // Takes the URL text between "mp3/" and "?" and compares it with the file
                        // name of the path; for ".../mp3/a.mp3?x=1" against "/d/a.mp3" both give
                        // "a.mp3". A missing match or null throws, and runCatching turns that into
                        // false.
                        this.playing = (
                            runCatching { Regex("""(?<=mp3/)(.*)(?=\?)""").find(this.data.audioUrl)!!.value == File(it.second?.first ?: "").name }.getOrDefault(false)
                        )
                    }
                })
            }
        }

        observeFlow(ringtoneViewModel.selectedAudioState) {
            // Kept so onDismiss can report the last selection.
            selectedRingtone = it
            (binding.rv.adapter as? RingtoneSelectAdapter)?.apply {
                setSelectedPath(it?.first)
            }
        }

        // Progress is divided by 1000 with integer division; a null value becomes -1 / 1000 = 0.
        observeFlow(ringtoneViewModel.playSelectMusicStateFlow) {
            (binding.rv.adapter as? RingtoneSelectAdapter)?.setPlayingProgress(it.first?.first, (it.second ?: -1L) / 1000)
        }

        observeFlow(ringtoneViewModel.soundMusicPlayingState) {
            (binding.rv.adapter as? RingtoneSelectAdapter)?.setPlayingState(it.first?.first, it.second)
        }

        ringtoneViewModel.getAudioRingData(0, 20)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // When nothing was selected, neither home state is changed.
        selectedRingtone?.let {
            if (ringType == 0) {
                homeViewModel.changeAlarmConfigState(alarmMusicTitle = it.second, alarmMusic = it.first)
            } else {
                homeViewModel.changeSleepNotifyState(
                    alarmMusicTitle = it.second,
                    alarmMusic = it.first
                )
            }
        }
    }

    companion object {
        const val RING_TYPE_KEY = "RING_TYPE"
        /**
         * Stores ringType in the arguments, which the fragment framework restores after
         * recreation.
         */
        fun newInstance(ringType: Int): DialogRingtoneSelectFragment {
            return DialogRingtoneSelectFragment().apply {
                this.arguments = Bundle().apply {
                    this.putInt(RING_TYPE_KEY, ringType)
                }
            }
        }
    }
}
