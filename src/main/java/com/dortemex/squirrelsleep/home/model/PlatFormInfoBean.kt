/*
 * Wraps one PlatformInfo value under a single platformInfo field.
 */
package com.dortemex.squirrelsleep.home.model

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo

data class PlatFormInfoBean(val platformInfo: PlatformInfo)
