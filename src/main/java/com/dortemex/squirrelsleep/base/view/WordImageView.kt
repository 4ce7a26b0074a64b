/*
 * An image view that draws its content description as small white, black-shadowed text in its
 * centre, on top of the image. With no description it draws only the image.
 */
package com.dortemex.squirrelsleep.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView

/**
 * Placeholder art's word: an image button that shows its contentDescription on its plain shape.
 * Used where the code shows and hides the image itself (a word laid over it would stay behind).
 */
class WordImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
        setShadowLayer(2f, 0f, 0f, Color.BLACK)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val word = contentDescription?.toString() ?: return
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down just far enough to centre the glyphs on the view's middle.
        canvas.drawText(word, width / 2f, height / 2f - (paint.ascent() + paint.descent()) / 2, paint)
    }
}
