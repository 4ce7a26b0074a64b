/*
 * Holds one app upgrade record and orders its version against another version string by turning
 * dot-separated segments into pre-release level indexes or integers and comparing them left to
 * right. Equality covers every field but compares downloadUrl without its query string, and the
 * hash leaves that URL out.
 */
package com.dortemex.squirrelsleep.home.model

data class AppUpgradeResponse(
    val createTime: Long,

    val description: String,

    val downloadPath: String,

    val downloadUrl: String,

    val forceUpdate: Int,

    val id: Long,

    val productId: Int,

    val productName: String,

    val releaseTime: String,

    val updateTime: Long,

    val version: String,

    val versionStatus: Int,
) {
    /**
     * Positive when this.version is newer than the argument, negative when older. Both drop their
     * first character before splitting on ".".
     */
    operator fun compareTo(version: String): Int {
        // Any exception escaping the comparison makes the result -1, so this version counts as
        // older.
        return runCatching {
            // 版本号中的预发布标识按此顺序比较，其余部分按数字比较
            val levels = arrayOf("base", "alpha", "beta", "rc", "release")

            // An empty argument makes substring throw, so the list falls back to empty and this
            // version then counts as newer by its own segment count.
            val list = runCatching {
                version.substring(1, version.length).split(".").map {
                    runCatching {
                        // Level names map to indexes 0 for base through 4 for release; a segment
                        // that is neither a level nor a plain integer, such as "2-beta", becomes
                        // 0.
                        if (levels.indexOf(it) != -1) levels.indexOf(it) else it.toInt()
                    }.getOrElse { 0 }
                }
            }.getOrElse { emptyList() }

            val list1 = runCatching {
                this.version.substring(1, this.version.length).split(".").map {
                    runCatching {
                        if (levels.indexOf(it) != -1) levels.indexOf(it) else it.toInt()
                    }.getOrElse { 0 }
                }
            }.getOrElse { emptyList() }

            val min = minOf(list1.size, list.size)
            var i = 0
            // Only the shared prefix is compared; when it matches, the longer version is newer, so
            // this "v1.2" against "v1.2.0" yields -(3 - 2) = -1.
            while (i < min) {
                if (list1[i] != list[i]) {
                    // For this "v1.3" and argument "v1.2.3", 3 - 2 = 1, so this is newer.
                    return@runCatching list1[i] - list[i]
                }
                i++
            }
            -(list.size - list1.size)
        }.getOrElse { -1 }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AppUpgradeResponse

        if (createTime != other.createTime) return false
        if (forceUpdate != other.forceUpdate) return false
        if (id != other.id) return false
        if (productId != other.productId) return false
        if (updateTime != other.updateTime) return false
        if (versionStatus != other.versionStatus) return false
        if (description != other.description) return false
        if (downloadPath != other.downloadPath) return false
        // Everything from the first "?" on is dropped, so records whose URLs differ only in query
        // parameters are equal.
        if (downloadUrl.replace(Regex("\\?.*"), "") != other.downloadUrl.replace(Regex("\\?.*"), "")) return false
        if (productName != other.productName) return false
        if (releaseTime != other.releaseTime) return false
        if (version != other.version) return false

        return true
    }

    /**
     * downloadUrl stays out of the hash because equals ignores its query; hashing the raw URL
     * would give equal records different hash codes.
     */
    override fun hashCode(): Int {
        var result = createTime.hashCode()
        result = 31 * result + forceUpdate
        result = 31 * result + id.hashCode()
        result = 31 * result + productId
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + versionStatus
        result = 31 * result + description.hashCode()
        result = 31 * result + downloadPath.hashCode()
        result = 31 * result + productName.hashCode()
        result = 31 * result + releaseTime.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }
}
