/*
 * Holds a user's profile as nullable fields that all default to null, and works out an age from
 * the birthday text. fetchAgeFromData reads the characters before the first hyphen of birthday as
 * a year and subtracts it from the year that yearOf gives for the current time.
 */
package com.dortemex.squirrelsleep.home.model

import com.dortemex.squirrelsleep.core.ext.yearOf

data class GetUserInfoResponse(
    var avatar: String? = null,
    var birthday: String? = null,
    val city: String? = null,
    val fromChannel: Int? = null,
    var gender: Int? = null,
    val hasPassword: Int? = null,
    var height: Int? = null,
    val interceptPhone: Int? = null,
    val newUser: Int? = null,
    var nickName: String? = null,
    val phoneAuth: Int? = null,
    val phoneNumber: String? = null,
    val province: String? = null,
    val showAd: Int? = null,
    val userId: Int? = null,
    val userStatus: Int? = null,
    val vipContent: String? = null,
    val vipDays: String? = null,
    val vipLevel: Int? = null,
    val vipTitle: String? = null,
    var weight: Int? = null,


) {
    fun fetchAgeFromData(): Int {
        return try {
            // The return inside let exits the whole function. For example, "1990-05-01" in 2024
            // gives 2024 - 1990 = 34.
            birthday?.let { assignBirthday ->
                return System.currentTimeMillis().yearOf - assignBirthday.substring(
                    0,
                    assignBirthday.indexOf("-")
                ).toInt()
            }
            // Reached only when birthday is null.
            0
        } catch (e: Throwable) {
            // Returns 0 when the text has no hyphen, because indexOf gives -1 and substring
            // throws, or when the prefix is not a number.
            0
        }
    }
}
