package com.dortemex.squirrelsleep.home.media.util

// 去掉 url 中 "?" 及其后的查询参数；没有 "?" 时返回 null
fun stripQuery(url: String): String? =
    runCatching {
        // Greedy match ends before the last "?": "a?b?c" gives "a?b".
        Regex("(.*)(?=\\?)").find(url)!!.value
    }.getOrNull()
