/*
 * Carries a single oaid string, the only field of this request.
 */
package com.dortemex.squirrelsleep.home.model

data class UpdateOAIdRequest(
    val oaid: String
)
