/*
 * Shows a bottom-anchored dialog with a title, a message, an optional close icon and an optional
 * confirm button. newInstance writes the texts and visibility flags into the arguments bundle. It
 * keeps the button callback in onBtnClick, a plain field outside the bundle. onViewCreated then
 * reads the bundle back to fill the bound views and wire up the clicks.
 */
package com.dortemex.squirrelsleep.base.common

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.databinding.DialogFragmentContentOneBtnTopCloseBinding
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener

class CommonOneTitleOneMessageOneBtnOneCloseDF : BaseDialogFragment(R.layout.dialog_fragment_content_one_btn_top_close) {

    /**
     * Set by newInstance to run the caller's action and then dismiss. When it is null at view
     * creation, the button only dismisses.
     */
    var onBtnClick: (() -> Unit)? = null

    override val gravity: Int get() = Gravity.BOTTOM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogFragmentContentOneBtnTopCloseBinding.bind(view).apply {
            arguments?.let { bundle ->
                bundle.getString("TITLE_STRING")?.let { tvTitle.setText(it) }
                bundle.getString("MESSAGE")?.let { tvMessage.setText(it) }

                ivDialogClose.visibility = if (bundle.getBoolean("IS_CLOSE_VISIBLE")) View.VISIBLE else View.GONE
                btnConfirm.visibility = if (bundle.getBoolean("IS_BTN_VISIBLE")) View.VISIBLE else View.GONE

                ivDialogClose.setDelayClickListener {
                    this@CommonOneTitleOneMessageOneBtnOneCloseDF.dismiss()
                }

                bundle.getString("BTN_STRING")?.let { btnConfirm.setText(it) }
                // The branch is picked once, when the view is built. Assigning onBtnClick later,
                // after it was null, does not make the button call it.
                if (onBtnClick == null) {
                    btnConfirm.setDelayClickListener {
                        this@CommonOneTitleOneMessageOneBtnOneCloseDF.dismiss()
                    }
                } else {
                    btnConfirm.setDelayClickListener {
                        onBtnClick?.invoke()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(
            title: String,
            message: String,
            btnName: Pair<String, () -> Unit>? = null,
            isCloseVisible: Boolean = true
        ): CommonOneTitleOneMessageOneBtnOneCloseDF {
            val bundle = Bundle().apply {
                putString("TITLE_STRING", title)
                putString("MESSAGE", message)
                putBoolean("IS_CLOSE_VISIBLE", isCloseVisible)
                // The button is shown only when btnName is given. With btnName null, BTN_STRING is
                // stored as null, so the button keeps the text from the layout.
                putBoolean("IS_BTN_VISIBLE", btnName != null)
                putString("BTN_STRING", btnName?.first)
            }

            return CommonOneTitleOneMessageOneBtnOneCloseDF().apply {
                btnName?.let {
                    onBtnClick = {
                        it.second.invoke()
                        dismiss()
                    }
                }
                arguments = bundle
            }
        }

    }

}
