package com.dortemex.squirrelsleep.core.ext

import java.util.WeakHashMap

object ThrottleTaskExt {
    /**
     * Weak keys: once a tag string is no longer referenced elsewhere, its entry can vanish and its
     * throttle resets.
     */
    var lastRunTimes = WeakHashMap<String, Long>()

    /**
     *
     *
     * 时间间隔（ms）内，仅运行一个任务[block]，之后的任务会被过滤
     *
     * @param tag Task label
     * @param intervalMillis Task interval (ms)
     * @param block Task content
     * @return Task result，if not executed，return null
     */
    inline fun <T> runThrottled(
        tag: String = "",
        intervalMillis: Long = 2000,
        block: () -> T
    ): T? {
        val currentTime = System.currentTimeMillis()
        val lastRunTime = lastRunTimes[tag] ?: 0

        return when {
            currentTime > lastRunTime -> {
                val result = block()
                // This stores the earliest time of the next allowed run. Example: a run at 1000
                // with a 2000 ms interval blocks until after 3000. If block throws, nothing is
                // recorded.
                lastRunTimes[tag] = currentTime + intervalMillis
                result
            }

            else -> null
        }
    }
}
