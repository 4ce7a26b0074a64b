/*
 * Lifecycle-bound observing for flows and LiveData. Both pick the same owner: a Fragment's view
 * lifecycle once its view exists, else the receiver itself.
 */
package com.dortemex.squirrelsleep.core.ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Collects flow on the main thread while the owner is at least state, STARTED by default: the
 * collection is cancelled in onStop and starts again, from the flow's current value for a
 * StateFlow, in onStart. A Fragment that has its view collects on the view's lifecycle, so the
 * collection ends with the view; before onCreateView it uses the fragment's own. The returned Job
 * stops the observing for good when cancelled.
 */
fun <T> LifecycleOwner.observeFlow(
    flow: Flow<T>,
    state: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend (T) -> Unit
): Job {
    // The owner is chosen once, at call time: a call made in a Fragment's onCreate stays on the
    // fragment's lifecycle even after its view appears.
    val owner: LifecycleOwner = if (this is Fragment && view != null) viewLifecycleOwner else this
    return owner.lifecycleScope.launch {
        // repeatOnLifecycle returns only when the owner is destroyed, so the launched Job ends
        // then, unless it is cancelled sooner.
        owner.repeatOnLifecycle(state) {
            flow.collect { action(it) }
        }
    }
}

/**
 * Observes liveData for as long as the owner lives, on the same owner observeFlow picks: a
 * Fragment that has its view observes on the view's lifecycle. The observer gets the current
 * value at once when there is one, then every change while the owner is started.
 */
fun <T> LifecycleOwner.observeLiveData(liveData: LiveData<T>, observer: Observer<in T>) {
    val owner: LifecycleOwner = if (this is Fragment && view != null) viewLifecycleOwner else this
    // LiveData ignores an owner that is already destroyed, and removes the observer when the owner
    // is destroyed.
    liveData.observe(owner, observer)
}
