package com.dortemex.squirrelsleep.home.repository

import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.home.service.HelpFeedbackService
import javax.inject.Inject

/**
 * Help topics and feedback: its calls are the getTopics, getTopicDesc and submitFeedback flows
 * beside this file (TopicsFlow, TopicDescFlow, SubmitFeedbackFlow).
 */
class HelpFeedbackRepository @Inject constructor(
    val service: HelpFeedbackService
) : BaseRepository
