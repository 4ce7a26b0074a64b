/*
 * Yields the activity's ViewModelStore, letting fragments share ViewModels through their activity.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/*kotlin.jvm.functions.Function0<androidx.lifecycle.ViewModelStore>*/
class ActivityStoreProvider5(private val fragment: Fragment) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // requireActivity throws IllegalStateException when no activity is attached.
        return fragment.requireActivity().viewModelStore
    }
}
