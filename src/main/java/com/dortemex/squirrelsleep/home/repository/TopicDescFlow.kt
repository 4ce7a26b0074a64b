/*
 * Fetches one topic's description by id as a cold Flow. A zero code with data of the expected type
 * emits Success. A wrong type, a nonzero code, or a thrown exception is routed through catch to
 * emitTopicDescError.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.HelpTopicDescBean
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * 按主题id获取主题说明
 * @param topicId 主题id
 * @return 结果回调
 * */
fun  HelpFeedbackRepository.getTopicDesc(topicId:Long) = flow<BaseResponseResult<HelpTopicDescBean>> {
    val usersResponse = service.getTopicDesc(topicId)
    if (usersResponse.code == 0) {
        // The type check guards the cast: data of any other type, including null, is raised as a
        // ClassCastException carrying the server message.
        if (usersResponse.data is HelpTopicDescBean) {
            val result = usersResponse.data as HelpTopicDescBean
            emit(BaseResponseResult.Success(result))
        } else {
            throw ClassCastException(usersResponse.msg)
        }
    } else {
        throw NetWorkException.ResponseCodeException(usersResponse.msg)
    }
}.catch { emitTopicDescError(it) }
