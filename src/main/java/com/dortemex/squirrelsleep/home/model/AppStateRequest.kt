/*
 * Carries the app's foreground or background state string, given directly or derived from a flag.
 */
package com.dortemex.squirrelsleep.home.model

data class AppStateRequest constructor(val appState: String) {
    /**
     * 前台时为 "foreground"，后台时为 "background"。
     */
    constructor(isForeground: Boolean) : this(if (isForeground) "foreground" else "background")
}
