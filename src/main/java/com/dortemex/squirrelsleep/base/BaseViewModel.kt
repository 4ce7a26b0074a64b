package com.dortemex.squirrelsleep.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortemex.squirrelsleep.core.ext.launchedIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The app's view models: work they start runs in viewModelScope and ends with them.
 */
open class BaseViewModel : ViewModel() {
    /**
     * Starts block in viewModelScope, on the dispatcher in context when one is given (Main
     * otherwise).
     */
    fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ): Job = viewModelScope.launch(context, block = block).launchedIn(viewModelScope.coroutineContext[Job])
}
