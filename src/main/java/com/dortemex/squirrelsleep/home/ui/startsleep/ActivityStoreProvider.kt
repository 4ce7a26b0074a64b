package com.dortemex.squirrelsleep.home.ui.startsleep

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * 宿主 Activity 的 ViewModelStore
 */
fun Fragment.activityStoreProvider(): () -> ViewModelStore = {
    requireActivity().viewModelStore
}
