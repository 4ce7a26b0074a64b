package com.dortemex.squirrelsleep.core.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 *
 * UI计数器-生命周期观察者
 * @param owner UI所有者对象
 * @param store VM仓库
 */
internal class RegisterObserver(
    private val owner: LifecycleOwner,
    private val store: VMStore
) : LifecycleEventObserver {
    /**
     * 通过监听生命周期清理
     * 当所有计数都为0，说明都销毁了
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // On destroy, this owner is dropped. When no owners remain, the shared ViewModelStore is
        // cleared and its entry is removed from viewModelStores.
        if (event == Lifecycle.Event.ON_DESTROY) {
            owner.lifecycle.removeObserver(this)
            store.owners.remove(owner)
            if (store.owners.isEmpty()) {
                // The key is not held here, so the entry is found by matching the store against
                // every value.
                val entry = viewModelStores.entries.find { it.value == store }
                entry?.let {
                    // If the store is no longer in viewModelStores, it is not cleared.
                    store.viewModelStore?.clear()
                    viewModelStores.remove(it.key)
                }
            }
        }
    }
}
