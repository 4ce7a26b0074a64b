/*
 * Calls the producer on each invocation and returns its ViewModelStore; the cast throws
 * ClassCastException when the produced object is not a ViewModelStoreOwner.
 */
package com.dortemex.squirrelsleep.home.ui.home

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerProvider(
    private val ownerProducer: () -> Any
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return (ownerProducer.invoke() as ViewModelStoreOwner).viewModelStore
    }
}
