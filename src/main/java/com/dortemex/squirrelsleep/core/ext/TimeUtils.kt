package com.dortemex.squirrelsleep.core.ext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object TimeUtils {
    /**
     * Holds one formatter per pattern, using the default Locale at the time it is first used.
     */
    private val formatCache: MutableMap<String, SimpleDateFormat> =
        ConcurrentHashMap<String, SimpleDateFormat>()

    fun getDateFormat(format: String): SimpleDateFormat? {
        if (!formatCache.containsKey(format)) {
            // An invalid pattern throws IllegalArgumentException. Nothing is cached and null is
            // returned.
            runCatching {
                formatCache[format] = SimpleDateFormat(format, Locale.getDefault())
            }
        }
        return formatCache[format]
    }

    /**
     * Format a timestamp into a string using the provided format.
     *
     * @param millis The timestamp in milliseconds.
     * @param format The format to use for formatting.
     * @return The formatted string.
     */
    fun format(millis: Long, format: String): String {
        return runCatching {
            // A null formatter or a formatting failure yields "".
            getDateFormat(format)!!.let { synchronized(it) { it.format(millis) } }
        }.getOrDefault("")
    }

    fun parse(str: String, format: String): Date? {
        return runCatching {
            // An unparseable string or an invalid pattern yields null.
            getDateFormat(format)!!.let { synchronized(it) { it.parse(str) } }
        }.getOrNull()
    }
}
