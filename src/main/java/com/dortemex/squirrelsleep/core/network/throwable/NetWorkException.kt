/*
 * Closed set of network failures: XxTea parse errors, unexpected response codes and connection
 * errors. Each carries a message and an optional cause, so a when over them can be exhaustive.
 */
package com.dortemex.squirrelsleep.core.network.throwable

sealed class NetWorkException(
    override val message: String? = null,
    override val cause: Exception? = null,
): Exception(message, cause) {
    class XxTeaParseException(
        message: String,
        cause: Exception? = null
    ): NetWorkException(message, cause)


    class ResponseCodeException(
        message: String,
        cause: Exception? = null
    ): NetWorkException(message, cause)

    class NetWorkConnectionException(
        message: String,
        cause: Exception? = null
    ): NetWorkException(message, cause)

}
