/*
 * Carries the result of pre-creating a payment order: order and prepay identifiers, pay type,
 * nonce, timestamp and signature.
 */
package com.dortemex.squirrelsleep.home.model

data class PayPreCreateResponse(
    val appid: String,
    val developerPayload: String,
    val nonceStr: String,
    val orderId: String,
    val orderInfo: String,
    val packageVal: String,
    val partnerId: String,
    val payType: Int,
    val prepayId: String,
    val sign: String,
    val timestamp: String
)
