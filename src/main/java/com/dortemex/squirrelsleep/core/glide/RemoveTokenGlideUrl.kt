/*
 * Lets a signed image URL keep a single cache entry while its query changes, by using the URL up
 * to and including '?' as the key.
 */
package com.dortemex.squirrelsleep.core.glide

import com.bumptech.glide.load.model.GlideUrl

class RemoveTokenGlideUrl(url: String): GlideUrl(url) {
    val sanitizedUrl: String = url.replace(Regex("&Expires=\\d*"), "")

    private fun stripQuery(): String?{
        val i = sanitizedUrl.indexOf('?')
        // Example: "h/a.png?sig=x&Expires=9" gives the key "h/a.png?". With no '?', null makes
        // getCacheKey fall back to the full URL.
        return if(i != -1) sanitizedUrl.substring(0..i) else null
    }

    override fun getCacheKey(): String? {
        return stripQuery() ?: super.getCacheKey()
    }
}
