/*
 * Carries the outcome of one OAID read; SdkInitHelper.initSdk reports to it through onFailure
 * only.
 */
package com.dortemex.squirrelsleep.core.oaid

/**
 * Told once the device's OAID has been read (onSuccess, with the id, its encoded form and the
 * reader's code) or could not be (onFailure).
 */
interface OaidCallback {
    fun onSuccess(deviceId: String?, encodeOAID: String?, errorCode: Long)

    fun onFailure(error: Exception?)
}
