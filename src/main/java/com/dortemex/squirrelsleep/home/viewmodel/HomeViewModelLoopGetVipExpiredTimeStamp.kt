/*
 * Refreshes the VIP expiry timestamp loopTime times, pausing loopDelay milliseconds after every
 * call; zero or negative counts do nothing.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import kotlinx.coroutines.delay

private suspend fun HomeViewModel.loopGetVipExpiredTimeStamp(loopTime: Int, loopDelay: Long) {
    repeat(loopTime) {
        getVipExpiredTimeStamp(true)
        delay(loopDelay)
    }
}
