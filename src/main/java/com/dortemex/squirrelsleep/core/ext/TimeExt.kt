package com.dortemex.squirrelsleep.core.ext

/**
 * format second to time style, 00:00:00 (hour:minute:second) or 00:00 (minute:second)
 *
 * @param seconds second
 */
fun formatSeconds(seconds: Int): String {
    val hour = seconds / 3600
    // Example: 3725 gives "01:02:05" and 125 gives "02:05". The hour part appears only when it is
    // greater than 0.
    val minute = seconds / 60 % 60
    val second = seconds % 60

    val sb = StringBuilder()
    if (hour > 0) {
        sb.append(hour / 10).append(hour % 10).append(":")
    }
    sb.append(minute / 10).append(minute % 10).append(":")
        .append(second / 10).append(second % 10)
    return sb.toString()
}


fun formatMillis(millis: Long): String {
    val duration = (millis / 1000L)
    val base = 10L
    // Minutes never roll into hours: 3,725,000 ms gives "62:05". Partial seconds are truncated.
    val min = duration / 60
    val second = duration % 60

    val sb = StringBuilder()
        .append(min / base)
        .append(min % base)
        .append(":")
        .append(second / base)
        .append(second % base)


    return sb.toString()
}

/**
 * The calendar year, in the device's time zone, of this epoch-millisecond time.
 */
val Long.yearOf: Int
    get() = java.util.Calendar.getInstance().apply { timeInMillis = this@yearOf }.get(java.util.Calendar.YEAR)
