/*
 * Holds VIP expiry timestamps, where hasVip decides VIP status and remainDays counts days from the
 * local clock.
 */
package com.dortemex.squirrelsleep.home.model

data class GetVipExpiredTimeStampResponse(
    val currentTimeStamp: Long,
    val expireTimeStamp: Long,
    val remainDays: Int,
    val userId: Long,
    val status: Int = 0
) {
    fun hasVip(): Boolean {
        return when {
            // A remainDays of -1 counts as VIP whatever the timestamps say.
            remainDays == -1 -> true
            currentTimeStamp > 0 && expireTimeStamp > 0 -> (expireTimeStamp - currentTimeStamp) > 0
            else -> false
        }
    }

    fun remainDays(): Int {
        // Gives whole days since expiry, so the value is negative before expiry. For example, 2
        // days before expiry gives -2.
        return ((System.currentTimeMillis() - this.expireTimeStamp) / 3600 / 1000 / 24).toInt()
    }
}
