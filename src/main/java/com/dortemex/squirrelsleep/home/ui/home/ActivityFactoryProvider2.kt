/*
 * Returns the host activity's default ViewModel factory each time it is invoked; requireActivity
 * throws while the fragment is detached.
 */
package com.dortemex.squirrelsleep.home.ui.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProvider2(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
