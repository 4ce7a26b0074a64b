/*
 * Immutable snapshot of the user's account data, serialized to and from JSON with Moshi for
 * storage.
 */
package com.dortemex.squirrelsleep.core.constants

/**
 * UserConstants.logoutFlow reads userStatus 2 as signed in; registerDays is the only field callers
 * may omit.
 */
data class LoginUserData(
    val auditMode: Int,
    val avatar: String,
    val cityId: Int,
    val contactUsUrl: String,
    val firstGuideStyle: Int,
    val fromChannel: Int,
    val hasPassword: Int,
    val interceptAuth: Int,
    val nickName: String,
    val phoneAuth: Int,
    val phoneNumber: String,
    val preTrack: Int,
    val productStrategy: List<String>,
    val provinceId: Int,
    val showAd: Int,
    val showAdLocalList: List<String>,
    val surveyUrl: String,
    val token: String,
    val tokenExpired: String,
    val unInstallShortCut: Int,
    val userId: Long,
    val userStatus: Int,
    val vipLevel: Int,
    val registerDays: Int = 1,
)
