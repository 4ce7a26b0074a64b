package com.dortemex.squirrelsleep.home.ui.startsleep

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.dp.toInt()
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentSleepMonitorMenuBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DialogSleepMonitorMenuFragment : Hilt_DialogSleepMonitorMenuFragment(R.layout.dialog_fragment_sleep_monitor_menu) {

    override val gravity: Int get() {
        return Gravity.TOP or Gravity.END
    }

    override fun getThemeResId(): Int {
        return R.style.DialogSleepMonitorMenuStyle
    }

    /**
     * Matched to menu labels by index. Only newInstance fills it, and it is not stored in the
     * arguments bundle.
     */
    var callbacks = mutableListOf<() -> Unit>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.apply {
            attributes = attributes?.apply {
                // With TOP or END gravity, x is an offset from the right edge and y from the top.
                y = 76.dp
                x = 20.dp
            }
        }

        with(DialogFragmentSleepMonitorMenuBinding.bind(view).container) {
            /** 設置背景  */
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#18204D"))
                cornerRadius = 14.dp.toFloat()
            }
            /** 設置內邊距  */
            setPadding(10.dp, 10.5f.dp.toInt(), 10.dp, 10.5f.dp.toInt())

            val menuArray = arguments?.getStringArray(ARG_MENU_STRING_ARRAY)
            // zip stops at the shorter list, so an item appears only where both a label and a
            // callback exist. A missing array shows no items.
            menuArray?.zip(callbacks)?.forEach {
                addView(createMenuItemView(it.first).apply {
                    setDelayClickListener {
                        it.second()
                        // The action runs before the menu closes.
                        dismiss()
                    }
                }, createButtonLayoutParams())
            }

        }
    }

    fun createButtonLayoutParams(): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
            setMargins(0, 13.5f.dp.toInt(), 0, 13.5f.dp.toInt())
        }
    }

    fun createMenuItemView(name: String): TextView {
        return TextView(context).apply {
            gravity = Gravity.CENTER
            text = name
            // The size is in pixels converted from dp, so the text ignores the user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp.toFloat())
            setTextColor(Color.WHITE)
        }
    }


    companion object {
        const val ARG_MENU_STRING_ARRAY = "MENU_STRING_ARRAY"

        fun newInstance(
            menuArray: List<Pair<String, () -> Unit>> = listOf()
        ) = DialogSleepMonitorMenuFragment().apply {
            arguments = Bundle().apply {
                // An empty list stores no array and leaves callbacks untouched, so the menu shows
                // no items.
                if (menuArray.isNotEmpty()) {
                    putStringArray(ARG_MENU_STRING_ARRAY, menuArray.map { it.first }.toTypedArray())
                    callbacks.clear()
                    callbacks.addAll(menuArray.map { it.second })
                }
            }
        }
    }
}
