/*
 * Fetches user data for the given platform info, retrying as UserDataRetryPredicate decides, then
 * hands each result to UserDataLogCollector.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.retryWhen

internal class InitUserDataAction(
    private val model: SplashViewModel,
    private val platformInfo: PlatformInfo
) : suspend () -> Unit {
    override suspend fun invoke() {
        val flow = model.splashRepository.fetchUserData(platformInfo)
        // catch follows retryWhen, so an upstream error reaches the failure handler only after
        // retries stop.
        val flow1 = InitUserDataRetryFlow(flow)
            .retryWhen(UserDataRetryPredicate(1, 10000L, 60000L))
            .catch(InitUserDataRetryFailureHandler())
        flow1.collect(
            UserDataLogCollector()
        )
    }
}
