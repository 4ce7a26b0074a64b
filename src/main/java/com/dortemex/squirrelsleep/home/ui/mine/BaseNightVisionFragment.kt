package com.dortemex.squirrelsleep.home.ui.mine

import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding
import com.dortemex.squirrelsleep.base.BaseDialogFragment

/**
 * Full-screen page of the Mine area shown as a dialog; its subclass binds the layout as VB.
 */
abstract class BaseNightVisionFragment<VB : ViewBinding>(@LayoutRes layoutId: Int) : BaseDialogFragment(layoutId) {

    /**
     * Leaves the page.
     */
    fun pop() {
        dismiss()
    }
}
