/*
 * Takes the two path segments before '?', e.g. ".../dir/a.png?x=1" gives "dir/a.png".
 */
package com.dortemex.squirrelsleep.core.ext

/**
 * 从阿里云 OSS 文件链接中提取“文件夹/文件名”，提取失败时返回空字符串。
 */
fun extractOssPath(url: String): String {
    return "(?<=/)([^/]*/[^/]*)(?=\\?)".toRegex().find(url)?.value ?: ""
}
