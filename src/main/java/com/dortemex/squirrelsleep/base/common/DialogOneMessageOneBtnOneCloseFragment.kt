/*
 * A centered dialog with a message, one action button and a close icon. The texts and four window
 * flags travel in the arguments bundle and are read back through getters each time they are used.
 * The button's action is a plain property set by newInstance, not part of the bundle.
 */
package com.dortemex.squirrelsleep.base.common

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.databinding.DialogFragmentOneMessageOneBtnOneCloseBinding
import com.dortemex.squirrelsleep.core.ext.setDelayClick

class DialogOneMessageOneBtnOneCloseFragment : BaseDialogFragment(R.layout.dialog_fragment_one_message_one_btn_one_close) {

    /**
     * Each flag getter returns false when there are no arguments, even where newInstance's default
     * for that flag is true.
     */
    override val isSoftInputAdjustEnabled: Boolean get() = arguments?.getBoolean(BACK_PRESSED_CANCEL_ARG) ?: false

    override val isCanceledOnTouchOutside: Boolean get() = arguments?.getBoolean(CAN_CLOSE_OUTSIDE_ARG) ?: false

    override val isKeepScreenOn: Boolean get() = arguments?.getBoolean(KEEP_SCREEN_ON_ARG) ?: false

    override val isNotTouchModal: Boolean get() = arguments?.getBoolean(OUT_SIDE_CLICK_ABLE_ARG) ?: false


    /**
     * Because this listener is not kept in the arguments, a fragment recreated by the system holds
     * the empty default, and the button then does nothing.
     */
    var onClickListener: (baseDialogFragment: BaseDialogFragment) -> Unit = {}

    override val gravity: Int get() = Gravity.CENTER

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(DialogFragmentOneMessageOneBtnOneCloseBinding.bind(view)) {
            tvMessage.text = message
            tvBtn.text = btnString
            // The button passes this dialog to the listener, so the listener can dismiss it or act
            // on it.
            tvBtn.setDelayClick {
                onClickListener(this@DialogOneMessageOneBtnOneCloseFragment)
            }
            ivClose.setDelayClick {
                dismiss()
            }
        }
    }

    /**
     * Missing texts show as empty strings.
     */
    val btnString get() = arguments?.getString(BTN_STRING_ARG) ?: ""

    val message get() = arguments?.getString(MESSAGE_ARG) ?: ""

    companion object {
        private const val MESSAGE_ARG = "MESSAGE"
        private const val BTN_STRING_ARG = "BTN_STRING"
        private const val CAN_CLOSE_OUTSIDE_ARG = "CAN_CLOSE_CLICK_OUTSIDE"
        private const val KEEP_SCREEN_ON_ARG = "KEEP_SCREEN_ON"
        private const val OUT_SIDE_CLICK_ABLE_ARG = "OUT_SIDE_CLICK_ABLE"
        private const val BACK_PRESSED_CANCEL_ARG = "BACK_PRESSED_CANCEL"

        /**
         * Only this factory fills the arguments the getters read. An instance built any other way
         * falls back to the empty and false defaults.
         */
        fun newInstance(
            message: String = "",
            btnString: String = "",
            backPressedСancel: Boolean = true,
            outSideClickable: Boolean = false,
            canCloseClickOutside: Boolean = true,
            keepScreenOn: Boolean = false,
            onClickListener: (baseDialogFragment: BaseDialogFragment) -> Unit = {},
        ) = DialogOneMessageOneBtnOneCloseFragment().apply {
            arguments = Bundle().apply {
                putBoolean(KEEP_SCREEN_ON_ARG, keepScreenOn)
                putBoolean(OUT_SIDE_CLICK_ABLE_ARG, outSideClickable)
                putBoolean(CAN_CLOSE_OUTSIDE_ARG, canCloseClickOutside)
                putBoolean(BACK_PRESSED_CANCEL_ARG, backPressedСancel)
                putString(MESSAGE_ARG, message)
                putString(BTN_STRING_ARG, btnString)
            }
            // The button runs the caller's listener and then closes the dialog
            this.onClickListener = {
                onClickListener(it)
                it.dismiss()
            }
        }
    }
}
