/*
 * Bundles a product id, platform info and a stated reason for closing an account.
 */
package com.dortemex.squirrelsleep.home.model

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo

data class CloseAccountRequest(
    val productId: String,
    val platformInfo: PlatformInfo,
    val closeReason: String,
)
