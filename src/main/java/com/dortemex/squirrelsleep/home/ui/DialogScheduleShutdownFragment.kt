/*
 * Dialog for choosing when playback shuts down: 15, 30 or 60 minutes, auto stop, or a custom
 * length of 1 to 480 minutes set on a seek bar. Each choice is packed into the persisted
 * preTimeSet, with the mode in the top four bits and the minutes in the low bits. It is also
 * passed to the activity-shared MusicPlayViewModel as minutes, with -2 for auto stop and -1 for
 * off. On open, the view model's countdown decides whether the switch and controls start enabled,
 * and updateLabel restores the highlight and label from the stored mode.
 */
package com.dortemex.squirrelsleep.home.ui

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.activityViewModels
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.MMKVIntDelegate
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentScheduleShutdownBinding
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel

class DialogScheduleShutdownFragment :
    BaseDialogFragment(R.layout.dialog_fragment_schedule_shutdown) {

    companion object {
        fun newInstance(): DialogScheduleShutdownFragment {
            val args = Bundle()
            val fragment = DialogScheduleShutdownFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to the host activity, so the countdown set here is the same one the rest of the
     * activity reads.
     */
    private val viewModel by activityViewModels<MusicPlayViewModel>()

    /**
     * Packed mode and minutes, kept across launches; the default 0 decodes as mode 0, which means
     * 15 minutes.
     */
    private var preTimeSet: Int by MMKVIntDelegate("_pre__Time_Set_", 0)

    val modeShift = 28
    /**
     * Equals 0xF0000000; and-ing with its inverse keeps only the minute bits.
     */
    val modeMask = 0xF shl modeShift

    val tailStep = 59
    val extraMinutes = 60 * 7

    /**
     * 49560 in total: the lower half (0..24780) maps 1..60 minutes at 420 units per minute, and
     * the upper half maps 60..480 minutes at 59 units per minute.
     */
    val seekMax = tailStep * extraMinutes * 2

    /**
     * Modes 0 to 2 return fixed presets, modes 3 and 4 return the stored minute bits, and any
     * other mode returns -1.
     */
    fun selectedMinutes(): Int {
        return when (currentMode()) {
            0 -> 15
            1 -> 30
            2 -> 60
            3 -> preTimeSet and modeMask.inv()
            4 -> preTimeSet and modeMask.inv()
            else -> -1
        }
    }

    fun currentMode(): Int {
        // Mode values 0 to 4 keep the sign bit clear, so the arithmetic shift yields the plain
        // mode number.
        return preTimeSet shr modeShift
    }


    fun setSeekProgress(binding: DialogFragmentScheduleShutdownBinding, time: Int) {
        // Example: 90 minutes gives 24780 + 30 * 59 = 26550, and 15 minutes gives 420 * 14 = 5880.
        if (time > 60) {
            binding.pbShutdown.progress = seekMax / 2 + (time - 60) * tailStep
        } else {
            binding.pbShutdown.progress = seekMax / 2 / tailStep * (time - 1)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val binding = DialogFragmentScheduleShutdownBinding.bind(view)
        // 预选倒计时时长
        binding.tvShutdown.text = String.format(getString(R.string.schedule_shutdown_format), "未开启")
        binding.pbShutdown.max = seekMax
        setSeekProgress(binding, selectedMinutes())
        binding.pbShutdown.isEnabled = false

        val timeStr = listOf("15分钟", "30分钟", "1小时", "自动停止")
        val timeLong = arrayOf(15, 30, 60, 1)
        val timeLongMode = listOf(
            (0 shl modeShift),
            (1 shl modeShift),
            (2 shl modeShift),
            (3 shl modeShift),
        )
        val timeViews = listOf(
            binding.tv15Min,
            binding.tv30Min,
            binding.tv60Min,
            binding.tvAutoShutdown
        )
        // 预设时间以及自定义时长监听
        binding.pbShutdown.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set in code through setSeekProgress leaves the label untouched; only
                // user drags rewrite it.
                if (!fromUser) {
                    return
                }
                // Inverse of setSeekProgress: 26550 gives (1770 / 59) + 60 = 90, shown as 1小时30分钟;
                // 24780 is not above half, so it gives 24780 / 420 + 1 = 60.
                val countTime = if (progress > seekMax / 2) {
                    (progress - (seekMax / 2)) / tailStep + 60
                } else {
                    progress / (seekMax / 2 / tailStep) + 1
                }
                val hour = countTime / 60
                val minute = countTime % 60
                binding.tvShutdown.text = String.format(
                    getString(R.string.schedule_shutdown_format), "${
                        if (hour > 0) hour.toString() + "小时" else ""
                    }${
                        if (minute > 0) minute.toString() + "分钟" else ""
                    }"
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // A drag clears the preset highlight, since the result will be a custom time.
                timeViews.forEach {
                    it.isSelected = false
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar?.progress == null) {
                    return
                }
                val progress = seekBar.progress
                val countTime = if (progress > seekMax / 2) {
                    (progress - (seekMax / 2)) / tailStep + 60
                } else {
                    // Gives the same result as progress / 420 + 1, because 59 / 24780 reduces to 1
                    // / 420.
                    progress * 59 / (seekMax / 2) + 1
                }
                viewModel.setShutDownTime(countTime)
                // Stored as mode 4 so updateLabel and selectedMinutes read the minutes back from
                // the low bits.
                preTimeSet = countTime or (4 shl modeShift)
            }
        })
        // Every control is reset first; the branch below then applies the state of the live
        // countdown.
        val allView = listOf(binding.pbShutdown, binding.tv15Min, binding.tv30Min, binding.tv60Min, binding.tvAutoShutdown)
        // 定时调起显示逻辑
        allView.forEach {
            it.isEnabled =
                false
            it.isSelected = false
        }
        // A countdown of -1 or 0 counts as no timer; a null value is not in the range and takes
        // the enabled branch.
        if ((-1..0).contains(viewModel.shutDownCountdownLive.value)) {
            allView.forEach {
                it.isEnabled =
                    false
                it.isSelected = false
            }
            binding.scScheduleShutdown.isChecked = false
        } else {
            allView.forEach {
                it.isEnabled =
                    true
            }
            binding.scScheduleShutdown.isChecked = true
            updateLabel(binding) // 显示当前选中的时长
        }
        // 定时调起开启按钮
        binding.scScheduleShutdown.setOnCheckedChangeListener { compoundButton, isChecked ->
            allView.forEach {
                it.isEnabled = isChecked
                it.isSelected = false
            }
            if (!isChecked) { // 关闭定时调起
                viewModel.setShutDownTime(-1)
                binding.tvShutdown.text = String.format(getString(R.string.schedule_shutdown_format), "未开启")
                // Logged after the label is reset, so time_set carries the placeholder text.
                VolcanoLoggerTracker.getInstance().trackEvent(
                    "audio_time_event",
                    hashMapOf("open_close" to "0", "time_set" to binding.tvShutdown.text.toString().trim())
                )
            } else { // 打开定时调起
                // Logged before updateLabel runs, so time_set carries the label shown before the
                // switch was turned on.
                VolcanoLoggerTracker.getInstance().trackEvent(
                    "audio_time_event",
                    hashMapOf("open_close" to "1", "time_set" to binding.tvShutdown.text.toString().trim())
                )
                // Auto stop is sent as -2, the same marker the auto stop option sends; otherwise
                // the minutes decoded from the stored mode are sent.
                viewModel.setShutDownTime(if (currentMode() == 3) -2 else selectedMinutes())
                updateLabel(binding) // 显示当前选中的时长
            }
        }
        // 时长设定点击逻辑
        timeViews.forEachIndexed { index, view ->
            view.setDelayClickListener {
                timeViews.forEach {
                    it.isSelected = false
                }
                if (index == 3) {
                    // Keeps the minutes from the last custom choice and replaces only the mode
                    // with 3.
                    preTimeSet = preTimeSet and modeMask.inv() or (3 shl modeShift)
                    viewModel.setShutDownTime(-2)
                } else {
                    // Stores only the mode, with the minute bits zero; selectedMinutes supplies
                    // the fixed value for modes 0 to 2.
                    preTimeSet = timeLongMode[index]
                    // Moves the thumb to match the preset, so a later drag starts from it.
                    setSeekProgress(binding, timeLong[index])
                    viewModel.setShutDownTime(timeLong[index])
                }
                view.isSelected = true
                binding.tvShutdown.text = String.format(getString(R.string.schedule_shutdown_format), timeStr[index])
            }
        }
    }

    /// 更新面板当前选择的时长到面板
    private fun updateLabel(binding: DialogFragmentScheduleShutdownBinding) {
        // Only modes 0 to 3 highlight a preset; mode 4 just formats the custom minutes.
        when (currentMode()) {
            0 -> {
                binding.tv15Min.isSelected = true
                binding.tvShutdown.text = String.format(getString(R.string.schedule_shutdown_format), "15分钟")
            }

            1 -> {
                binding.tv30Min.isSelected = true
                binding.tvShutdown.text = String.format(getString(R.string.schedule_shutdown_format), "30分钟")
            }

            2 -> {
                binding.tv60Min.isSelected = true
                binding.tvShutdown.text = String.format(getString(R.string.schedule_shutdown_format), "1小时")
            }

            3 -> {
                // 自动停止
                binding.tvAutoShutdown.isSelected = true
                binding.tvShutdown.text = String.format(getString(R.string.schedule_shutdown_format), "自动停止·")
            }

            4 -> { // seek bar 选中的 时间
                // Example: 135 minutes gives hour 2 and minute 15, shown as 2小时15分钟; exactly 120
                // minutes drops the minute part.
                val minutes = selectedMinutes()
                val hour = minutes / 60
                val minute = minutes % 60
                binding.tvShutdown.text = String.format(
                    getString(R.string.schedule_shutdown_format), "${
                        if (hour > 0) hour.toString() + "小时" else ""
                    }${
                        if (minute > 0) minute.toString() + "分钟" else ""
                    }"
                )
            }

            else -> {
                preTimeSet
            }
        }
    }

    // Gravity.BOTTOM
    override val gravity: Int get() {
        return 80
    }
}
