package com.dortemex.squirrelsleep.home.ui.startsleep

import com.dortemex.squirrelsleep.base.BaseDialogFragment

/**
 * 开始睡眠, listener event
 */
internal val emptyDialogCallback: (BaseDialogFragment) -> Unit = {}
