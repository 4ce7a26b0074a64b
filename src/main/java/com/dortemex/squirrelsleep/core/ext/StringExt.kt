package com.dortemex.squirrelsleep.core.ext

object StringExt {
    /**
     * Masks a portion of a string with a specified character.
     *
     * @param start The starting index of the portion to mask.
     * @param end The ending index of the portion to mask.
     * @param c The character to use for masking (default is '*').
     * @return The modified string with the specified portion masked.
     */
    fun mask(text: String, start: Int, end: Int, c: Char = '*'): String {
        var result = text
        if (text.isNotEmpty()) {
            // If end is past the length or the range is reversed, the text comes back unchanged.
            if (text.length < end || start > end) return result
            // end is exclusive: for 1..length, stEnd is end - 1. Example: mask("13812345678", 3,
            // 7) gives "138****5678". An end of 0 wraps to the last index.
            val stEnd = (end + text.count() - 1) % text.length
            // A range covering fewer than two characters is left unmasked.
            if (stEnd <= start) return result
            if (start >= 0 && start < text.length
                && stEnd >= 0 && stEnd < text.length
            ) {
                val pwd = c.toString().repeat(stEnd - start + 1)
                result = result.replaceRange(start..stEnd, pwd)
            }
        }
        return result
    }
}
