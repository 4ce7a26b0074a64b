/*
 * Request body that carries only the product id for a login-parameter lookup.
 */
package com.dortemex.squirrelsleep.base.model

data class GetLoginParamRequest(
    val productId: Long
)
