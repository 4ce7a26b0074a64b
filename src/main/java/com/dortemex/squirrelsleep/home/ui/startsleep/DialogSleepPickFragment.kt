package com.dortemex.squirrelsleep.home.ui.startsleep

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.activityViewModels
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentSleepPickBinding
import com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel

/**
 * The pickers of the sleep monitoring menu. Type 0 (timing) picks after how many minutes the
 * help-sleep audio stops; type 2 (alarm) picks the hour and minute of the wake alarm and switches
 * it on.
 */
class DialogSleepPickFragment : BaseDialogFragment(R.layout.dialog_fragment_sleep_pick) {

    companion object {
        const val TYPE_TIMING = 0
        const val TYPE_ALARM = 2
        private const val ARG_TYPE = "type"

        private val timingMinutes = listOf(15, 30, 45, 60, 90, 120)

        fun newInstance(type: Int) = DialogSleepPickFragment().apply {
            arguments = Bundle().apply { putInt(ARG_TYPE, type) }
        }
    }

    override val gravity: Int get() = Gravity.BOTTOM

    private val musicPlayViewModel by activityViewModels<MusicPlayViewModel>()
    private val alarmClockViewModel by activityViewModels<HomeAlarmClockViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentSleepPickBinding.bind(view)
        val type = arguments?.getInt(ARG_TYPE, TYPE_TIMING) ?: TYPE_TIMING
        binding.tvCancel.setDelayClickListener { dismiss() }
        if (type == TYPE_ALARM) {
            binding.tvTitle.text = getString(R.string.sleep_monitor_menu_alarm)
            val alarmTimeInMin = alarmClockViewModel.alarmState.value.alarmTimeInMin
            var hour = alarmTimeInMin / 60
            var minute = alarmTimeInMin % 60
            binding.spvFirst.setData((0 until 24).map { String.format("%02d时", it) }, hour) { hour = it }
            binding.spvSecond.visibility = View.VISIBLE
            binding.spvSecond.setData((0 until 60).map { String.format("%02d分", it) }, minute) { minute = it }
            binding.tvConfirm.setDelayClickListener {
                alarmClockViewModel.changeAlarmConfigState(hasAwakeAlarm = true, alarmTimeInMin = hour * 60 + minute)
                alarmClockViewModel.checkNextAlarmTimeMillis()
                dismiss()
            }
        } else {
            binding.tvTitle.text = getString(R.string.sleep_monitor_menu_timing)
            var index = 0
            binding.spvFirst.setData(timingMinutes.map { "${it}分钟" }, index) { index = it }
            binding.spvSecond.visibility = View.GONE
            binding.tvConfirm.setDelayClickListener {
                musicPlayViewModel.setShutDownTime(timingMinutes[index])
                dismiss()
            }
        }
    }
}
