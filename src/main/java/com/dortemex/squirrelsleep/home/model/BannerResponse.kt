/*
 * Groups banners under a page code, with a mutable isShowOvered flag that starts false.
 */
package com.dortemex.squirrelsleep.home.model

data class BannerResponse(
    val bannerList: List<Banner>,
    val pageCode: String,
    var isShowOvered: Boolean = false
) {
    /**
     * Each check is an exact, case-sensitive string comparison.
     */
    fun isHomePageBanner() = pageCode == "home_page"
    fun isHelpSleepBanner() = pageCode == "help_sleep"
    fun isSleepBanner() = pageCode == "sleep"
    fun isMyPageBanner() = pageCode == "my"
}
