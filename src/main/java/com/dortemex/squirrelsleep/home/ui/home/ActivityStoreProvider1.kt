/*
 * Yields the host activity's ViewModelStore when invoked, scoping view models to the activity;
 * throws while the fragment is detached.
 */
package com.dortemex.squirrelsleep.home.ui.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider1(
    private val fragment: Fragment
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
