package com.dortemex.squirrelsleep.base

import androidx.viewbinding.ViewBinding

/**
 * The base of pages that show a binding and take their view models from Hilt: a BaseActivity
 * whose binding type VB its subclass names.
 */
abstract class BaseVBVMActivity<VB : ViewBinding> : BaseActivity<VB>()
