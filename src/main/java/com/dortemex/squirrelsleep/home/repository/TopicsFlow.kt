/*
 * Requests a page of topics, optionally filtered by name, as a cold Flow. Null arguments are
 * passed to the service unchanged. A zero code with list data emits Success, and an empty list is
 * still a Success. Other outcomes go through catch to emitTopicsError.
 */
package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.HelpTopicBean
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * 获取主题信息
 * @param topicName 主题名称
 * @param pageNum   页号
 * @param pageSize  单页记录数
 * @return 结果回调
 * */
fun  HelpFeedbackRepository.getTopics(topicName:String?,
                                      pageNum:Int?,
                                      pageSize:Int?) = flow<BaseResponseResult<List<HelpTopicBean>>> {
    val usersResponse = service.getTopics(topicName,pageNum, pageSize)
    if (usersResponse.code == 0) {
        // Only the container is checked: generic element types are erased at runtime, so the cast
        // below does not inspect the elements.
        if (usersResponse.data is List<*>) {
            val result = usersResponse.data as List<HelpTopicBean>
            emit(BaseResponseResult.Success(result))
        } else {
            // Null or non-list data ends up here and is reported with the server message.
            throw ClassCastException(usersResponse.msg)
        }
    } else {
        throw NetWorkException.ResponseCodeException(usersResponse.msg)
    }
}.catch { emitTopicsError(it) }
