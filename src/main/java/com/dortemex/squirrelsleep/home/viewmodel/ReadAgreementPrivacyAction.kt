/*
 * Marks the agreement as read when isReadPrivacy is set, then, if the model reports it read,
 * submits the agreement and lets ReadAgreementResultHandler process the reply.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo

internal class ReadAgreementPrivacyAction(
    private val isReadPrivacy: Boolean,
    private val model: SplashViewModel,
    private val platformInfo: PlatformInfo
) : suspend () -> Unit {
    override suspend fun invoke() {
        if (isReadPrivacy) {
            model.callSetReadAgreement(true)
        }
        if (!model.isReadAgreement) return

        model.splashRepository.submitAgreement(platformInfo)
            .collect(ReadAgreementResultHandler(model))
    }
}
