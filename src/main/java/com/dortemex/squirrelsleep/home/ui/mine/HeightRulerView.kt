package com.dortemex.squirrelsleep.home.ui.mine

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dortemex.squirrelsleep.base.view.picker.SimplePickerView

/**
 * Height picker of DialogHeightSelectFragment: whole centimetres from 100 to 220, 170 at first.
 * Each change hands the new height, as text, to the listener.
 */
class HeightRulerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val values = (100..220).toList()
    private val picker = SimplePickerView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    private var listener: ((String) -> Unit)? = null

    init {
        setHeight(170)
    }

    fun setHeight(height: Int) {
        picker.setData(values.map { "$it" }, values.indexOf(height.coerceIn(values.first(), values.last()))) {
            listener?.invoke("${values[it]}")
        }
    }

    fun setOnHeightChangeListener(listener: (String) -> Unit) {
        this.listener = listener
    }
}
