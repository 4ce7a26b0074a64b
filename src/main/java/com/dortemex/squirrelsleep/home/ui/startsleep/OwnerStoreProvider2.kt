/*
 * Calls the owner producer on every invocation and returns that owner's ViewModelStore.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/*kotlin.jvm.functions.Function0<androidx.lifecycle.ViewModelStore>*/
class OwnerStoreProvider2(private val ownerProducer: () -> Any) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // Throws ClassCastException when the produced object is not a ViewModelStoreOwner.
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
