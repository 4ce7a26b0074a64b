/*
 * Shows a centered dialog with one message and two buttons, storing its text and window flags in
 * the fragment arguments and reading them back through getters. newInstance wraps each caller
 * callback together with its own dismiss choice, so a button can run code and then either close
 * the dialog or leave it open. onViewCreated binds the layout, fills in the texts and sends each
 * button's click to its handler.
 */
package com.dortemex.squirrelsleep.base.common

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.dismissDialog
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.databinding.DialogFragmentOneMessageTwoButtonBinding
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener

open class DialogOneMessageTwoButtonFragment : BaseDialogFragment(R.layout.dialog_fragment_one_message_two_button) {

    companion object {
        fun newInstance(
            message: String = "",
            leftMessage: String = "",
            rightMessage: String = "",
            onCancelClick: ((BaseDialogFragment) -> Unit)? = null,
            onConfirmClick: ((BaseDialogFragment) -> Unit)? = null,
            backPressedCancel: Boolean = true,
            outSideClickAble: Boolean = false,
            canCloseClickOutside: Boolean = true,
            keepScreenOn: Boolean = false,
            isCancelDismiss: Boolean = true,
            isConfirmDismiss: Boolean = true
        ): DialogOneMessageTwoButtonFragment {
            val args = Bundle().apply {
                putBoolean(KEEP_SCREEN_ON, keepScreenOn)
                putBoolean(OUT_SIDE_CLICK_ABLE, outSideClickAble)
                putBoolean(CAN_CLOSE_CLICK_OUTSIDE, canCloseClickOutside)
                putBoolean(BACK_PRESSED_CANCEL, backPressedCancel)
                putString(MESSAGE, message)
                putString(LEFT_MESSAGE, leftMessage)
                putString(RIGHT_MESSAGE, rightMessage)
            }
            return DialogOneMessageTwoButtonFragment().apply {
                // For example, isCancelDismiss = false with a callback runs the callback and
                // leaves the dialog showing, so the callback must close it itself; isCancelDismiss
                // = true with no callback just dismisses.
                this.onCancelClick = {
                    onCancelClick?.invoke(it)
                    if (isCancelDismiss) it.dismissDialog()
                }
                // Confirm follows the same rule independently: isConfirmDismiss = false keeps the
                // dialog up after confirm, while cancel may still close it.
                this.onConfirmClick = {
                    onConfirmClick?.invoke(it)
                    if (isConfirmDismiss) it.dismissDialog()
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
        private const val RIGHT_MESSAGE = "RIGHT_MESSAGE"
    }

    val message: String get() = arguments?.getString(MESSAGE).orEmpty()
    val leftMessage: String get() = arguments?.getString(LEFT_MESSAGE).orEmpty()
    val rightMessage: String get() = arguments?.getString(RIGHT_MESSAGE).orEmpty()

    /**
     * Handlers are plain fields, not arguments, so they are lost when the system recreates the
     * fragment, and the buttons then fall back to dismissing.
     */
    var onCancelClick: ((BaseDialogFragment) -> Unit)? = null
    var onConfirmClick: ((BaseDialogFragment) -> Unit)? = null

    override val isSoftInputAdjustEnabled: Boolean get() = arguments?.getBoolean(BACK_PRESSED_CANCEL) ?: false
    /**
     * Bundle.getBoolean returns false for an absent key, and null arguments also give false.
     */
    override val isCanceledOnTouchOutside: Boolean get() = arguments?.getBoolean(CAN_CLOSE_CLICK_OUTSIDE) ?: false
    override val isKeepScreenOn: Boolean get() = arguments?.getBoolean(KEEP_SCREEN_ON) ?: false
    override val isNotTouchModal: Boolean get() = arguments?.getBoolean(OUT_SIDE_CLICK_ABLE) ?: false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogFragmentOneMessageTwoButtonBinding.bind(view).apply {
            tvMessage.text = message
            btnCancel.text = leftMessage
            btnConfirm.text = rightMessage
            // Without a handler each button simply closes the dialog
            btnCancel.setDelayClickListener {
                onCancelClick?.invoke(this@DialogOneMessageTwoButtonFragment)
                // The null check runs after the call, so a handler that clears onCancelClick while
                // running also triggers this dismiss.
                if (onCancelClick == null) dismissDialog()
            }
            btnConfirm.setDelayClickListener {
                onConfirmClick?.invoke(this@DialogOneMessageTwoButtonFragment)
                // Same ordering as the cancel button: a handler that sets onConfirmClick to null
                // during the click also causes a dismiss.
                if (onConfirmClick == null) dismissDialog()
            }
        }
    }

    override val gravity: Int get() = Gravity.CENTER
}
