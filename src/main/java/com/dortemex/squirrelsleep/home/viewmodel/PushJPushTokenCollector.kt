/*
 * Receives push tokens and reports each non-empty one to the app config repository under
 * J_PUSH_PLATFORM, collecting the reply with PushJPushTokenResultHandler.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.home.model.J_PUSH_PLATFORM
import kotlinx.coroutines.flow.FlowCollector

internal class PushJPushTokenCollector(private val model: SplashViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        uploadJPushToken(value)
    }

    private suspend fun uploadJPushToken(s: String) {
        // An empty token is skipped without any request.
        if (s.length <= 0) return
        model.appConfigRepository.reportUserPushDevice(J_PUSH_PLATFORM, s)
            .collect(PushJPushTokenResultHandler())
    }
}
