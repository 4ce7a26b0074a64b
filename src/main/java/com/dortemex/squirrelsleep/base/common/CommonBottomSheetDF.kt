/*
 * Bottom-anchored dialog fragment that shows a title, a list of CommonSheetItem rows and a confirm
 * button. newInstance stores display and behavior flags in the arguments bundle and wires the
 * listeners. This must happen before the view exists, because onViewCreated reads the title, the
 * button text and sheetItems once to fill the views. The overridden dialog properties read their
 * flags back from the same bundle and fall back to false when the bundle or a key is missing.
 */
package com.dortemex.squirrelsleep.base.common

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.adapter.CommonSheetAdapter
import com.dortemex.squirrelsleep.base.adapter.CommonSheetItem
import com.dortemex.squirrelsleep.base.databinding.DialogFragmentCommonBottomSheetBinding
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener

class CommonBottomSheetDF : BaseDialogFragment(R.layout.T) {

    /**
     * Defaults to a no-op. newInstance replaces it so that the confirm button runs the caller's
     * callback.
     */
    var confirmListener: () -> Unit = {}


    /**
     * Held on the instance rather than in the arguments; onViewCreated hands this list to the
     * sheet adapter.
     */
    val sheetItems: MutableList<CommonSheetItem> = ArrayList()


    val title: String
        get() {
            // Falls back to an empty string when there are no arguments or no TITLE_STRING key.
            val bundle = arguments
            return bundle?.getString("TITLE_STRING") ?: ""
        }

    val btnString: String
        get() {
            val bundle = arguments
            return bundle?.getString("BTN_STRING") ?: ""
        }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogFragmentCommonBottomSheetBinding.bind(view).apply {
            tvTitle.text = title
            btnConfirm.text = btnString

            btnConfirm.setDelayClickListener {
                confirmListener.invoke()

            }

            rvSheet.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            rvSheet.adapter = CommonSheetAdapter().apply { setItems(sheetItems) }
        }
    }


    override val isNotTouchModal: Boolean get() {
        val bundle = arguments

        return bundle?.getBoolean("OUT_SIDE_CLICK_ABLE") ?: false
    }

    override val isCanceledOnTouchOutside: Boolean get() {
        val bundle = arguments
        return bundle?.getBoolean("CAN_CLOSE_CLICK_OUTSIDE") ?: false
    }

    override val isKeepScreenOn: Boolean get() {
        return arguments?.getBoolean("KEEP_SCREEN_ON") ?: false
    }

    /**
     * Reads the backPressedCancel value that newInstance stores under BACK_PRESSED_CANCEL.
     */
    override val isSoftInputAdjustEnabled: Boolean get() {
        return arguments?.getBoolean("BACK_PRESSED_CANCEL") ?: false
    }

    override val gravity: Int get() {
        return Gravity.BOTTOM
    }


    companion object {
        /**
         * The two dismiss flags, btnCancelDF and itemClickDismiss, are not put in the bundle but
         * are captured by the listener closures. onClickListener receives this fragment so the
         * caller can act on it. The parameter defaults differ from the bundle fallbacks:
         * closeOnOutsideClick defaults to true here, but isCanceledOnTouchOutside falls back to
         * false when there are no arguments.
         */
        fun newInstance(
            title: String = "",
            btnString: String = "",
            sheetItems: List<CommonSheetItem>,
            backPressedCancel: Boolean = true,
            outsideClickable: Boolean = true,
            closeOnOutsideClick: Boolean = true,
            keepScreenOn: Boolean = false,
            btnCancelDF: Boolean = true,
            itemClickDismiss: Boolean = true,
            onClickListener: (BaseDialogFragment) -> Unit = {}
        ) =
            CommonBottomSheetDF().apply {
                arguments = Bundle().apply {
                    putBoolean("KEEP_SCREEN_ON", keepScreenOn)
                    putBoolean("OUT_SIDE_CLICK_ABLE", outsideClickable)
                    putBoolean("CAN_CLOSE_CLICK_OUTSIDE", closeOnOutsideClick)
                    putBoolean("BACK_PRESSED_CANCEL", backPressedCancel)
                    putString("TITLE_STRING", title)
                    putString("BTN_STRING", btnString)
                }

                confirmListener = {
                    onClickListener.invoke(this)
                    if (btnCancelDF) {
                        // dismissAllowingStateLoss() runs only when btnCancelDF is true, after the caller's listener.
                        this.dismissAllowingStateLoss()
                    }


                }
                this.sheetItems.clear()
                // Each item is rebuilt with the same title and message. A click runs the caller's
                // listener first, then dismissAllowingStateLoss() when itemClickDismiss is true.
                this.sheetItems.addAll(sheetItems.map { item ->
                    CommonSheetItem(title = item.title, message = item.message) {
                        item.onClickListener.invoke()
                        if (itemClickDismiss) {
                            this.dismissAllowingStateLoss()
                        }
                    }
                })

            }

    }

}
