package com.dortemex.squirrelsleep.home.model

/**
 * 帮助主题说明
 */
data class HelpTopicDescBean(
    val topicName: String = "",
    val topicDesc: String = "",
)
