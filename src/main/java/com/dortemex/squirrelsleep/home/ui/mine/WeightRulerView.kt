package com.dortemex.squirrelsleep.home.ui.mine

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dortemex.squirrelsleep.base.view.picker.SimplePickerView

/**
 * Weight picker of DialogWeightSelectFragment: whole kilograms from 30 to 150, 60 at first. Each
 * change hands the new weight, as text, to the listener.
 */
class WeightRulerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val values = (30..150).toList()
    private val picker = SimplePickerView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    private var listener: ((String) -> Unit)? = null

    init {
        setCurrentValue(60)
    }

    fun setCurrentValue(weight: Int) {
        picker.setData(values.map { "$it" }, values.indexOf(weight.coerceIn(values.first(), values.last()))) {
            listener?.invoke("${values[it]}")
        }
    }

    fun setOnValueChangedListener(listener: (String) -> Unit) {
        this.listener = listener
    }
}
