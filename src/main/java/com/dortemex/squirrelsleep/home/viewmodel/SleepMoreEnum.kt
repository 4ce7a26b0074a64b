/*
 * Four duration choices stepping by five, from FIVE_MIN to TWENTY_MIN.
 */
package com.dortemex.squirrelsleep.home.viewmodel

/**
 * 时长选项，value 为分钟数
 */
enum class SleepMoreEnum(val value: Int) {
    FIVE_MIN(5),
    TEN_MIN(10),
    FIFTEEN_MIN(15),
    TWENTY_MIN(20)
}
