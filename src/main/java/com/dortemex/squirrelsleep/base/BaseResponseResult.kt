/*
 * Wraps an operation's outcome as a success value, a failure exception or an integer progress
 * value, all held in the shared untyped value field, and routes each outcome to caller callbacks.
 * The suspending helper collects a flow and handles every emission this way, while the extension
 * handles one outcome. Failure and success both end with onComplete, but progress never does.
 */
package com.dortemex.squirrelsleep.base

import kotlinx.coroutines.flow.Flow

/**
 * Because value is typed Any?, the handlers cast it back by subclass, and each subclass
 * constructor fixes which type that cast meets.
 */
sealed class BaseResponseResult<out T>(val value: Any?) {
    companion object {
        fun <T> success(value: T): BaseResponseResult<T> = Success(value)
        fun <T> failure(exception: Throwable): BaseResponseResult<T> = Failure(exception)
        fun <T> loading(value: Int): BaseResponseResult<T> = Loading(value)
        /**
         * Suspends until the flow ends, and reified T lets the success check test the real type at
         * runtime. The callbacks must be crossinline because they run inside the collect lambda.
         */
        suspend inline fun <reified T> handleBaseResponse(
            flow: Flow<BaseResponseResult<T>>,
            crossinline onProgress: (Int) -> Unit = {},
            crossinline onFailure: (Throwable) -> Unit = {},
            crossinline onComplete: () -> Unit = {},
            crossinline onSuccess: (T) -> Unit = {}
        ) {
            flow.collect { result ->
                when (result) {
                    is Failure -> {
                        onFailure(result.value as Throwable)
                        onComplete()
                    }
                    is Loading -> {
                        onProgress(result.value as Int)
                    }
                    is Success -> {
                        // A value of the wrong type is reported as a failure
                        if (result.value is T) {
                            onSuccess(result.value as T)
                        } else {
                            onFailure(ClassCastException())
                        }
                        onComplete()
                    }
                }
            }
        }
        /**
         * Same dispatch for a single outcome without suspending, and its callbacks may return
         * non-locally since they are not crossinline.
         */
        inline fun <reified T> BaseResponseResult<T>.handleBaseResponse(
            onProgress: (Int) -> Unit = {},
            onFailure: (Throwable) -> Unit = {},
            onComplete: () -> Unit = {},
            onSuccess: (T) -> Unit = {}
        ) {
            val result = this
            when(result) {
                is Failure -> {
                    onFailure(result.value as Throwable)
                    onComplete()
                }
                is Loading -> {
                    onProgress(result.value as Int)
                }
                is Success -> {
                    // A value of the wrong type is reported as a failure
                    if (result.value is T) {
                        onSuccess(result.value as T)
                    } else {
                        onFailure(ClassCastException())
                    }
                    onComplete()
                }
            }
        }
    }
    class Success<out T>(value: T) : BaseResponseResult<T>(value)
    class Failure<out T>(exception: Throwable) : BaseResponseResult<T>(exception)
    class Loading<out T>(value: Int) : BaseResponseResult<T>(value)
}
