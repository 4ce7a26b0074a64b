/*
 * Lazily yields the hosting activity's default ViewModel factory, looked up again on every
 * invocation.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/*kotlin.jvm.functions.Function0<? extends androidx.lifecycle.ViewModelProvider.Factory>*/
class ActivityFactoryProvider4(private val fragment: Fragment) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // requireActivity throws IllegalStateException while the fragment is detached.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
