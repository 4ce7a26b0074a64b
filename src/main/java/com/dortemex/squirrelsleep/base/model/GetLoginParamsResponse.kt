/*
 * Response holding the login parameters for one product id, as the product id plus seven non-null
 * string values.
 */
package com.dortemex.squirrelsleep.base.model

data class GetLoginParamsResponse(
    val productId: Long,
    val aliApiname: String,
    val aliAppId: String,
    val onekeySceneCode: String,
    val onekeySecret: String,
    val qqAppid: String,
    val qqAppkey: String,
    val wxAppid: String
)
