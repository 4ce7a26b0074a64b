/*
 * Reads resultStatus, result and memo from the map and takes authCode from result's &-separated
 * items; a missing key leaves its property null.
 */
package com.dortemex.login_core.login.aliauth.tool

/**
 * 支付宝授权结果：authV2 返回的 resultStatus / result / memo，
 * result 形如 "success=true&auth_code=xxx&result_code=200"，从中取出 auth_code
 */
class AliAuthResult(rawResult: Map<String, String>, removeBrackets: Boolean) {

    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set
    var authCode: String? = null
        private set

    init {
        resultStatus = rawResult["resultStatus"]
        result = rawResult["result"]
        memo = rawResult["memo"]
        // Items are matched in order, so with two auth_code items the last one wins; with none,
        // authCode stays null.
        result?.split("&")?.forEach { item ->
            if (item.startsWith("auth_code=")) {
                val value = item.removePrefix("auth_code=")
                // Each brace is removed only when it is present, so {abc} and abc both give abc.
                authCode = if (removeBrackets) value.removePrefix("{").removeSuffix("}") else value
            }
        }
    }

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
