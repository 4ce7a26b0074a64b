/*
 * Shows a centered dialog with a title, one text field, and cancel and confirm buttons.
 * newInstance puts the texts and window flags into the arguments Bundle, and the overridden
 * properties and the getters read them back from there. It sets the callbacks and the input filter
 * as plain fields. onViewCreated binds the layout, fills the title and field from the arguments,
 * and sends button taps to the callbacks. Those callbacks decide when the dialog closes.
 */
package com.dortemex.squirrelsleep.base.common

import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.databinding.DialogFragmentOneTitleOneEditOneCancelOneConfirmBinding
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener

/**
 * 單標題，單輸入框，二按鈕
 */
class DialogOneTitleOneEditCancelAndConfirmFragment :
    BaseDialogFragment(R.layout.dialog_fragment_one_title_one_edit_one_cancel_one_confirm) {

    /**
     * 取消按鈕
     */
    var onCancelClick: ((BaseDialogFragment) -> Unit)? = null

    /**
     * 確認按鈕
     */
    var onConfirmClick: ((BaseDialogFragment, String) -> Unit)? = null

    /**
     * 輸入過濾功能
     */
    var inputFilter: InputFilter? = null

    /**
     * 點到其他地方是否可以dismiss,default = false
     */
    override val isNotTouchModal: Boolean get() {
        // A missing key reads as false, and a fragment with no arguments also gets false through
        // the elvis fallback; the three flags below follow the same pattern.
        return arguments?.getBoolean("OUT_SIDE_CLICK_ABLE") ?: false
    }

    /**
     * 可否以點到外層關閉對話框,default = true
     */
    override val isCanceledOnTouchOutside: Boolean get() {
        return arguments?.getBoolean("CAN_CLOSE_CLICK_OUTSIDE") ?: false
    }

    /**
     * 是否開啟螢幕常亮,default = false
     */
    override val isKeepScreenOn: Boolean get() {
        return arguments?.getBoolean("KEEP_SCREEN_ON") ?: false
    }

    /**
     * 返回鍵是否可取消對話框,default = true
     */
    override val isSoftInputAdjustEnabled: Boolean get() {
        return arguments?.getBoolean("BACK_PRESSED_CANCEL") ?: false
    }

    /**
     * If the arguments or the key are missing, this gives an empty string, so the views never
     * receive null text; the two getters below work the same way.
     */
    fun getTitle(): String {
        return arguments?.getString("TITLE_STRING") ?: ""
    }

    fun getMessageHint(): String {
        return arguments?.getString("MESSAGE_HINT") ?: ""
    }

    fun getMessage(): String {
        return arguments?.getString("MESSAGE") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentOneTitleOneEditOneCancelOneConfirmBinding.bind(view)

        binding.tvTitle.text = getTitle()
        binding.etInput.hint = getMessageHint()
        binding.etInput.setText(getMessage())
        // With no cancel callback the tap just closes the dialog; with one, closing is left to the
        // callback, and the wrapper from newInstance always dismisses.
        binding.btnCancel.setDelayClickListener {
            onCancelClick?.invoke(this)
            if (onCancelClick == null) dismiss()
        }

        binding.btnConfirm.setDelayClickListener {
            // The field text is trimmed before it is handed over, so "  abc " arrives as "abc"; as
            // with cancel, the dialog closes here only when no callback is set.
            onConfirmClick?.invoke(this, binding.etInput.text.toString().trim())
            if (onConfirmClick == null) dismiss()
        }

        // The custom filter goes at index 0, ahead of any filters the layout already set on the
        // field.
        inputFilter?.let {
            binding.etInput.filters = arrayOf(it) + binding.etInput.filters
        }
    }

    override val gravity: Int get() {
        return Gravity.CENTER
    }

    companion object {
        fun newInstance(
            title: String = "",
            messageHint: String = "",
            message: String = "",
            onCancelClick: ((BaseDialogFragment) -> Unit)? = null,
            onConfirmClick: ((BaseDialogFragment, String) -> Boolean)? = null,
            backPressedCancel: Boolean = true,
            outSideClickAble: Boolean = false,
            canCloseClickOutside: Boolean = true,
            keepScreenOn: Boolean = false,
            inputFilter: InputFilter? = null,
        ): DialogOneTitleOneEditCancelAndConfirmFragment {
            // Only texts and flags go into the Bundle; the callbacks and the filter are kept in
            // fields alone.
            val args = Bundle()
            args.putBoolean("KEEP_SCREEN_ON", keepScreenOn)
            args.putBoolean("OUT_SIDE_CLICK_ABLE", outSideClickAble)
            args.putBoolean("CAN_CLOSE_CLICK_OUTSIDE", canCloseClickOutside)
            args.putBoolean("BACK_PRESSED_CANCEL", backPressedCancel)
            args.putString("TITLE_STRING", title)
            args.putString("MESSAGE_HINT", messageHint)
            args.putString("MESSAGE", message)
            val fragment = DialogOneTitleOneEditCancelAndConfirmFragment()
            // The cancel wrapper always dismisses after the caller's callback, even when none was
            // given; the confirm wrapper dismisses at once for a null callback, otherwise only
            // when it returns true, so returning false keeps the dialog open with the typed text.
            fragment.onCancelClick = {
                onCancelClick?.invoke(it)
                it.dismiss()
            }
            // 確認回呼回傳 true 時關閉對話框
            fragment.onConfirmClick = { dialog, message ->
                if (onConfirmClick == null) dialog.dismiss()
                if (onConfirmClick?.invoke(dialog, message) == true) dialog.dismiss()
            }
            fragment.inputFilter = inputFilter
            fragment.arguments = args
            return fragment
        }
    }
}
