/*
 * Banner kinds, each holding its string value, here "vip".
 */
package com.dortemex.squirrelsleep.home.adapter

enum class SecondTypeBannerEnum(val value: String) {
    VIP("vip")
}
