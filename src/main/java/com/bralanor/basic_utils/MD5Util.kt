/*
 * Computes MD5 digests and returns them as hex text through ConvertUtils, either from a string
 * encoded as UTF-8 or from raw bytes.
 */
package com.bralanor.basic_utils

import com.blankj.utilcode.util.ConvertUtils
import java.security.MessageDigest

class MD5Util {
    companion object {

        /**
         * 对字符串进行MD5加密。
         *
         * @param content 要加密的内容
         */
        fun hashString(content: String): String {
            // Each call gets its own MessageDigest, so no digest state is shared between calls.
            val md = MessageDigest.getInstance("MD5")
            val contentBuffer = content.toByteArray(Charsets.UTF_8)
            // MD5 always yields 16 bytes, so the result is 32 characters; false asks ConvertUtils
            // for lowercase hex.
            return ConvertUtils.bytes2HexString(md.digest(contentBuffer), false)
        }

        /**
         * 对一个byte流进行MD5加密。
         *
         * @param content 要加密的byte流
         */
        fun hashBytes(content: ByteArray): String {
            val md = MessageDigest.getInstance("MD5")
            return ConvertUtils.bytes2HexString(md.digest(content), false)
        }
    }
}
