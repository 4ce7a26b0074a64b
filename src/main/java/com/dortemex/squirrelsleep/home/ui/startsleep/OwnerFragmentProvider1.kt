/*
 * Hands back the same fragment on every call, matching the producer shape OwnerStoreProvider2
 * accepts.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import androidx.fragment.app.Fragment

/*kotlin.jvm.functions.Function0<androidx.fragment.app.Fragment>*/
class OwnerFragmentProvider1(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
