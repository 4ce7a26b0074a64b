package com.dortemex.squirrelsleep.home.model

/**
 * 帮助主题
 */
data class HelpTopicBean(
    val topicId: Long = 0L,
    val topicName: String = "",
)
