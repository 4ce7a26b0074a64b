/*
 * Drives the start-sleep screen: a countdown flow, a clock flow and a combined sleep status.
 * reCheckActive emits the remaining seconds into countdown once per second, then -1 when time runs
 * out or the flow fails. addSource pairs countdown with the playing sound into sleepStatus, which
 * stays null until addSource has run. sleepTimeJobStart and stopSleepTimer start and stop a ticker
 * that refreshes currentTime.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.home.model.AudioConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking

/**
 * 开始睡眠页面 View Model
 *
 * */
@HiltViewModel
class StartSleepViewModel @Inject constructor(

): BaseViewModel() {

    // 后台定时器协程Job
    var timerJob: Job? = null

    // 倒计时 [-1]不倒计时 [>0]正常倒计时
    private var countdownMutableStateFlow = MutableStateFlow(-1)
    val countdown = countdownMutableStateFlow

    // 当前时间
    private var currentTimeMutableStateFlow = MutableStateFlow(System.currentTimeMillis())
    val currentTime: StateFlow<Long> = currentTimeMutableStateFlow

    // 睡眠状态 是否正在倒计时 当前正在播放哪一个音频
    var sleepStatus: StateFlow<Pair<Boolean, AudioConfig?>>? = null

    /**
     * 添加源数据
     *
     * */
    fun addSource( playSound: StateFlow<AudioConfig?> ){
        // stateIn with only a scope is a suspend call, so runBlocking waits until the first
        // combined pair exists; each call replaces sleepStatus with a new flow shared in
        // viewModelScope.
        runBlocking {
            // The first value is true only for a positive countdown, e.g. (-1, sound) gives
            // (false, sound), 0 gives false and 5 gives true.
            sleepStatus = countdown.combineTransform(
                playSound
            ){ countdown, sound -> emit(Pair(countdown > 0,sound)) }
                .stateIn(viewModelScope)
        }
    }

    /**
     * 重新开启后台检测是否未到关闭时间
     *
     * @param shutDownTime 单位毫秒
     * */
    fun reCheckActive(shutDownTime: Int = 10*1000){
        launch {
                flow {
                    // A negative time skips the timer and becomes the countdown as is, e.g. -5
                    // sets countdown to -5, so sleepStatus reports false.
                    if (shutDownTime < 0){
                        emit(BaseResponseResult.Success(shutDownTime))
                        return@flow
                    }
                    // 目标时间
                    val targetTime: Long = System.currentTimeMillis() + shutDownTime
                    // 先发送一次初始状态
                    emit(BaseResponseResult.Loading((shutDownTime / 1000)))

                    if (!currentCoroutineContext().isActive || 0 >= targetTime) return@flow

                    // 延迟1秒开始
                    delay(1000)

                    // Ends after emitting Success(-1) once the target is reached, or as soon as
                    // the coroutine is no longer active.
                    while(true){
                        val currentTime = System.currentTimeMillis()

                        // Seconds are truncated: with 10000 ms the first value is 10, and 8999 ms
                        // left a second later gives 8, not 9.
                        if (currentTime<targetTime) emit(BaseResponseResult.Loading(((targetTime - currentTime).toInt() / 1000)))
                        else emit(BaseResponseResult.Success(-1))

                        // 如果协程取消 则退出任务
                        if (!currentCoroutineContext().isActive || currentTime >= targetTime) break

                        // 延迟1秒开始
                        delay(1*1000)
                    }
                }.flowOn(Dispatchers.IO)
                    .catch { throwable ->
                        LogUtils.e(throwable.stackTraceToString())
                        // catch only sees exceptions from the upstream flow, and the Failure it
                        // emits makes the collector reset countdown to -1.
                        emit(BaseResponseResult.Failure(throwable))
                    }
                .collect{
                    when(it){
                        is BaseResponseResult.Success -> {
                            // This flow emits Success only with an Int (the negative time or -1),
                            // so the else branch is reached only by other value types.
                            if (it.value is Int){
                                // 设置运行中的倒计时
                                countdownMutableStateFlow.value = it.value
                            }
                            else {
                                LogUtils.e(ClassCastException().stackTraceToString())
                                // 设置初始-1
                                countdownMutableStateFlow.value = -1
                            }

                        }
                        is BaseResponseResult.Failure -> {
                            // Only the catch above emits Failure, and it always wraps a Throwable.
                            LogUtils.e((it.value as Throwable).stackTraceToString())
                            // 设置初始-1
                            countdownMutableStateFlow.value = -1
                        }
                        is BaseResponseResult.Loading -> {

                            // 设置运行中的倒计时
                            countdownMutableStateFlow.value = it.value as Int
                        }
                    }
                }
            }.registerJob()
    }

    /**
     * 开始睡眠定时器
     * 用于更新当前时间状态
     */
    fun sleepTimeJobStart() {
        // Cancelling the old job first keeps a single ticker writing currentTime.
        timerJob?.cancel()
        timerJob = launch {
            while (currentCoroutineContext().isActive) {
                currentTimeMutableStateFlow.value = System.currentTimeMillis()
                // At a 500 ms step, currentTime is at most about half a second behind the clock.
                delay(500) // 每500毫秒更新一次
            }
        }
    }

    /**
     * 停止睡眠定时器
     */
    fun stopSleepTimer() {
        // timerJob is not cleared, so a later sleepTimeJobStart cancels the finished job again
        // before starting a new one.
        timerJob?.cancel()
    }
}
