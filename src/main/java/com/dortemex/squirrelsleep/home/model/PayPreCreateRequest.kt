/*
 * Value holder naming a commodity by id, with integer codes for pay type and pay source.
 */
package com.dortemex.squirrelsleep.home.model

data class PayPreCreateRequest(
    val commodityId: Long,
    val payType: Int,
    val payFrom: Int
)
