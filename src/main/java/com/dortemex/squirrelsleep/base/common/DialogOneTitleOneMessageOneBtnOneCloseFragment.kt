/*
 * Shows a centered dialog with a title, a message, one action button and a close icon. newInstance
 * stores the texts and window flags in the arguments Bundle, and the overridden properties and
 * getters read them back from there. It also wraps the caller's click callback so that dismiss
 * runs after it. onViewCreated binds the layout and fills the three texts. It wires the action
 * button to that callback and the close icon straight to dismiss.
 */
package com.dortemex.squirrelsleep.base.common

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.databinding.DialogFragmentOneTitleOneMessageOneBtnOneCloseBinding
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener

class DialogOneTitleOneMessageOneBtnOneCloseFragment :
    BaseDialogFragment(R.layout.dialog_fragment_one_title_one_message_one_btn_one_close) {

    /**
     * 點到其他地方是否可以dismiss,default = true
     */
    override val isNotTouchModal: Boolean get() {
        // Bundle.getBoolean gives false for a missing key, and the elvis gives false when there
        // are no arguments at all; the three flags below follow the same pattern.
        return arguments?.getBoolean("OUT_SIDE_CLICK_ABLE") ?: false
    }

    /**
     * 可否以點到外層關閉對話框,default = true
     */
    override val isCanceledOnTouchOutside: Boolean get() {
        return arguments?.getBoolean("CAN_CLOSE_CLICK_OUTSIDE") ?: false
    }

    /**
     * 是否開啟螢幕常亮,default = true
     */
    override val isKeepScreenOn: Boolean get() {
        return arguments?.getBoolean("KEEP_SCREEN_ON") ?: false
    }

    /**
     * 返回鍵是否可取消對話框,default = false
     */
    override val isSoftInputAdjustEnabled: Boolean get() {
        return arguments?.getBoolean("BACK_PRESSED_CANCEL") ?: false
    }

    /**
     * The default is a no-op, so on an instance not built by newInstance, a tap on the button
     * leaves the dialog open.
     */
    var onClickListener: ((BaseDialogFragment) -> Unit) = {}

    /**
     * Each getter falls back to an empty string when the arguments or the key are missing.
     */
    fun getBtnString(): String {
        return arguments?.getString("BTN_STRING") ?: ""
    }
    fun getMessage(): String {
        return arguments?.getString("MESSAGE") ?: ""
    }
    fun getTitle(): String {
        return arguments?.getString("TITLE_STRING") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentOneTitleOneMessageOneBtnOneCloseBinding.bind(view)

        binding.tvMessage.text = getMessage()
        binding.tvTitle.text = getTitle()
        binding.tvBtn.text = getBtnString()

        // The button passes this dialog to the callback; when newInstance built it, that callback
        // already dismisses.
        binding.tvBtn.setDelayClickListener {
            onClickListener.invoke(this)
        }
        // The close icon dismisses directly and never calls the click callback.
        binding.ivClose.setDelayClickListener {
            dismiss()
        }
    }

    override val gravity: Int get() {
        return Gravity.CENTER
    }

    companion object {
        fun newInstance(
            title: String = "",
            message: String = "",
            btnString: String = "",
            backPressedCancel: Boolean = false,
            outSideClickAble: Boolean = true,
            canCloseClickOutside: Boolean = true,
            keepScreenOn: Boolean = true,
            onClickListener: (BaseDialogFragment) -> Unit = {}
        ): DialogOneTitleOneMessageOneBtnOneCloseFragment {
            // Only texts and flags go into the Bundle; the click lambda is held in a field.
            val args = Bundle()
            args.putBoolean("KEEP_SCREEN_ON", keepScreenOn)
            args.putBoolean("OUT_SIDE_CLICK_ABLE", outSideClickAble)
            args.putBoolean("CAN_CLOSE_CLICK_OUTSIDE", canCloseClickOutside)
            args.putBoolean("BACK_PRESSED_CANCEL", backPressedCancel)
            args.putString("TITLE_STRING", title)
            args.putString("MESSAGE", message)
            args.putString("BTN_STRING", btnString)
            val fragment = DialogOneTitleOneMessageOneBtnOneCloseFragment()
            fragment.arguments = args
            // The caller's callback runs first and dismiss follows, so even the default no-op
            // closes the dialog.
            fragment.onClickListener = {
                onClickListener.invoke(it)
                it.dismiss()
            }
            return fragment
        }
    }
}
