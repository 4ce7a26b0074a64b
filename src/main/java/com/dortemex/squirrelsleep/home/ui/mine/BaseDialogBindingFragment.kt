package com.dortemex.squirrelsleep.home.ui.mine

import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding
import com.dortemex.squirrelsleep.base.BaseDialogFragment

/**
 * Dialog of the Mine area whose subclass binds the layout as VB.
 */
abstract class BaseDialogBindingFragment<VB : ViewBinding>(@LayoutRes layoutId: Int) : BaseDialogFragment(layoutId)
