package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.home.model.InitAppConfigResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.retryWhen

/**
 * 初始化APP配置逻辑
 */
class InitAppConfigBlock(
    private val model: SplashViewModel,
    private val platformInfo: PlatformInfo
) {
    /**
     * Failures are retried once, 10 s after the first; a second failure ends in catch, which emits
     * a final Failure. InitAppConfigInnerCollector therefore sees one Failure per failed attempt.
     */
    suspend operator fun invoke() {
        val flow = model.splashRepository.getInitAppConfig(platformInfo)
        // 失败结果转成异常抛出，交给重试逻辑处理
        object : Flow<BaseResponseResult<InitAppConfigResponse>> {
            override suspend fun collect(collector: FlowCollector<BaseResponseResult<InitAppConfigResponse>>) {
                // Failure results are thrown here so that retryWhen reacts to them.
                flow.collect(RethrowFailureCollector(collector))
            }
        }
            .retryWhen(AppConfigRetryPredicate(1, 10_000, 60_000))
            .catch { e ->
                emit(BaseResponseResult.Failure(e))
            }
            .collect(
                InitAppConfigInnerCollector(model)
            )
    }
}
