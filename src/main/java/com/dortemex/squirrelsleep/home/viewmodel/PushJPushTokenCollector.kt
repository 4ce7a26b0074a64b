package com.dortemex.squirrelsleep.home.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class PushJPushTokenCollector(private val model: SplashViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        uploadJPushToken(value)
    }

    private suspend fun uploadJPushToken(s: String) {
        // An empty token is skipped, so no report request is sent.
        if (s.length <= 0) return
        model.appConfigRepository.reportUserPushDevice(1, s)
            .collect(PushJPushTokenResultHandler())
    }
}
