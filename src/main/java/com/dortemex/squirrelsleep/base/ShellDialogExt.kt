package com.dortemex.squirrelsleep.base

/**
 * 关闭弹框；状态已保存后也可关闭
 */
fun BaseDialogFragment.dismissDialog() = dismissAllowingStateLoss()
