/*
 * Base TextWatcher that reduces the three callbacks to one, onTextEdited, called after each
 * change; the updating flag lets subclasses rewrite the Editable without recursion.
 */
package com.dortemex.squirrelsleep.core.util.textview

import android.text.Editable
import android.text.TextWatcher

abstract class ModifyTextWatcher : TextWatcher {

    // Set while onTextEdited runs, so edits made there do not re-enter it
    protected var updating = false

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (!updating) {
            updating = true
            onTextEdited(s)
            updating = false
        }
    }

    /**
     * Changes made to s here fire afterTextChanged again, which returns at once because updating
     * is still true.
     */
    abstract fun onTextEdited(s: Editable)
}
