/*
 * Extension functions give an EditDrawableText one of three end-drawable behaviours: a clear
 * button, or a password show/hide toggle whose state lives either in a captured local variable or
 * in the view's isSelected flag. Each adapter wires three hooks the same way: a TextWatcher and a
 * focus listener show the end icon only while the field is focused and non-empty, and a drawable
 * click listener acts on DRAWABLE_RIGHT taps. The earlier focus listener is still called, but
 * clickListener is replaced, so only the last adapter applied to a view handles taps.
 */
package com.dortemex.squirrelsleep.base.common

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.dortemex.squirrelsleep.base.R

/**
 * Binds clear text functionality to the EditText.
 */
fun EditDrawableText.clearTextAdapter() {

    val editText: EditDrawableText = this
    // Reuses an end drawable that is already set and otherwise falls back to the bundled resource;
    // this one instance is then shown and hidden.
    val drawableRight = editText.compoundDrawables[2]
        ?: AppCompatResources.getDrawable(editText.context, R.drawable.r2)

    // Starts hidden; the icon appears only once the field has both text and focus.
    setEndDrawable(editText, drawableRight, false)

    // Read before it is replaced, so that onClearFocusChanged can still forward focus changes to
    // the listener that was set earlier.
    val currentFocusListener = editText.onFocusChangeListener

    editText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        onClearFocusChanged(
            currentFocusListener,
            editText,
            drawableRight,
            view,
            hasFocus
        )
    }

    // Overwrites any earlier clickListener; taps on the left drawable reach onClearTextClick but
    // are ignored there.
    editText.clickListener = EditDrawableText.OnDrawableClickListener { position, text ->
        onClearTextClick(
            position,
            text
        )
    }

    editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
        override fun afterTextChanged(p0: Editable?) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            // hasFocus is checked because text can also change while the field is unfocused, and
            // in that case the icon must stay hidden.
            if (s.toString().isNotEmpty() && editText.hasFocus()) {
                setEndDrawable(editText, drawableRight, true)
            } else {
                setEndDrawable(editText, drawableRight, false)
            }
        }
    })
}

private fun onClearFocusChanged(
    currentFocusListener: View.OnFocusChangeListener?,
    editText: EditDrawableText,
    drawableRight: Drawable?,
    view: View?,
    hasFocus: Boolean
) {

    // Forwards the change first, so the earlier listener sees every focus change whatever the icon
    // logic below decides.
    currentFocusListener?.onFocusChange(view, hasFocus)

    if (hasFocus && editText.text.toString().isNotEmpty()) {
        setEndDrawable(editText, drawableRight, true)
    } else {
        setEndDrawable(editText, drawableRight, false)
    }
}

private fun onClearTextClick(
    position: Int,
    editText: EditDrawableText
) {
    if (position == EditDrawableText.DRAWABLE_RIGHT) {
        // Clearing the text fires the TextWatcher with an empty string, which hides the clear icon
        // again.
        editText.setText("")
    }
}

/**
 * Passes the current left, top and bottom drawables back unchanged and replaces only the end slot;
 * the drawable is sized from its intrinsic width and height.
 */
private fun setEndDrawable(editText: EditDrawableText, drawable: Drawable?, visible: Boolean) {
    editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
        editText.compoundDrawables[0],
        editText.compoundDrawables[1],
        if (visible) drawable else null,
        editText.compoundDrawables[3]
    )
}

/**
 * Binds password visibility toggle functionality to the EditText.
 */
fun EditDrawableText.passwordTextAdapter() {
    val editText: EditDrawableText = this
    val showPasswordDrawable = AppCompatResources.getDrawable(editText.context, R.drawable.w2)
    val hidePasswordDrawable = AppCompatResources.getDrawable(editText.context, R.drawable.v2)

    // Toggle state shared by the text-watcher, focus and click closures; Kotlin captures it by
    // reference, so a write in the click handler is seen by the other two.
    var isPasswordVisible = false
    // null hides the toggle until the field is focused and non-empty.
    updatePasswordDrawable(editText, showPasswordDrawable, hidePasswordDrawable, null)

    // The field starts masked, which matches isPasswordVisible = false.
    editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

    editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
        override fun afterTextChanged(p0: Editable?) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            if (s.toString().isNotEmpty() && editText.hasFocus()) {

                updatePasswordDrawable(
                    editText,
                    showPasswordDrawable,
                    hidePasswordDrawable,
                    isPasswordVisible
                )

            } else {
                updatePasswordDrawable(editText, showPasswordDrawable, hidePasswordDrawable, null)
            }
        }
    })

    val currentFocusListener = editText.onFocusChangeListener

    editText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        onPasswordFocusChanged(
            currentFocusListener,
            editText,
            isPasswordVisible,
            showPasswordDrawable,
            hidePasswordDrawable,
            view,
            hasFocus
        )
    }

    // onPasswordToggleClick returns the new state, and it must be stored back here for the other
    // closures to read it.
    editText.clickListener = EditDrawableText.OnDrawableClickListener { position, text ->
        isPasswordVisible = onPasswordToggleClick(
            isPasswordVisible,
            editText,
            showPasswordDrawable,
            hidePasswordDrawable,
            position,
            text
        )
    }
}

private fun onPasswordFocusChanged(
    currentFocusListener: View.OnFocusChangeListener?,
    editText: EditDrawableText,
    isPasswordVisible: Boolean,
    showPasswordDrawable: Drawable?,
    hidePasswordDrawable: Drawable?,
    view: View?,
    hasFocus: Boolean
) {

    currentFocusListener?.onFocusChange(view, hasFocus)

    // When the field regains focus and has text, the icon for the current visibility is restored;
    // otherwise the end slot is cleared.
    if (hasFocus && editText.text.toString().isNotEmpty()) {
        updatePasswordDrawable(
            editText,
            showPasswordDrawable,
            hidePasswordDrawable,
            isPasswordVisible
        )
    } else {
        updatePasswordDrawable(editText, showPasswordDrawable, hidePasswordDrawable, null)
    }
}

private fun onPasswordToggleClick(
    isPasswordVisible: Boolean,
    editText: EditDrawableText,
    showPasswordDrawable: Drawable?,
    hidePasswordDrawable: Drawable?,
    position: Int,
    text: EditDrawableText
): Boolean {

    if (position == EditDrawableText.DRAWABLE_RIGHT) {
        // E.g. a masked field and a tap on the right icon: newVisibility becomes true, the show
        // drawable is set and the input type switches to a visible password.
        val newVisibility = !isPasswordVisible

        updatePasswordDrawable(
            editText,
            showPasswordDrawable,
            hidePasswordDrawable,
            newVisibility
        )

        editText.inputType = if (newVisibility) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        // Puts the cursor after the last character once the input type has changed.
        editText.setSelection(editText.text.toString().length)
        return newVisibility
    }

    // A tap on the left drawable leaves the state as it was.
    return isPasswordVisible
}

private fun updatePasswordDrawable(
    editText: EditDrawableText,
    showDrawable: Drawable?,
    hideDrawable: Drawable?,
    isVisible: Boolean?
) {

    // Tri-state mapping: true picks showDrawable, false picks hideDrawable, and null removes the
    // end icon entirely.
    val updatedDrawable = if (isVisible == true) {
        showDrawable
    } else if (isVisible == false) {
        hideDrawable
    } else {
        null
    }

    editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
        editText.compoundDrawables[0],
        editText.compoundDrawables[1],
        updatedDrawable,
        editText.compoundDrawables[3]
    )
}

/**
 * Binds password visibility toggle functionality, kept in the selected state, to the EditText.
 */
fun EditDrawableText.passwordTextBySelectedAdapter() {

    val editText: EditDrawableText = this
    val showPasswordDrawable = AppCompatResources.getDrawable(editText.context, R.drawable.w2)
    val hidePasswordDrawable = AppCompatResources.getDrawable(editText.context, R.drawable.v2)

    // The toggle state lives in the view's own isSelected flag instead of a captured variable, so
    // any code that sets isSelected also changes which icon the next update shows; it is reset
    // here so the field starts masked.
    editText.isSelected = false
    updateSelectedDrawable(editText, showPasswordDrawable, hidePasswordDrawable, null)

    editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

    editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
        override fun afterTextChanged(p0: Editable?) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            if (s.toString().isNotEmpty() && editText.hasFocus()) {
                updateSelectedDrawable(
                    editText,
                    showPasswordDrawable,
                    hidePasswordDrawable,
                    editText.isSelected
                )
            } else {
                updateSelectedDrawable(editText, showPasswordDrawable, hidePasswordDrawable, null)
            }
        }
    })

    val currentFocusListener = editText.onFocusChangeListener

    editText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        onSelectedPasswordFocusChanged(
            currentFocusListener,
            editText,
            showPasswordDrawable,
            hidePasswordDrawable,
            view,
            hasFocus
        )
    }

    editText.clickListener = EditDrawableText.OnDrawableClickListener { position, text ->
        onSelectedPasswordToggleClick(
            editText,
            showPasswordDrawable,
            hidePasswordDrawable,
            position,
            text
        )
    }
}

private fun onSelectedPasswordFocusChanged(
    currentFocusListener: View.OnFocusChangeListener?,
    editText: EditDrawableText,
    showPasswordDrawable: Drawable?,
    hidePasswordDrawable: Drawable?,
    view: View?,
    hasFocus: Boolean
) {

    currentFocusListener?.onFocusChange(view, hasFocus)

    if (hasFocus && editText.text.toString().isNotEmpty()) {
        updateSelectedDrawable(
            editText,
            showPasswordDrawable,
            hidePasswordDrawable,
            editText.isSelected
        )
    } else {
        updateSelectedDrawable(editText, showPasswordDrawable, hidePasswordDrawable, null)
    }
}

private fun onSelectedPasswordToggleClick(
    editText: EditDrawableText,
    showPasswordDrawable: Drawable?,
    hidePasswordDrawable: Drawable?,
    position: Int,
    text: EditDrawableText
) {

    if (position == EditDrawableText.DRAWABLE_RIGHT) {
        // Flips the flag first, so that both the icon and the input type below read the new
        // isSelected value.
        editText.isSelected = !editText.isSelected

        updateSelectedDrawable(
            editText,
            showPasswordDrawable,
            hidePasswordDrawable,
            editText.isSelected
        )

        editText.inputType = if (editText.isSelected) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        editText.setSelection(editText.text.toString().length)
    }
}

private fun updateSelectedDrawable(
    editText: EditDrawableText,
    showDrawable: Drawable?,
    hideDrawable: Drawable?,
    isSelected: Boolean?
) {

    // Same mapping as updatePasswordDrawable: true shows one icon, false shows the other, and null
    // clears the end slot.
    val updatedDrawable = if (isSelected == true) {
        showDrawable
    } else if (isSelected == false) {
        hideDrawable
    } else {
        null
    }

    editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
        editText.compoundDrawables[0],
        editText.compoundDrawables[1],
        updatedDrawable,
        editText.compoundDrawables[3]
    )
}
