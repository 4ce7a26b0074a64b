/*
 * Shows a centered dialog with a title, a message that may carry clickable link spans, a main
 * button, a secondary low-key text action and a close icon. newInstance stores the texts and
 * window flags in the arguments bundle. It also installs the two click callbacks as fields, each
 * running the caller's action and then dismissing if its flag asks. onViewCreated reads the texts
 * through the getters and binds the clicks. The window properties are read from the same bundle on
 * demand and fall back to false when no arguments are set.
 */
package com.dortemex.squirrelsleep.base.common

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.databinding.DialogFragmentTitleMessageCloseInconspicuousBinding
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener

class CommonTitleMessageCloseInconspicuousDF : BaseDialogFragment(R.layout.dialog_fragment_title_message_close_inconspicuous) {

    /**
     * Both callbacks default to dismissing, so an instance built without newInstance still closes
     * on either click.
     */
    var onBtnClick: ((BaseDialogFragment) -> Unit)? = {
        it.dismiss()
    }
    var onInconspicuousClick: ((BaseDialogFragment) -> Unit)? = {
        it.dismiss()
    }


    override val gravity: Int get() = Gravity.CENTER

    override val isSoftInputAdjustEnabled: Boolean get() = arguments?.getBoolean(BACK_PRESSED_CANCEL) ?: false
    /**
     * These are read from arguments each time they are asked for. They give the values passed to
     * newInstance, and false before arguments are set.
     */
    override val isCanceledOnTouchOutside: Boolean get() = arguments?.getBoolean(CAN_CLOSE_CLICK_OUTSIDE) ?: false
    override val isKeepScreenOn: Boolean get() = arguments?.getBoolean(KEEP_SCREEN_ON) ?: false
    override val isNotTouchModal: Boolean get() = arguments?.getBoolean(OUT_SIDE_CLICK_ABLE) ?: false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogFragmentTitleMessageCloseInconspicuousBinding.bind(view).apply {

            tvTitle.setText(getTitleText())

            tvMessage.setText(getMessageText())
            // LinkMovementMethod lets clickable spans in the message react to taps. This only
            // works if the spans survive, which is why MESSAGE is stored with putCharSequence
            // rather than as a plain String.
            tvMessage.movementMethod = LinkMovementMethod.getInstance()

            tvBtn.setText(getBtnString())
            tvInconspicuous.setText(getInconspicuousString())

            ivClose.setDelayClickListener {
                this@CommonTitleMessageCloseInconspicuousDF.dismiss()
            }

            tvBtn.setDelayClickListener {
                // Checked on each click, so setting the field to null at any point makes the
                // button just dismiss.
                if (onBtnClick == null) {
                    this@CommonTitleMessageCloseInconspicuousDF.dismiss()
                } else {
                    onBtnClick?.invoke(this@CommonTitleMessageCloseInconspicuousDF)
                }
            }

            tvInconspicuous.setDelayClickListener {
                if (onInconspicuousClick == null) {
                    this@CommonTitleMessageCloseInconspicuousDF.dismiss()
                } else {
                    onInconspicuousClick?.invoke(this@CommonTitleMessageCloseInconspicuousDF)
                }
            }


        }
    }

    /**
     * Each getter returns an empty string when the arguments or the key are missing. For example,
     * a fragment created directly with no bundle shows blank texts.
     */
    fun getBtnString() = arguments?.getString(BTN_STRING) ?: ""

    fun getInconspicuousString() = arguments?.getString(INCONSPICUOUS_KEY) ?: ""

    fun getMessageText() = arguments?.getCharSequence(MESSAGE) ?: ""

    fun getTitleText() = arguments?.getString(TITLE_STRING) ?: ""

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val BTN_STRING = "BTN_STRING"// 核心按钮文案
        private const val MESSAGE = "MESSAGE"// 消息文案
        private const val TITLE_STRING = "TITLE_STRING"// 标题文案
        private const val BACK_PRESSED_CANCEL = "BACK_PRESSED_CANCEL"// 点击系统返回键时，dialog是否可以关闭
        private const val OUT_SIDE_CLICK_ABLE = "OUT_SIDE_CLICK_ABLE"// 点击dialog外部是否会穿透dialog，让下层的界面触发点击
        private const val CAN_CLOSE_CLICK_OUTSIDE = "CAN_CLOSE_CLICK_OUTSIDE"// 点击dialog外部，dialog是否可以自动关闭
        private const val KEEP_SCREEN_ON = "KEEP_SCREEN_ON"// 是否保持屏幕常亮
        /**
         * Public, unlike the other keys. Its stored text differs from the constant's name, so code
         * reading the bundle must use the constant.
         */
        const val INCONSPICUOUS_KEY = "INCONSPICUOUS_STRING"


        /**
         * 创建Dialog，并通过回调的方式，得到用户的点击的按钮，去配置相关业务
         * @param title Dialog标题文本
         * @param message Dialog消息文本
         * @param btnName 点击按钮的文本 + 回调
         * @param inconspicuous 点击按钮的文本 + 回调
         * @param btnClickDismiss 点击 btnName 回调后，自动消失
         * @param inconspicuousClickDismiss 点击 inconspicuous 回调后，自动消失
         * @param backPressedCancel 点击系统返回键时，dialog是否可以关闭
         * @param outSideClickAble 点击dialog外部是否会穿透dialog，让下层的界面触发点击
         * @param canCloseClickOutside 点击dialog外部，dialog是否可以自动关闭
         * @param keepScreenOn 是否保持屏幕常亮
         */
        fun newInstance(
            title: String,
            message: CharSequence,
            btnName: Pair<String, ((BaseDialogFragment) -> Unit)>,
            inconspicuous: Pair<String, ((BaseDialogFragment) -> Unit)>,
            btnClickDismiss: Boolean = true,
            inconspicuousClickDismiss: Boolean = true,
            backPressedCancel: Boolean = true,
            canCloseClickOutside: Boolean = true,
            outSideClickAble: Boolean = false,
            keepScreenOn: Boolean = false
        ): CommonTitleMessageCloseInconspicuousDF {
            val bundle = Bundle().apply {
                putBoolean(KEEP_SCREEN_ON, keepScreenOn)
                putBoolean(OUT_SIDE_CLICK_ABLE, outSideClickAble)
                putBoolean(CAN_CLOSE_CLICK_OUTSIDE, canCloseClickOutside)
                putBoolean(BACK_PRESSED_CANCEL, backPressedCancel)
                putCharSequence(MESSAGE, message)
                putString(BTN_STRING, btnName.first)
                putString(TITLE_STRING, title)
                putString(INCONSPICUOUS_KEY, inconspicuous.first)
            }

            return CommonTitleMessageCloseInconspicuousDF().apply {
                // The caller's action runs first and receives the dialog. With btnClickDismiss
                // false, the dialog stays open unless the action calls dismiss on it.
                onBtnClick = {
                    btnName.second(it)
                    if (btnClickDismiss) {
                        it.dismiss()
                    }
                }
                // Same pattern for the secondary text action, governed by
                // inconspicuousClickDismiss.
                onInconspicuousClick = {
                    inconspicuous.second(it)
                    if (inconspicuousClickDismiss) {
                        it.dismiss()
                    }
                }
                // Arguments are attached before the instance is returned, so the getters and
                // window flags see them by the time the view is created.
                arguments = bundle
            }
        }
    }

}
