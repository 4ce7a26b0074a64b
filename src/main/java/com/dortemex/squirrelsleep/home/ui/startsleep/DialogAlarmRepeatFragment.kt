/*
 * Lets the user pick how an alarm repeats: one repeat mode from a row of option views and, in
 * custom mode, any set of weekdays. newInstance puts the mode and weekday mask into the arguments
 * and stores the callback. onViewCreated reads them back, marks the matching option and weekdays,
 * and wires clicks that update the dayMode and dayConfig fields. One option needs membership,
 * checked through the activity-scoped HomeViewModel. onDismiss hands the final mode and mask to
 * the callback.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentAlarmRepeatBinding
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SleepAlarmDayConfigEnum
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * Description:选择重复的日期
 */
@AndroidEntryPoint(BaseDialogFragment::class)
class DialogAlarmRepeatFragment : Hilt_DialogAlarmRepeatFragment(R.layout.dialog_fragment_alarm_repeat){

    private val viewModel by activityViewModels<HomeViewModel>()
    /**
     * Set by newInstance and not stored in the arguments, so it holds a value only on instances
     * built through newInstance.
     */
    var dismissCallback: ((dayMode: Int, dayConfig: Int) -> Unit)? = null
    /**
     * Weekday bitmask: Monday to Saturday use bits 1 to 6 and Sunday uses bit 0, so Monday plus
     * Sunday is 0b11 = 3.
     */
    var dayConfig:Int = 0//自定义循环模式
    var dayMode:Int = 1//策略模式

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentAlarmRepeatBinding.bind(view)
        binding.ivBack.setDelayClickListener { dismiss() }
        // A missing arguments bundle or key gives mode 0, which replaces the field default of 1.
        dayMode = arguments?.getInt(ARG_ALARM_DAY_MODE , 0) ?: 0
        if(dayMode == SleepAlarmDayConfigEnum.CUSTOM_CONFIG.value){
            // The saved mask is read only in custom mode. In any other mode dayConfig stays 0 and
            // no weekday starts selected.
            dayConfig = arguments?.getInt(ARG_ALARM_DAY_CONFIG , 0) ?: 0
            arrayOf(binding.tvMonday, binding.tvTuesday, binding.tvWednesday, binding.tvThursday, binding.tvFriday, binding.tvSaturday,binding.tvSunday).forEach {
                it.isEnabled = true
            }
        }else{
            arrayOf(binding.tvMonday, binding.tvTuesday, binding.tvWednesday, binding.tvThursday, binding.tvFriday, binding.tvSaturday,binding.tvSunday).forEach {
                it.isEnabled = false
            }
        }

        //初始化状态
        val views = arrayOf(binding.ivOnce, binding.ivEveryDay, binding.ivOne2Five, binding.ivLegalWorkingDays,binding.ivCustomConfig)
        // Marks the view whose index in views equals the enum entry's ordinal, so views must
        // follow the enum's declaration order. An unmatched mode leaves nothing selected.
        SleepAlarmDayConfigEnum.values().firstOrNull { it.value == dayMode }?.let { views[it.ordinal].isSelected = true }

        //选中不同日期模式
        views.forEachIndexed { idx, view ->
            view.setDelayClickListener {
                // The selection change runs only after the asynchronous VIP lookup reports
                // membership. A click by a non-member leaves the previous mode selected.
                if(view == binding.ivLegalWorkingDays){//法定节假日工作日
                    //会员校验
                    viewModel.launch{
                        viewModel.getVipExpiredTimeStamp {
                            if(it.hasVip()){//是会员，可以选择
                                views.forEach {
                                    it.isSelected = false
                                }
                                //选中当前
                                view.isSelected = true
                                dayMode = SleepAlarmDayConfigEnum.values()[idx].value
                                arrayOf(binding.tvMonday, binding.tvTuesday, binding.tvWednesday, binding.tvThursday, binding.tvFriday, binding.tvSaturday,binding.tvSunday).forEach {
                                    it.isEnabled = dayMode == SleepAlarmDayConfigEnum.CUSTOM_CONFIG.value
                                }
                            }else{
                                //跳转
                                if(UserConstants.userData?.userStatus == 2 ){
                                    // Status 2 is offered the sign-up dialog, whose callback then
                                    // opens the membership center. Any other status, including
                                    // missing user data, goes to the login route.
                                    FragmentExt.showDialogFragment(DialogSignUpForMembershipFragment.newInstance(1){
                                        FragmentExt.showDialogFragment(DialogMembershipCenterFragment.newInstance(1), childFragmentManager, "DialogMembershipCenterFragment")
                                    }, childFragmentManager, "DialogSignUpForMembershipFragment")
                                }else{
                                    Navigations.navigate("/login/main")
                                }
                            }
                        }
                    }
                } else{
                    // Single choice: every option is cleared before the clicked one is selected.
                    // The index is then mapped back to an enum value, and the weekday views are
                    // enabled only for custom mode. dayConfig keeps its bits when another mode is
                    // picked.
                    views.forEach {
                        it.isSelected = false
                    }
                    //选中当前
                    view.isSelected = true
                    dayMode = SleepAlarmDayConfigEnum.values()[idx].value
                    arrayOf(binding.tvMonday, binding.tvTuesday, binding.tvWednesday, binding.tvThursday, binding.tvFriday, binding.tvSaturday,binding.tvSunday).forEach {
                        it.isEnabled = dayMode == SleepAlarmDayConfigEnum.CUSTOM_CONFIG.value
                    }
                }
            }
        }

        // The weekday at index idx shows bit (idx + 1) % 7. Because % binds tighter than shl,
        // Sunday at index 6 reads bit 0.
        arrayOf(binding.tvMonday, binding.tvTuesday, binding.tvWednesday, binding.tvThursday, binding.tvFriday, binding.tvSaturday,binding.tvSunday).forEachIndexed { idx, it ->
            it.isSelected = (dayConfig and (1 shl (idx + 1) % 7)) != 0
        }
        //自定义天数
        arrayOf(binding.tvMonday, binding.tvTuesday, binding.tvWednesday, binding.tvThursday, binding.tvFriday, binding.tvSaturday,binding.tvSunday).forEachIndexed { idx, view ->
            view.setDelayClickListener {
                // The old state is read before toggling so the mask is set or cleared to match.
                // Example: selecting Tuesday (idx 1) sets bit 2 and adds 4 to dayConfig.
                // Deselecting it ands with the inverse of 4.
                val isSelected = view.isSelected
                view.isSelected = !isSelected
                if(!isSelected){
                    dayConfig = dayConfig or  (1 shl ((idx + 1) % 7))
                }else{
                    dayConfig = dayConfig and (1 shl ((idx + 1) % 7)).inv()
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on any dismissal, including the back button. A set callback receives the current
        // dayMode and dayConfig even if nothing changed.
        dismissCallback?.invoke(dayMode, dayConfig)
    }

    companion object{
        const val ARG_ALARM_DAY_MODE = "ALARM_DAY_MODE"
        const val ARG_ALARM_DAY_CONFIG = "ALARM_DAY_CONFIG"
        /**
         * The default callback ignores the result.
         */
        fun newInstance(
            dayMode: Int,
            dayConfig:Int,
            callback: (dayMode: Int, dayConfig: Int) -> Unit = { _: Int, _: Int -> }
        ): DialogAlarmRepeatFragment {
            val args = Bundle()
            args.putInt(ARG_ALARM_DAY_MODE, dayMode)
            args.putInt(ARG_ALARM_DAY_CONFIG, dayConfig)
            val fragment = DialogAlarmRepeatFragment()
            fragment.dismissCallback = callback
            fragment.arguments = args
            return fragment
        }
    }
}
