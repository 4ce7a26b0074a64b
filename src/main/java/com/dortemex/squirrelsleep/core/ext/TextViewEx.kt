/*
 * Provides TextView extensions for countdown labels, clickable text spans, line-count-based
 * gravity and a coloured prefix marker. The two countdown helpers capture the current text once,
 * show it with a seconds suffix that updates each second, and then restore the captured text. View
 * writes in both are switched to the main dispatcher. The click helpers attach ClickableSpans
 * whose onClick runs the supplied lambda, and set LinkMovementMethod so that taps reach those
 * spans. The functions share no state.
 */
package com.dortemex.squirrelsleep.core.ext

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TextViewEx {
    fun TextView.delayAction(
        time: Int,
        scope: CoroutineScope,
        spannableBuilder: (String, Int) -> CharSequence = { text, loop ->
            SpannableStringBuilder()
                .append(text)
                .append("(${time - loop}s)")
        },
        clickable: Boolean = true,
        action: () -> Unit = {}
    ) {
        val oldText = this.text.toString()
        // The lazy acts as a run-once flag: reading value marks it initialized, so whichever comes
        // first, the click or the end of the countdown, runs the action, and the other path skips
        // it.
        val lazyAction = lazy { action }

        val countDownJob = scope.launch {
            flow {
                // loop counts up while the label counts down. With time = 3, the default builder
                // shows text(3s), then text(2s), then text(1s), one second apart. The isActive
                // check stops emitting once the job is cancelled.
                for (loop in 0 until time) {
                    if (!isActive) {
                        break
                    }
                    emit(spannableBuilder(oldText, loop))
                    delay(1000)
                }
                // Restores the plain captured text before the end-of-countdown action runs.
                emit(oldText)
                // Run the action when the countdown ends, unless a click already ran it
                withContext(Dispatchers.Main) {
                    if (!lazyAction.isInitialized()) {
                        lazyAction.value.invoke()
                    }
                }
            }.flowOn(Dispatchers.Default).collect { charSequence ->
                withContext(Dispatchers.Main) {
                    // The label text is built on Default, and only this assignment moves to Main.
                    this@delayAction.text = charSequence
                }
            }
        }
        if (clickable) {
            setDelayClickListener {
                // Cancelling first stops any later countdown emission from overwriting the
                // restored text.
                countDownJob.cancel()
                this@delayAction.text = oldText
                lazyAction.value.invoke()
            }
        }
    }

    /**
     * Suspends for about time seconds, so it must be called from a coroutine. The view stays
     * disabled throughout. With time = 2 it shows "old 2s", then "old 1s", with only the suffix
     * coloured, and then re-enables with the original text.
     */
    suspend fun TextView.delayEnable(
        time: Int,
        @ColorInt color: Int = Color.parseColor("#4A70F5")
    ) {
        val oldText = this.text.toString()

        withContext(Dispatchers.Main) {
            isEnabled = false
        }

        for (loop in 0 until time) {
            withContext(Dispatchers.Main) {
                text = SpannableStringBuilder()
                    .append(oldText)
                    .append(
                        " ${time - loop}s",
                        ForegroundColorSpan(color),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
            }

            delay(1000L)
        }

        withContext(Dispatchers.Main) {
            isEnabled = true
            text = oldText
        }
    }

    fun TextView.setClickText(
        content: String,
        operation: () -> Unit,
        @ColorInt color: Int = Color.WHITE,
        underline: Boolean = true,
    ) {
        val spannable = SpannableString(content)
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                operation()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = underline
            }
        }

        // The transparent highlight hides the tap highlight on the span. LinkMovementMethod is
        // what delivers taps to ClickableSpan.onClick.
        highlightColor = Color.TRANSPARENT
        // The span covers the whole content, so the entire text acts as one link.
        spannable.setSpan(clickSpan, 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = spannable
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun TextView.setClickTextList(
        list: List<Pair<String, (() -> Unit)?>>,
        @ColorInt color: Int = Color.WHITE,
        underline: Boolean = true,
        breakLine: Boolean = false,
    ) {
        val ssb = SpannableStringBuilder()

        list.forEach { pair ->
            if (pair.second != null) {
                ssb.append(
                    pair.first,
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            pair.second?.invoke()
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = color
                            ds.isUnderlineText = underline
                        }
                    },
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                ssb.append(
                    pair.first
                )
            }
        }

        text = ssb
        highlightColor = Color.TRANSPARENT
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun TextView.setDialogMessageGravity() {
        // The listener is never removed, so gravity is re-evaluated before every draw. Returning
        // true lets each draw proceed. Multi-line text aligns to the start, and single-line text
        // is centred.
        viewTreeObserver.addOnPreDrawListener {
            gravity = if (lineCount > 1) {
                Gravity.START
            } else {
                Gravity.CENTER
            }

            true
        }
    }

    fun TextView.setPrefixMarker(@ColorInt color: Int, text: String?) {
        val colorSpan = ForegroundColorSpan(color)
        // The asterisk sits at index 0, so the span from 0 to 1 colours only that character. A
        // null text gives "*null" through string templating.
        val spannable = SpannableString("*${text}")

        spannable.setSpan(
            colorSpan,
            0,
            1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        this.text = spannable
    }
}
