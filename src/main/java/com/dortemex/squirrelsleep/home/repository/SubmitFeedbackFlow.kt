/*
 * Runs the feedback submission as a cold Flow, so the request is sent only when the flow is
 * collected. A zero response code emits the returned data as Success. A nonzero code, or any
 * exception the call throws, goes through catch to emitSubmitFeedbackError, which emits one
 * Failure instead.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.FeedbackBean
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * 提交反馈
 * @param feedbackType 反馈类型
 * @param content 反馈内容
 * @param contactInfo 联系方式
 * @param images 图片地址
 * @return 结果回调
 * */
fun  HelpFeedbackRepository.submitFeedback(feedbackType:String,content:String,contactInfo:String,images:String) = flow<BaseResponseResult<Any?>> {
    val usersResponse = service.submitFeedback(FeedbackBean(feedbackType,content,contactInfo,images))
    if (usersResponse.code == 0) {
        emit(BaseResponseResult.Success(usersResponse.data))
    } else {
        // Throwing here, rather than emitting, sends server-side errors down the same catch path
        // as network errors.
        throw NetWorkException.ResponseCodeException(usersResponse.msg)
    }
}.catch { emitSubmitFeedbackError(it) }
