/*
 * Supplies the hosting activity's default ViewModel factory, read fresh each time it is invoked.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/*kotlin.jvm.functions.Function0<? extends androidx.lifecycle.ViewModelProvider.Factory>*/
class ActivityFactoryProvider2(private val fragment: Fragment) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
