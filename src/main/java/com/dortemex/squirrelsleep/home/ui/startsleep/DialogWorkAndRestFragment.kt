/*
 * Dialog screen for editing two schedules kept in an activity-scoped HomeAlarmClockViewModel: a
 * wake-up alarm (time, repeat mode, ringtone, volume, vibration, sleep-more interval) and a sleep
 * notification (time, repeat mode, ringtone, on/off). Each widget writes its change straight to
 * the ViewModel through changeAlarmConfigState or changeSleepNotifyState. Time and repeat-mode
 * edits are followed by a call that recomputes the next trigger time. The view is redrawn by
 * collectors of alarmState and sleepNotifyState, which also refresh the local alarmData and
 * sleepNotifyData copies that the picker callbacks read. Repeat and ringtone choices open child
 * dialogs, and dismissal recomputes both next trigger times.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.content.DialogInterface
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.getAudioManager
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.vibratePattern
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentWorkAndRestBinding
import com.dortemex.squirrelsleep.home.model.DataAlarm
import com.dortemex.squirrelsleep.home.model.DataSleepNotify
import com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SleepAlarmDayConfigEnum
import com.dortemex.squirrelsleep.home.viewmodel.SleepMoreEnum
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt entry point whose generated base Hilt_DialogWorkAndRestFragment inflates layout R.layout.n1
 * and injects dependencies before onViewCreated runs.
 */
@AndroidEntryPoint(BaseDialogFragment::class)
class DialogWorkAndRestFragment : Hilt_DialogWorkAndRestFragment(R.layout.n1) {
    /**
     * Scoped to the host activity, so any fragment of the same activity that asks for this
     * ViewModel sees the same alarmState and sleepNotifyState.
     */
    private val viewModel: HomeAlarmClockViewModel by activityViewModels()

    /**
     * Labels indexed directly by alarmDayMode, so the order must match the mode values, and a mode
     * outside 0..4 would throw when the collectors read this array.
     */
    private val repeatModeList = arrayOf("只响一次", "每天", "周一至周五", "法定工作日", "自定义")

    /**
     * Placeholder state only; onViewCreated replaces it with the ViewModel's current value before
     * any widget reads it.
     */
    private var alarmData: DataAlarm = DataAlarm(
        false,
        450,
        1,
        0,
        3,
        HomeAlarmClockViewModel.defaultRingPath,
        "节奏闹钟1",
        true,
        true,
        0
    )

    private var sleepNotifyData: DataSleepNotify = DataSleepNotify(
        false,
        450,
        1,
        0,
        HomeAlarmClockViewModel.defaultRingPath,
        "节奏闹钟1"
    )

    companion object {
        // Builds the dialog with an empty argument bundle, because all of its state comes from the
        // shared ViewModel.
        fun newInstance(): DialogWorkAndRestFragment {
            val args = Bundle()
            val fragment = DialogWorkAndRestFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bind = DialogFragmentWorkAndRestBinding.bind(view)
        // Snapshot the current state before the pickers are built, so their initial positions
        // match the stored times; the collectors below keep these copies current afterwards.
        alarmData = viewModel.alarmState.value
        sleepNotifyData = viewModel.sleepNotifyState.value

        bind.ivBack.setDelayClickListener {
            dismissAllowingStateLoss()
        }

        listOf(bind.tvRepeatMode, bind.ivArrowRepeat).forEach { view ->
            view.setDelayClickListener {
                // Opens the repeat editor with the current mode and days; its callback stores both
                // values and recomputes the next alarm time, and the new label arrives through the
                // alarmState collector.
                FragmentExt.showDialogFragment(
                    DialogAlarmRepeatFragment.newInstance(
                        alarmData.alarmDayMode,
                        alarmData.alarmDays
                    ) { alarmDayMode, alarmDays ->
                        viewModel.changeAlarmConfigState(
                            alarmDayMode = alarmDayMode,
                            alarmDays = alarmDays
                        )
                        viewModel.checkNextAlarmTimeMillis()
                    },
                    childFragmentManager,
                    "alarmRepeat"
                )
            }
        }

        // The selector receives no callback here, so the shown ringtone title changes only when
        // alarmState emits a new alarmMusicTitle.
        listOf(bind.tvAlarmSoundDesc, bind.ivArrowAlarmSound).forEach { view ->
            view.setDelayClickListener {
                // 0 selects the ringtone of the wake-up alarm
                FragmentExt.showDialogFragment(
                    DialogRingtoneSelectFragment.newInstance(0),
                    childFragmentManager,
                    "alarmRingSelect"
                )
            }
        }

        // Same flow as the alarm repeat editor, but it reads and writes the sleep notification
        // state and recomputes its next trigger time.
        listOf(bind.tvSleepNotifyRepeatMode, bind.ivArrowSleepNotifyRepeat).forEach { view ->
            view.setDelayClickListener {
                FragmentExt.showDialogFragment(
                    DialogAlarmRepeatFragment.newInstance(
                        sleepNotifyData.alarmDayMode,
                        sleepNotifyData.alarmDays
                    ) { alarmDayMode, alarmDays ->
                        viewModel.changeSleepNotifyState(
                            alarmDayMode = alarmDayMode,
                            alarmDays = alarmDays
                        )
                        viewModel.checkNextSleepNotifyTimeMillis()
                    },
                    childFragmentManager,
                    "sleepNotifyRepeat"
                )
            }
        }

        listOf(bind.tvSleepNotifySoundDesc, bind.ivArrowSleepNotifySound).forEach { view ->
            view.setDelayClickListener {
                // 1 selects the ringtone of the sleep notification
                FragmentExt.showDialogFragment(
                    DialogRingtoneSelectFragment.newInstance(1),
                    childFragmentManager,
                    "sleepNotifyRingSelect"
                )
            }
        }

        // Zero-padded labels, so hour 7 shows as "07" and list index equals the hour value.
        val hourStrList = (0..23).map {
            if (it < 10) "0$it" else "$it"
        }
        // Keeps the stored minutes and replaces the hour: with 450 minutes (07:30), picking hour 9
        // gives 30 + 540 = 570 (09:30).
        bind.spvSelectHour.setData(hourStrList, alarmData.alarmTimeInMin / 60) {
            val alarmTimeInMin = alarmData.alarmTimeInMin % 60 + 60 * it
            viewModel.changeAlarmConfigState(alarmTimeInMin = alarmTimeInMin)
            viewModel.checkNextAlarmTimeMillis()
        }
        val mStrList = (0..59).map {
            if (it < 10) "0$it" else "$it"
        }
        // Keeps the stored hour and replaces the minutes: with 450 minutes, picking 15 gives 60 *
        // 7 + 15 = 435 (07:15). This relies on alarmData already holding the latest hour from the
        // collector.
        bind.spvSelectMin.setData(mStrList, alarmData.alarmTimeInMin % 60) {
            val alarmTimeInMin = 60 * (alarmData.alarmTimeInMin / 60) + it
            viewModel.changeAlarmConfigState(alarmTimeInMin = alarmTimeInMin)
            viewModel.checkNextAlarmTimeMillis()
        }
        // Same hour arithmetic as the alarm picker, applied to the sleep notification time.
        bind.spvSleepNotifySelectHour.setData(hourStrList, sleepNotifyData.alarmTimeInMin / 60) {
            val alarmTimeInMin = sleepNotifyData.alarmTimeInMin % 60 + 60 * it
            viewModel.changeSleepNotifyState(alarmTimeInMin = alarmTimeInMin)
            viewModel.checkNextSleepNotifyTimeMillis()
        }
        // Same minute arithmetic as the alarm picker, applied to the sleep notification time.
        bind.spvSleepNotifySelectMin.setData(mStrList, sleepNotifyData.alarmTimeInMin % 60) {
            val alarmTimeInMin = 60 * (sleepNotifyData.alarmTimeInMin / 60) + it
            viewModel.changeSleepNotifyState(alarmTimeInMin = alarmTimeInMin)
            viewModel.checkNextSleepNotifyTimeMillis()
        }

        val mAudioManager =
            Utils.getApp().getAudioManager()
        // The seek bar range follows the alarm stream; if no AudioManager is available, the range
        // falls back to a maximum of 10.
        val maxVolume = mAudioManager?.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            ?: 10
        bind.pbSoundVolume.max = maxVolume
        // getStreamMinVolume exists only from API 28. Any failure is logged and the minimum falls
        // back to 0, while older devices keep the SeekBar default minimum.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val minVolume = runCatching {
                Utils.getApp().getAudioManager()
                    ?.getStreamMinVolume(AudioManager.STREAM_ALARM) ?: 0
            }.onFailure { e ->
                LogUtils.e(e.stackTraceToString())
            }.getOrDefault(0)
            bind.pbSoundVolume.min = minVolume
        }
        // The stored volume is applied directly as progress, so it is assumed to lie within the
        // stream's min..max range.
        bind.pbSoundVolume.progress = alarmData.alarmVolume
        bind.tvAlarmVolumeDesc.text = alarmData.alarmVolume.toString()
        bind.pbSoundVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Updates only the label while dragging; the ViewModel is not touched until the drag
            // ends.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                bind.tvAlarmVolumeDesc.text = seekBar?.progress?.toString() ?: ""
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Stores the volume once per drag, when the finger lifts, and writes 0 if the SeekBar
            // is null.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                viewModel.changeAlarmConfigState(alarmVolume = seekBar?.progress ?: 0)
            }

        })

        // Also fires when the alarmState collector sets isChecked to a different value, so it both
        // stores the flag and enables or disables the four interval buttons.
        bind.switchSleepMore.setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel.changeAlarmConfigState(isSleepMoreConfig = isChecked)
            arrayOf(bind.rbMin5, bind.rbMin10, bind.rbMin15, bind.rbMin20).forEach {
                it.isEnabled = isChecked
            }
        }
        // Resets all four buttons to 12dp text and enlarges only the checked one to 14dp. The
        // choice is stored as the SleepMoreEnum ordinal, which the collector later uses as an
        // index back into this same button order.
        bind.rgSleepMore.setOnCheckedChangeListener { group, checkedId ->
            arrayOf(bind.rbMin5, bind.rbMin10, bind.rbMin15, bind.rbMin20).forEach {
                it.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    12.dp.toFloat()
                )
            }
            when (checkedId) {
                R.id.fb -> {
                    bind.rbMin5.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        14.dp.toFloat()
                    )
                    viewModel.changeAlarmConfigState(sleepMoreConfig = SleepMoreEnum.FIVE_MIN.ordinal)
                }
                R.id.cb -> {
                    bind.rbMin10.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        14.dp.toFloat()
                    )
                    viewModel.changeAlarmConfigState(sleepMoreConfig = SleepMoreEnum.TEN_MIN.ordinal)
                }
                R.id.db -> {
                    bind.rbMin15.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        14.dp.toFloat()
                    )
                    viewModel.changeAlarmConfigState(sleepMoreConfig = SleepMoreEnum.FIFTEEN_MIN.ordinal)
                }
                R.id.eb -> {
                    bind.rbMin20.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        14.dp.toFloat()
                    )
                    viewModel.changeAlarmConfigState(sleepMoreConfig = SleepMoreEnum.TWENTY_MIN.ordinal)
                }
            }
        }
        // The click listener stores the user's final switch state, in addition to the
        // checked-change listener above.
        bind.switchSleepMore.setOnClickListener {
            viewModel.changeAlarmConfigState(isSleepMoreConfig = bind.switchSleepMore.isChecked)
        }
        bind.switchAwakeAlarm.setOnClickListener {
            viewModel.changeAlarmConfigState(hasAwakeAlarm = bind.switchAwakeAlarm.isChecked)
        }
        bind.switchSleepNotify.setOnClickListener {
            viewModel.changeSleepNotifyState(hasAwakeAlarm = bind.switchSleepNotify.isChecked)
        }
        // When both vibration and the wake-up alarm are on, the phone vibrates once as a preview;
        // runCatching keeps any vibration error from escaping the click.
        bind.switchVibrate.setOnClickListener {
            viewModel.changeAlarmConfigState(isVibrate = bind.switchVibrate.isChecked)

            if (bind.switchVibrate.isChecked && bind.switchAwakeAlarm.isChecked) {
                runCatching {
                    vibratePattern(-1)
                }
            }
        }
        // Redraws the alarm section on every emission and refreshes alarmData, which the hour and
        // minute callbacks use for their arithmetic.
        observeFlow(viewModel.alarmState) {
            alarmData = it
            bind.switchVibrate.isChecked = alarmData.isVibrate
            bind.switchSleepMore.isChecked = alarmData.isSleepMoreConfig
            arrayOf(bind.rbMin5, bind.rbMin10, bind.rbMin15, bind.rbMin20).forEach {
                it.isEnabled = bind.switchSleepMore.isChecked
            }
            // Maps the stored ordinal back to its radio button; an ordinal outside 0..3 makes the
            // index throw, and runCatching falls back to R.id.fb.
            bind.rgSleepMore.check(
                runCatching {
                    listOf(
                        R.id.fb, R.id.cb, R.id.db, R.id.eb
                    )[alarmData.sleepMoreConfig]
                }.getOrDefault(R.id.fb)
            )

            bind.tvRepeatMode.text = repeatModeList[it.alarmDayMode]
            bind.tvAlarmSoundDesc.text = it.alarmMusicTitle
            bind.tvAlarmVolumeDesc.text = it.alarmVolume.toString()
            // The alarm shows as on only if its flag is set and it is not an expired one-shot. A
            // ONCE alarm whose onceLongTime is already past is drawn as off, with its group
            // hidden, even though hasAwakeAlarm is still true.
            if (it.hasAwakeAlarm && (it.alarmDayMode != SleepAlarmDayConfigEnum.ONCE.value || System.currentTimeMillis() < it.onceLongTime)) {
                bind.switchAwakeAlarm.isChecked = true
                bind.gAlarm.visibility = View.VISIBLE
                bind.bgAwakeAlarm.setBackgroundResource(R.drawable.G7)
            } else {
                bind.switchAwakeAlarm.isChecked = false
                bind.gAlarm.visibility = View.GONE
                bind.bgAwakeAlarm.setBackgroundResource(R.drawable.F1)
            }
        }
        // Mirrors the alarm collector for the sleep notification, using the same one-shot expiry
        // rule to decide the switch, group visibility and background.
        observeFlow(viewModel.sleepNotifyState) {
            sleepNotifyData = it
            bind.tvSleepNotifyRepeatMode.text = repeatModeList[it.alarmDayMode]
            bind.tvSleepNotifySoundDesc.text = it.alarmMusicTitle
            if (it.hasAwakeAlarm && (it.alarmDayMode != SleepAlarmDayConfigEnum.ONCE.value || System.currentTimeMillis() < it.onceLongTime)) {
                bind.switchSleepNotify.isChecked = true
                bind.gSleepNotify.visibility = View.VISIBLE
                bind.bgSleepNotify.setBackgroundResource(R.drawable.G7)
            } else {
                bind.switchSleepNotify.isChecked = false
                bind.gSleepNotify.visibility = View.GONE
                bind.bgSleepNotify.setBackgroundResource(R.drawable.F1)
            }
        }
    }

    /**
     * Recomputes both next trigger times after all edits, so the schedule reflects the final state
     * even where an individual change did not trigger a recompute, such as volume or vibration.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.checkNextAlarmTimeMillis()
        viewModel.checkNextSleepNotifyTimeMillis()
    }
}
