/*
 * Builds clickable text from segments. Each segment is appended in turn and, if it has an action,
 * covered by a ClickableSpan that recolours it and drops the underline. When bold is set, a bold
 * StyleSpan covers the same range.
 */
package com.dortemex.squirrelsleep.core.ext

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.annotation.ColorInt

/**
 * Joins the segments in order. A segment with an action becomes a link in color, never
 * underlined, and bold too when bold is set; a segment with a null action stays plain text. The
 * links only take taps in a TextView whose movementMethod is LinkMovementMethod.
 */
fun List<Pair<String, (() -> Unit)?>>.buildClickable(
    @ColorInt color: Int,
    bold: Boolean = false
): SpannableStringBuilder {
    val builder = SpannableStringBuilder()
    forEach { (text, action) ->
        val start = builder.length
        // start was read before this append, so the spans cover exactly this segment. For example,
        // "Read " then "terms" puts the link over 5 to 10.
        builder.append(text)
        // An empty segment gets no spans: a zero-length exclusive span is rejected by setSpan.
        if (action == null || text.isEmpty()) return@forEach
        val end = builder.length
        // Exclusive-exclusive bounds keep text inserted later at either edge out of the link.
        builder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) = action()

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = false
                }
            },
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (bold) {
            builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return builder
}
