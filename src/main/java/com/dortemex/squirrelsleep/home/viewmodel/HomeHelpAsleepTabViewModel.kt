/*
 * Loads one group's help-asleep audio data from the repository and publishes it in a nullable
 * state flow. Failure results from the repository are thrown so that retryWhen can retry them with
 * growing delays. The final catch and the collector turn any failure, or a success holding another
 * type, into GetAudioEffectResponse.ERROR. onGroupIdSelected skips a load for -1 or when child
 * groups are already present, and setInitialData seeds the flow only while it is still null.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import com.dortemex.squirrelsleep.home.repository.AudioPageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen

@HiltViewModel
class HomeHelpAsleepTabViewModel @Inject constructor(
    private val repository: AudioPageRepository
) : BaseViewModel() {

    /**
     * Null means nothing has been loaded or seeded yet; setInitialData depends on this.
     */
    private val _stateFlow = MutableStateFlow<GetAudioEffectResponse?>(null)
    val readOnlyStateFlow = _stateFlow

    fun loadAudioPageDataByGroupId(groupId: Long) {
        launch {
            repository.getHelpAsleepTabs(groupId)
                .onEach {
                    if (it is BaseResponseResult.Failure) {
                        // Throwing turns a failure result into an upstream exception, so retryWhen
                        // and catch handle it; this relies on the failure value being a Throwable.
                        throw it.value as Throwable
                    }
                }
                .retryWhen { cause, attempt ->
                    val maxTimes = 2
                    // The delay doubles with each attempt: 3000 ms after attempt 0 and 6000 ms
                    // after attempt 1.
                    val retryDelay = 3000L
                    val maxDelay = 60000L
                    LogUtils.e(cause.stackTraceToString())
                    // Cancellation and interruption are never retried
                    if (cause is CancellationException || cause is InterruptedException) {
                        return@retryWhen false
                    }
                    if (cause.suppressedExceptions.any { it is CancellationException }) {
                        return@retryWhen false
                    }
                    if (cause.suppressedExceptions.any { it is InterruptedException }) {
                        return@retryWhen false
                    }
                    // With maxTimes at 2, attempts 0 and 1 are retried, and attempt 2 stops and
                    // passes to catch.
                    if (maxTimes > 0 && attempt !in 0 until maxTimes) {
                        return@retryWhen false
                    }
                    if (retryDelay * Math.pow(2.0, attempt.toDouble()).toInt() > maxDelay && maxTimes <= 0) {
                        return@retryWhen false
                    }
                    // Each retried failure is also emitted, so the state shows ERROR while the
                    // next attempt waits.
                    emit(BaseResponseResult.Failure(cause))
                    // Exponential backoff before the next attempt
                    delay(retryDelay * Math.pow(2.0, attempt.toDouble()).toInt())
                    true
                }
                .catch {
                    // Reached when retryWhen declines a retry; the failure is emitted rather than
                    // rethrown, so the collector sets ERROR.
                    emit(BaseResponseResult.Failure(it))
                }.collect { result ->
                    when (result) {
                        is BaseResponseResult.Success -> {
                            // A success whose value is not a GetAudioEffectResponse is treated
                            // like a failure.
                            if (result.value is GetAudioEffectResponse) {
                                _stateFlow.value = result.value as GetAudioEffectResponse
                            } else {
                                ClassCastException()
                                _stateFlow.value = GetAudioEffectResponse.ERROR
                            }
                        }

                        is BaseResponseResult.Failure -> {
                            _stateFlow.value = GetAudioEffectResponse.ERROR
                        }

                        is BaseResponseResult.Loading -> {
                        }
                    }
                }
        }.registerJob()
    }

    // --- 外部触发方法 ---
    /**
     * 加载该 groupId 对应的数据（已有非空子分组时不再加载）。
     * @param groupId 该 Tab 对应的 groupId。
     */
    fun onGroupIdSelected(groupId: Long) {
        if (groupId == -1L) return
        // An existing non-empty child group list blocks reloading; a null state or an empty list
        // lets the load run.
        if (_stateFlow.value?.childGroupList?.isNotEmpty() == true) return
        LogUtils.e(groupId)
        loadAudioPageDataByGroupId(groupId) // 在这里 ViewModel 自己调用 Repository
    }

    fun setInitialData(data: GetAudioEffectResponse) {
        // An earlier seed or loaded result is never overwritten.
        if (_stateFlow.value == null) {
            _stateFlow.value = data
        }
    }
}
