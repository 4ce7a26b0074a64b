/*
 * Wraps a raw class and its type arguments as a ParameterizedType with no owner type.
 */
package com.dortemex.squirrelsleep.core.ext

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(
    private val rawType: Class<*>,
    private val typeArguments: Array<Type>,
) : ParameterizedType {
    /**
     * Returns the stored array itself, not a copy.
     */
    override fun getActualTypeArguments(): Array<Type> = typeArguments

    override fun getRawType(): Type = rawType

    override fun getOwnerType(): Type? = null
}
