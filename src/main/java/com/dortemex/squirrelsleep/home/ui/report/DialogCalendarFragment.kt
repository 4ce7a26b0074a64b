/*
 * Shows a calendar dialog that marks days with sleep records and lets the user open the report for
 * one of them. It shares HomeSleepTrendsViewModel with the host activity, so a chosen day goes to
 * that shared model rather than being returned. Each history emission re-marks the dates and
 * re-registers the click handlers, while the current sleep info is read once to preselect and
 * scroll to its day.
 */
package com.dortemex.squirrelsleep.home.ui.report

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentCalendarSelectedBinding
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import kotlinx.coroutines.flow.take

class DialogCalendarFragment : BaseDialogFragment(R.layout.e0) {

    /**
     * activityViewModels returns the activity-scoped instance, so this dialog and its host see the
     * same state.
     */
    private val viewModel: HomeSleepTrendsViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentCalendarSelectedBinding.bind(view)
        binding.root.setDelayClickListener {}
        observeFlow(viewModel.historyState) {
            // Dates are shifted back six hours so a night's sleep maps to the day it started
            it.records.map { history -> history.startTimeMillis - HomeSleepTrendsViewModel.SIX_HOURS_MILLIS }
                .also { list -> binding.calendarView.setSleepDates(list) }
            // The handlers are set inside the collector, so each new history state replaces them.
            binding.calendarView.setOnSleepReportClick { day ->
                viewModel.calendarSelected(day.value)
            }
            binding.calendarView.setOnNormalClick {
                ToastUtils.showShort("所选日期无睡眠报告哦")
            }
            binding.calendarView.setOnCloseClickListener {
                dismissAllowingStateLoss()
            }
        }
        // take(1) uses only the first value, so a null first value leaves nothing preselected and
        // later values are ignored.
        observeFlow(viewModel.sleepInfoFlow.take(1)) {
            it ?: return@observeFlow
            // runCatching drops any exception thrown while selecting or scrolling, so the dialog
            // still opens.
            runCatching {
                binding.calendarView.selectDate(it.startTimeMillis - HomeSleepTrendsViewModel.SIX_HOURS_MILLIS)
                binding.calendarView.scrollToMonth(it.startTimeMillis - HomeSleepTrendsViewModel.SIX_HOURS_MILLIS, false)
            }
        }
    }

    override val gravity: Int get() = 48

    companion object {
        fun newInstance(): DialogCalendarFragment {
            val argS = Bundle()
            val fragment = DialogCalendarFragment()
            fragment.arguments = argS
            return fragment
        }
    }
}
