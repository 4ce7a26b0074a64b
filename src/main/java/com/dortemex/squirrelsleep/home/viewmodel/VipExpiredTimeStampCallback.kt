/*
 * Holds a private callback for expiry-timestamp responses that ignores its argument.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.home.model.GetVipExpiredTimeStampResponse

private val VipExpiredTimeStampCallback: (GetVipExpiredTimeStampResponse) -> Unit = {}
