/*
 * Keeps one process-wide error handler and debug flag, and runs blocks through runCatching so that
 * failures go to the handler instead of propagating. The handler must be set before runSafely runs
 * for it to see the exception.
 */
package com.dortemex.squirrelsleep.core.network

private val gsonParseError = "GsonParseError"

//全局异常处理器
private var errorHandler: ((Throwable) -> Unit)? = null

//默认调试模式为false
private var debugMode: Boolean = false


//执行可能抛出异常的代码块
//使用了 runCatching 来捕获可能抛出的异常，并通过 errorHandler 处理异常
fun runSafely(block: () -> Unit) {
    // The block's exception is always swallowed here. With no handler set, it is simply dropped.
    val result = runCatching(block)
    result.exceptionOrNull()?.let { e ->

        errorHandler?.invoke(e)
    }

    if (debugMode) {
        result.onFailure { e ->
        }
    }
}
// 获取当前异常处理器
fun getErrorHandler(): ((Throwable) -> Unit)? {
    return errorHandler
}
fun getDebugMode(): Boolean{
    return debugMode
}

// 设置全局异常处理器
fun setErrorHandler(handler: ((Throwable) -> Unit)?) {
    errorHandler = handler
}


fun setDebugMode(debug: Boolean) {
    debugMode = debug
}
