/*
 * Request body that pairs the one-key token with platform info.
 */
package com.dortemex.login_core.login.onekey.model

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo

data class OneKeyLoginRequest(
    val spToken: String,
    val platformInfo: PlatformInfo,
)
