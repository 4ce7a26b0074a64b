/*
 * Hosts two child pages, a start page and a monitor page, in one container and shows the one whose
 * index comes from the activity-scoped HomeViewModel. It also shows a popup when
 * HomeSleepTrendsViewModel reports a short sleep or a ready report, logging show and click events
 * to VolcanoLoggerTracker. initViews first adds any missing child hidden, then the index observer
 * shows one child and hides the other. Page show and hide start and stop the alarm-time job of
 * HomeAlarmClockViewModel.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import com.dortemex.squirrelsleep.base.common.DialogOneTitleOneMessageOneBtnOneCloseFragment
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.base.BaseFragment
import com.dortemex.squirrelsleep.home.databinding.FragmentHomeSleepBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.drop

@AndroidEntryPoint(BaseFragment::class)
class HomeSleepFragment : Hilt_HomeSleepFragment<FragmentHomeSleepBinding>() {
    /**
     * All three view models are activity-scoped, so the selected index, tab state and alarm job
     * are shared with other fragments of the same activity, not owned by this one.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()
    private val sleepTrendsViewModel: HomeSleepTrendsViewModel by activityViewModels()
    private val alarmClockViewModel: HomeAlarmClockViewModel by activityViewModels()

    /**
     * Order matters: a child's position in this list is the value compared with selectedIndexFlow,
     * so 0 is the start page and 1 the monitor page. The tag strings are how children are found
     * again in childFragmentManager.
     */
    private val sleepStartFragments: List<Pair<Fragment, String>> by lazy {
        listOf(
            SleepStartFragment.newInstance() to "SleepStartFragment",
            SleepMonitorFragment.newInstance() to "SleepMonitorFragment",
        )
    }

    companion object {
        fun newInstance(): HomeSleepFragment {
            val bundle = Bundle()
            val fragment = HomeSleepFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initViews() {
        // Only children whose tag is missing from childFragmentManager are added. If both tags are
        // already present, the list is empty and no transaction is committed, so no duplicates
        // appear. Each added child starts hidden until the index observer shows one.
        sleepStartFragments.filter {
            childFragmentManager.findFragmentByTag(it.second) == null
        }.takeIf { it.isNotEmpty() }?.let {
            childFragmentManager.beginTransaction().apply {
                it.forEach { item ->
                    add(binding!!.container.id, item.first, item.second)
                    hide(item.first)
                }
            }.commit()
        }

        // Skip the current value; only react to new emissions
        observeFlow(sleepTrendsViewModel.loadingState.drop(1)) {
            // Only a true emission shows the dialog; false does nothing.
            if (it) {
                with(FragmentExt) {
                    // The dialog is tagged "less30Min" in childFragmentManager; its button
                    // callback logs only a click event.
                    FragmentExt.showDialogFragment(DialogOneTitleOneMessageOneBtnOneCloseFragment.newInstance(
                        message = "本次睡眠不足30分钟\n无法为您生成报告",
                        title = "温馨提示",
                        btnString = "我知道了",
                        backPressedCancel = false,
                        canCloseClickOutside = false,
                    ) {
                        val clickParams = HashMap<String, Any>()
                        clickParams["page_name"] = this@HomeSleepFragment.javaClass.simpleName
                        clickParams["action"] = "click"
                        clickParams["popup_name"] = "report_not_generation_popup"
                        clickParams["btn_name"] = "go_to_see"
                        VolcanoLoggerTracker.getInstance().trackEvent("popup_event", clickParams)
                    }, 
                        childFragmentManager,
                        "less30Min"
                    )
                }

                // The show event is logged as soon as the dialog is requested, whether or not the
                // user ever clicks it.
                val showParams = HashMap<String, Any>()
                showParams["page_name"] = javaClass.simpleName
                showParams["action"] = "show"
                showParams["popup_name"] = "report_not_generation_popup"
                VolcanoLoggerTracker.getInstance().trackEvent("popup_event", showParams)
            }
        }
        observeFlow(sleepTrendsViewModel.stoppedState.drop(1)) {
            if (it) {
                with(FragmentExt) {
                    // This dialog is tagged "report prompt"; it cannot be dismissed by back press
                    // or an outside tap, so the button or close control must end it.
                    FragmentExt.showDialogFragment(DialogOneTitleOneMessageOneBtnOneCloseFragment.newInstance(
                        message = "您本次的睡眠报告已生\n成，快去看看吧！",
                        title = "温馨提示",
                        btnString = "查看报告",
                        backPressedCancel = false,
                        canCloseClickOutside = false,
                    ) {
                        // The button first switches the home tab to REPORT through the shared
                        // HomeViewModel, then logs the click.
                        homeViewModel.setTabState(HomeTabSelected.REPORT)
                        val clickParams = HashMap<String, Any>()
                        clickParams["page_name"] = this@HomeSleepFragment.javaClass.simpleName
                        clickParams["action"] = "click"
                        clickParams["popup_name"] = "report_generation_popup"
                        clickParams["btn_name"] = "go_to_see"
                        VolcanoLoggerTracker.getInstance().trackEvent("popup_event", clickParams)
                    }, 
                        childFragmentManager,
                        "report prompt"
                    )
                }
                val showParams = HashMap<String, Any>()
                showParams["page_name"] = javaClass.simpleName
                showParams["action"] = "show"
                showParams["popup_name"] = "report_generation_popup"
                VolcanoLoggerTracker.getInstance().trackEvent("popup_event", showParams)

                val stopParams = HashMap<String, Any>()
                stopParams["duration"] = ""
                stopParams["sleep_time"] = ""
                stopParams["deepsleep_time"] = ""
                stopParams["lightsleep_time"] = ""
                VolcanoLoggerTracker.getInstance().trackEvent("monitor_stop_event", stopParams)
            }
        }
        val selectedIndexFlow = homeViewModel.selectedIndexFlow
        // Each index emission both sets the keep-screen-on window flag and swaps which child is
        // visible.
        observeFlow(selectedIndexFlow, Lifecycle.State.STARTED) {
            // Keep the screen on while the monitor page is shown
            if (it == 1) runCatching {
                // runCatching swallows the exception thrown when the fragment has no activity or
                // the window is null, so the page swap below still runs.
                requireActivity().window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            else runCatching { requireActivity().window!!.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
            // Example: for index 1, the child at index 0 is hidden and "SleepMonitorFragment" is
            // shown, all in one committed transaction.
            childFragmentManager.beginTransaction().let { transaction ->
                val fragments = sleepStartFragments.map {
                    childFragmentManager.findFragmentByTag(it.second)
                }
                fragments.filterIndexed { index, _ ->
                    index != it
                }.forEach { fragment ->
                    if (fragment != null) transaction.hide(fragment)
                }
                // The index must be 0 or 1; any other value makes this lookup throw. A child not
                // found by its tag is null and is skipped.
                fragments[it]?.let {
                    transaction.show(it)
                }
                transaction.commit()
            }
        }
    }

    /**
     * Stops the alarm-time job that onPageShow starts, so the two calls stay paired.
     */
    override fun onPageHide() {
        super.onPageHide()
        alarmClockViewModel.stopAlarmTimeJob()
    }

    override fun onPageShow() {
        super.onPageShow()
        alarmClockViewModel.startAlarmTimeJob()
    }

    /**
     * Returns a fixed literal that matches the class name.
     */
    override fun getPageName(): String {
        return "HomeSleepFragment"
    }
}
