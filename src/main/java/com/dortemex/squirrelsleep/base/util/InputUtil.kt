/*
 * Installs an input filter on an EditText that rejects any typed or pasted chunk containing
 * whitespace.
 */
package com.dortemex.squirrelsleep.base.util

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText

object InputUtil {

    /**
     * 添加禁止输入空格的过滤器
     */
    fun addNoWhitespaceFilter(editText: EditText, enabled: Boolean = true) {
        // With enabled false the EditText is left untouched.
        if (!enabled) return
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            filterWhitespace(source, start, end, dest, dstart, dend)
        }
        // Prepended so this filter runs before the field's existing filters, which are kept.
        editText.filters = arrayOf(filter).plus(editText.filters)
    }

    private fun filterWhitespace(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val input = source.toString()
        // Returning empty drops the whole chunk, not just its spaces, so pasting "a b" inserts
        // nothing; null keeps the chunk as typed.
        return if (input.contains("\\s".toRegex())) "" else null
    }
}
