/*
 * Shares one ViewModelStore among several lifecycle hosts: bindHost lists each live host once and
 * attaches a RegisterObserver that holds both the host and this VMStore.
 */
package com.dortemex.squirrelsleep.core.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The ViewModelStore of one VMScope scope, shared by the hosts bound to it. Each bound host is
 * watched by a RegisterObserver, which drops it on ON_DESTROY and clears the store once no host
 * is left.
 */
class VMStore : ViewModelStoreOwner {

    private val store = ViewModelStore()

    /**
     * Bound hosts not yet destroyed, each listed once.
     */
    internal val owners = mutableListOf<LifecycleOwner>()

    /**
     * Always the same store, so view models fetched through this owner are shared by every bound
     * host.
     */
    override fun getViewModelStore(): ViewModelStore = store

    /**
     * Binding the same host again does nothing. A host that is already destroyed is not listed,
     * since it would never report ON_DESTROY.
     */
    fun bindHost(host: LifecycleOwner) {
        if (host in owners || host.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        owners.add(host)
        // The host is listed first because addObserver can dispatch the host's earlier lifecycle
        // events to the observer at once.
        host.lifecycle.addObserver(RegisterObserver(host, this))
    }
}
