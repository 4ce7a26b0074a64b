/*
 * Shows a centered dialog with a title, a message that may hold clickable links, one main button
 * and one low-key secondary action. The factory newInstance packs every text and flag into the
 * arguments Bundle and wraps each caller action so that it runs and then dismisses. The overrides
 * and getters read those same keys back, falling back to false or empty text when they are absent.
 * onViewCreated binds the texts, draws the mask shape and routes each click through the current
 * callback.
 */
package com.dortemex.squirrelsleep.base.common

import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.databinding.DialogFragmentOneTitleOneMessageOneButtonOneInconspicuousBinding
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.setDelayClick

class OneTitleOneMessageOneButtonOneInconspicuousDF :
    BaseDialogFragment(R.layout.dialog_fragment_one_title_one_message_one_button_one_inconspicuous) {

    /**
     * Both defaults only dismiss, so an instance built without newInstance still closes when
     * either view is clicked.
     */
    private var btnClickCallback: ((BaseDialogFragment) -> Unit)? = { it.dismiss() }
    private var inconspicuousClickCallback: ((BaseDialogFragment) -> Unit)? = { it.dismiss() }

    /**
     * Null may be assigned; a click then reaches the dismiss() fallback in onViewCreated instead.
     */
    var onBtnClick: ((BaseDialogFragment) -> Unit)?
        get() = btnClickCallback
        set(value) {
            btnClickCallback = value
        }

    var onInconspicuousClick: ((BaseDialogFragment) -> Unit)?
        get() = inconspicuousClickCallback
        set(value) {
            inconspicuousClickCallback = value
        }

    override fun getTheme(): Int = R.style.BaseDialogTheme
    /**
     * Each flag is read from the arguments Bundle on every access, and is false when there are no
     * arguments or the key is missing.
     */
    override val isKeepScreenOn: Boolean get() = arguments?.getBoolean("KEEP_SCREEN_ON") ?: false
    override val isNotTouchModal: Boolean get() = arguments?.getBoolean("OUT_SIDE_CLICK_ABLE") ?: false
    override val isCanceledOnTouchOutside: Boolean get() = arguments?.getBoolean("CAN_CLOSE_CLICK_OUTSIDE") ?: false // 点击蒙层可关闭弹窗
    override val isSoftInputAdjustEnabled: Boolean get() = arguments?.getBoolean("BACK_PRESSED_CANCEL") ?: false // back键可关闭弹窗
    override val gravity: Int get() = Gravity.CENTER
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentOneTitleOneMessageOneButtonOneInconspicuousBinding.bind(view)
        binding.apply {
            this.tvTitle.text = getTitle()
            this.tvMessage.text = getMessage()
            // A highlight color of 0 removes the tinted background that a pressed link span would
            // otherwise show.
            this.tvMessage.highlightColor = 0
            this.tvMessageAnchor.text = getMessage()
            // Without LinkMovementMethod, ClickableSpans inside the message CharSequence would not
            // react to taps.
            this.tvMessage.movementMethod = LinkMovementMethod.getInstance()
            this.tvBtn.text = getBtnString()
            this.tvInconspicuous.text = getInconspicuousString()
            // Fills a rounded rectangle and then a plain rectangle over all but the bottom 20 dp,
            // so only the two bottom corners stay rounded. For example, with a 300 px tall canvas
            // and 20.dp equal to 60 px, the square rectangle covers 0 to 240 and the rounding
            // shows only between 240 and 300.
            this.mask.drawer = { canvas, paint ->
                canvas.drawRoundRect(
                    RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()),
                    20.dp.toFloat(),
                    20.dp.toFloat(),
                    paint
                )
                canvas.drawRect(Rect(0, 0, canvas.width, canvas.height - 20.dp), paint)
            }

            this.tvBtn.setDelayClick {
                // invoke returns Unit, never null, so the elvis dismiss() runs only when the
                // callback itself is null.
                onBtnClick?.invoke(this@OneTitleOneMessageOneButtonOneInconspicuousDF) ?: dismiss()
            }
            this.tvInconspicuous.setDelayClick {
                onInconspicuousClick?.invoke(this@OneTitleOneMessageOneButtonOneInconspicuousDF)
                    ?: dismiss()
            }
        }
    }

    /**
     * A missing key yields an empty string through orEmpty.
     */
    fun getBtnString(): String = arguments?.getString("BTN_STRING").orEmpty()
    fun getInconspicuousString(): String = arguments?.getString(INCONSPICUOUS_STRING_KEY).orEmpty()
    /**
     * getCharSequence keeps spans such as links, which getString would drop.
     */
    fun getMessage(): CharSequence = arguments?.getCharSequence("MESSAGE") ?: ""
    fun getTitle(): String = arguments?.getString("TITLE_STRING").orEmpty()

    companion object {
        const val INCONSPICUOUS_STRING_KEY = "INCONSPICUOUS_STRING"
        fun newInstance(
            title: String,
            message: CharSequence,
            btnName: Pair<String, (BaseDialogFragment) -> Unit>,
            inconspicuous: Pair<String, (BaseDialogFragment) -> Unit>,
            isBackPressedCancel: Boolean = true,
            isOutSideClickAble: Boolean = false,
            isCanCloseClickOutside: Boolean = true,
            isKeepScreenOn: Boolean = false
        ): OneTitleOneMessageOneButtonOneInconspicuousDF {
            // These keys must match the ones read by the getters and overrides above; a mismatch
            // silently gives the defaults.
            val bundle =
                Bundle().apply {
                    putBoolean("KEEP_SCREEN_ON", isKeepScreenOn)
                    putBoolean("OUT_SIDE_CLICK_ABLE", isOutSideClickAble)
                    putBoolean("CAN_CLOSE_CLICK_OUTSIDE", isCanCloseClickOutside)
                    putBoolean("BACK_PRESSED_CANCEL", isBackPressedCancel)
                    putCharSequence("MESSAGE", message)
                    putString("BTN_STRING", btnName.first)
                    putString("TITLE_STRING", title)
                    putString(INCONSPICUOUS_STRING_KEY, inconspicuous.first)
                }
            // The callbacks are plain properties rather than Bundle entries, so a fragment
            // recreated by the system gets the default dismiss-only lambdas back.
            return OneTitleOneMessageOneButtonOneInconspicuousDF().apply {
                // The wrapper dismisses after the caller's action, so the caller does not need to
                // dismiss the dialog itself.
                this.onBtnClick = {
                    btnName.second(it)
                    it.dismiss()
                }
                this.onInconspicuousClick = {
                    inconspicuous.second(it)
                    it.dismiss()
                }
                this.arguments = bundle
            }
        }
    }
}
