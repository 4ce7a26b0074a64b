/*
 * The fields stay null until parse copies the three keys from the map, and toString before that
 * shows null for each.
 */
package com.dortemex.login_core.login.aliauth.tool

/**
 * 支付宝支付结果：payV2 返回的 resultStatus / result / memo，调用 parse 后读取
 */
class PayResult(private val rawResult: Map<String, String>) {

    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set

    fun parse() {
        resultStatus = rawResult["resultStatus"]
        result = rawResult["result"]
        memo = rawResult["memo"]
    }

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
