/*
 * Shows a centered membership sign-up dialog whose header and three feature rows depend on an
 * entry type passed in through newInstance. The type is stored in the fragment arguments, while
 * the callback is held on the instance. onViewCreated first picks the header: a dedicated image
 * for types 0 to 2, or the subtitle group for any other value. It then fills the feature rows and
 * starts a five-second countdown on the subscribe button. The button's action reports the entry
 * type to the callback and then closes the dialog.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.TextViewEx
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.spToPx
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentSignUpForMembershipBinding

class DialogSignUpForMembershipFragment : BaseDialogFragment(R.layout.dialog_fragment_sign_up_for_membership) {

    companion object {
        /**
         * Builds the dialog with the entry type in its arguments under ENTER_PAGE_TYPE and the
         * callback stored directly on the new instance.
         */
        fun newInstance(
            enterPageType: Int,
            onTimeOverAndClickAction: ((enterPageType: Int) -> Unit)
        ) = DialogSignUpForMembershipFragment().apply {
            val bundle = Bundle()
            bundle.putInt("ENTER_PAGE_TYPE", enterPageType)
            arguments = bundle
            this.onTimeOverAndClickAction = onTimeOverAndClickAction
        }
    }

    /**
     * 进入会员弹窗的类型
     */
    private val enterPageType: Int
        get() = try {
            // Null arguments or a thrown error give -1, which falls into the else branches below.
            // Arguments without the key give 0 from Bundle.getInt's default.
            arguments?.getInt("ENTER_PAGE_TYPE") ?: -1
        } catch (e: Throwable) {
            -1
        }
    /**
     * Defaults to a no-op, so the button action can always invoke it even when the dialog was not
     * built through newInstance.
     */
    var onTimeOverAndClickAction: ((enterPageType: Int) -> Unit) = {}
    override val gravity: Int get() = Gravity.CENTER

    /**
     * Tapping outside does not close the dialog, so only the close icon and the button action
     * dismiss it.
     */
    override val isCanceledOnTouchOutside: Boolean get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentSignUpForMembershipBinding.bind(view)
        binding.ivClose.setDelayClickListener(clickAction = {
            dismiss()
        })

        // Types 0, 1 and 2 index straight into the image array, so the array order must stay sleep
        // sound, alarm clock, collect music. Any other value, such as -1, shows the subtitle group
        // instead.
        when (enterPageType) {
            0, 1, 2 -> {
                binding.gSubTitles.visibility = View.GONE
                binding.ivVipTitleImportant.visibility = View.VISIBLE
                binding.ivVipTitleImportant.setImageResource(
                    arrayOf(
                        R.drawable.ic_vip_tips_sleep_sound,
                        R.drawable.ic_vip_tips_alarm_clock,
                        R.drawable.ic_vip_tips_collect_music
                    )[enterPageType]


                )
            }

            else -> {
                binding.ivVipTitleImportant.visibility = View.GONE
                binding.gSubTitles.visibility = View.VISIBLE
            }
        }
        // Only the else branch fills the sub texts, because only that case makes the subtitle
        // group visible. Types 0 to 2 keep whatever sub texts the layout has, hidden.
        when (enterPageType) {
            2 -> {
                binding.ivFirstImg.setImageResource(R.drawable.ic_no_limit_collect_music)
                binding.tvMainFirst.setText("收藏无上限")
                binding.ivSecondImg.setImageResource(R.drawable.ic_sleep_report)
                binding.tvMainSecond.setText("睡眠报告")
                binding.ivThirdImg.setImageResource(R.drawable.ic_sleep_assist_music)
                binding.tvMainThird.setText("助眠音乐")

            }

            1 -> {
                binding.ivFirstImg.setImageResource(R.drawable.ic_smart_alarm)
                binding.tvMainFirst.setText("智能闹钟")
                binding.ivSecondImg.setImageResource(R.drawable.ic_sleep_report)
                binding.tvMainSecond.setText("睡眠报告")
                binding.ivThirdImg.setImageResource(R.drawable.ic_sleep_assist_music)
                binding.tvMainThird.setText("助眠音乐")
            }

            0 -> {
                binding.ivFirstImg.setImageResource(R.drawable.ic_sleep_assist_music)
                binding.tvMainFirst.setText("助眠音乐")
                binding.ivSecondImg.setImageResource(R.drawable.ic_watching_sleeping)
                binding.tvMainSecond.setText("睡眠监测")
                binding.ivThirdImg.setImageResource(R.drawable.ic_sleep_report)
                binding.tvMainThird.setText("睡眠报告")

            }

            else -> {
                binding.ivFirstImg.setImageResource(R.drawable.ic_watching_sleeping)
                binding.tvMainFirst.setText("睡眠监测")
                binding.tvSubFirst.setText("智能识别")
                binding.ivSecondImg.setImageResource(R.drawable.ic_sleep_report)
                binding.tvMainSecond.setText("睡眠报告")
                binding.tvSubSecond.setText("专业分析")
                binding.ivThirdImg.setImageResource(R.drawable.ic_sleep_assist_music)
                binding.tvMainThird.setText("助眠音乐")
                binding.tvSubThird.setText("海量音频畅听")

            }
        }
        // The label lambda appends the remaining seconds, 5 minus second, in a 12sp span. For
        // example, second 2 renders as "(3s)" after the text. The action invokes the callback with
        // enterPageType before calling dismiss.
        with(TextViewEx) {
            binding.btnSubscribeVipContent.delayAction(
                5,
                lifecycleScope,
                { text, second -> SpannableStringBuilder().append("${text} ").append("(${5 - second}s)",AbsoluteSizeSpan(12f.spToPx.toInt()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE,) },
                action = {
                    this@DialogSignUpForMembershipFragment.onTimeOverAndClickAction.invoke(enterPageType)
                    dismiss()
                }
            )
        }
    }
}
