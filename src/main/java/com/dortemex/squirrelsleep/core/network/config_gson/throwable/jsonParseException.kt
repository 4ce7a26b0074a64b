/*
 * Defines a sealed family of JSON parsing exceptions. Each subtype only passes a message and an
 * optional cause to the Exception base, so callers can tell failure kinds apart with an exhaustive
 * when.
 */
package com.dortemex.squirrelsleep.core.network.config_gson.throwable

//定义异常
sealed class jsonParseException(override val message: String? = null, override val cause: Exception? = null) : Exception(message, cause) {

    // 定义具体的异常类继承自 jsonParseException
    class JSONTokenObjectNotCase(message: String, cause: Exception? = null) :
        jsonParseException(message = message, cause = cause)

    class MapItemArrayCastException(message: String, cause: Exception? = null) :
        jsonParseException(message = message, cause = cause)

    class MapItemObjectCastException(message: String, cause: Exception? = null) :
        jsonParseException(message = message, cause = cause)

    class CollectionItemObjectCastException(message: String, cause: Exception? = null) :
        jsonParseException(message = message, cause = cause)

    class ArrayEmptyException(message: String, cause: Exception? = null) :
        jsonParseException(message = message, cause = cause)

    class ArrayCastException(message: String, cause: Exception? = null) :
        jsonParseException(message = message, cause = cause)

    class ArrayItemCastException(message: String, cause: Exception? = null) :
        jsonParseException(message = message, cause = cause)

    /**
     * Thrown inside runSafely by BuildInDefaultValueProvider.construct when a reflective
     * constructor call fails, with the failure's stack trace text as its message.
     */
    class KotlinDefaultValueParseException(message: String, cause: Exception? = null) :
        jsonParseException(message = message, cause = cause)

}
