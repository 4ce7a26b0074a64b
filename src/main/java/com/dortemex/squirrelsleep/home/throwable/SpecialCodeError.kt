/*
 * Sealed exception family whose two subclasses carry only a message with no cause, so a `when`
 * over them can be exhaustive.
 */
package com.dortemex.squirrelsleep.home.throwable

sealed class SpecialCodeError(message: String, cause: Exception? = null) : Exception(message, cause) {

    class NickNameIllegalException(message: String) : SpecialCodeError(message)

    class CollectionNullException(message: String) : SpecialCodeError(message)
}
