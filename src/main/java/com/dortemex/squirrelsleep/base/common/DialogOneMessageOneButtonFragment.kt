/*
 * Shows a centered dialog with one message and a single button, configured by a factory that
 * writes its text and window flags into the fragment arguments. The text and flag properties read
 * those arguments back each time, so the base class and onViewCreated see the same values after
 * the fragment is recreated. The click handler is a plain property instead, so a fragment rebuilt
 * by the system comes back without it.
 */
package com.dortemex.squirrelsleep.base.common

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.dismissDialog
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.databinding.DialogFragmentOneMessageOneButtonBinding
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener

class DialogOneMessageOneButtonFragment : BaseDialogFragment(R.layout.dialog_fragment_one_message_one_button) {

    companion object {
        fun newInstance(
            message: String = "",
            leftMessage: String = "",
            onCancelClick: ((BaseDialogFragment) -> Unit)? = null,
            backPressedCancel: Boolean = true,
            outSideClickAble: Boolean = false,
            canCloseClickOutside: Boolean = true,
            keepScreenOn: Boolean = false
        ): DialogOneMessageOneButtonFragment {
            // Flags and strings go into the arguments bundle because Android restores a fragment's
            // arguments on recreation, while ordinary fields are lost.
            val args = Bundle().apply {
                putBoolean(KEEP_SCREEN_ON, keepScreenOn)
                putBoolean(OUT_SIDE_CLICK_ABLE, outSideClickAble)
                putBoolean(CAN_CLOSE_CLICK_OUTSIDE, canCloseClickOutside)
                putBoolean(BACK_PRESSED_CANCEL, backPressedCancel)
                putString(MESSAGE, message)
                putString(LEFT_MESSAGE, leftMessage)
            }
            return DialogOneMessageOneButtonFragment().apply {
                // The caller's callback is wrapped so the dialog is dismissed after it runs; with
                // onCancelClick = null the button still closes the dialog.
                this.onCancelClick = {
                    onCancelClick?.invoke(it)
                    it.dismissDialog()
                }
                arguments = args
            }
        }

        private const val KEEP_SCREEN_ON = "KEEP_SCREEN_ON"
        private const val OUT_SIDE_CLICK_ABLE = "OUT_SIDE_CLICK_ABLE"
        private const val CAN_CLOSE_CLICK_OUTSIDE = "CAN_CLOSE_CLICK_OUTSIDE"
        private const val BACK_PRESSED_CANCEL = "BACK_PRESSED_CANCEL"
        private const val MESSAGE = "MESSAGE"
        private const val LEFT_MESSAGE = "LEFT_MESSAGE"
    }

    var onCancelClick: ((BaseDialogFragment) -> Unit)? = null
    /**
     * Null arguments or a missing key yield an empty string rather than null.
     */
    val leftMessage: String get() = arguments?.getString(LEFT_MESSAGE).orEmpty()
    val message: String get() = arguments?.getString(MESSAGE).orEmpty()

    override val isSoftInputAdjustEnabled: Boolean get() = arguments?.getBoolean(BACK_PRESSED_CANCEL) ?: false
    /**
     * Bundle.getBoolean returns false for an absent key, and null arguments also fall back to
     * false.
     */
    override val isCanceledOnTouchOutside: Boolean get() = arguments?.getBoolean(CAN_CLOSE_CLICK_OUTSIDE) ?: false
    override val isKeepScreenOn: Boolean get() = arguments?.getBoolean(KEEP_SCREEN_ON) ?: false
    override val isNotTouchModal: Boolean get() = arguments?.getBoolean(OUT_SIDE_CLICK_ABLE) ?: false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogFragmentOneMessageOneButtonBinding.bind(view).apply {
            tvMessage.text = message
            btnCancel.text = leftMessage
            btnCancel.setDelayClickListener {
                // The handler is looked up at click time, so one assigned after the view is built
                // is still used.
                onCancelClick?.invoke(this@DialogOneMessageOneButtonFragment)
                // Without a handler the button simply closes the dialog
                if (onCancelClick == null) dismissDialog()
            }
        }
    }

    override val gravity: Int get() = Gravity.CENTER
}
