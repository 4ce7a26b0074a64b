/*
 * Backs the help and feedback screens by loading the help topic list and one topic's description,
 * submitting feedback, and uploading a bitmap as a PNG image. Each public method starts a
 * coroutine through the base class's launch and collects a flow of BaseResponseResult from a
 * repository. Only Success values change state; Failure values are logged or passed to a callback,
 * and Loading is ignored. Topic results go to the topics StateFlow and the topicDesc LiveData, and
 * an upload's returned object path is stored with its bitmap in uploadedImage. No call order is
 * enforced, so callers observe these holders to see results.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.home.model.HelpTopicBean
import com.dortemex.squirrelsleep.home.model.HelpTopicDescBean
import com.dortemex.squirrelsleep.home.model.UploadFileResponse
import com.dortemex.squirrelsleep.home.repository.HelpFeedbackRepository
import com.dortemex.squirrelsleep.home.repository.UploadFileRepository
import com.dortemex.squirrelsleep.home.repository.UploadFileTypeEnum
import com.dortemex.squirrelsleep.home.repository.getTopicDesc
import com.dortemex.squirrelsleep.home.repository.getTopics
import com.dortemex.squirrelsleep.home.repository.submitFeedback
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Hilt injects both repositories, and the only state is the three observable holders below.
 */
@HiltViewModel
class HelpFeedbackViewModel @Inject constructor(
    private val helpFeedbackRepository: HelpFeedbackRepository,
    private val uploadFileRepository: UploadFileRepository,
) : BaseViewModel() {


    /**
     * Encodes the bitmap as PNG into an in-memory stream. PNG is lossless and ignores the quality
     * argument of 100, so output size depends only on the image.
     */
    private fun compressToPng(bitmap: Bitmap): ByteArrayOutputStream {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        byteArrayOutputStream.flush()
        return byteArrayOutputStream
    }

    /**
     * Starts as an empty list rather than null, so observers see no topics before the first load.
     * Each successful load replaces the whole list.
     */
    private var topicsFlow = MutableStateFlow<List<HelpTopicBean>?>(emptyList())
    val topics: StateFlow<List<HelpTopicBean>?> = topicsFlow

    /**
     * Has no initial value, so observers receive nothing until a description arrives.
     */
    private var topicDescLiveData = MutableLiveData<HelpTopicDescBean>()
    val topicDesc: LiveData<HelpTopicDescBean> = topicDescLiveData

    /**
     * Stays null until the first successful upload. Each later upload replaces the pair of server
     * object path and local bitmap, so only the latest image is kept.
     */
    var uploadedImage: MutableStateFlow<Pair<String, Bitmap>?> = MutableStateFlow(null)

    /**
     * Only a Success carrying a HelpTopicDescBean updates topicDesc, so a failed or mistyped
     * response leaves the previous description in place.
     */
    fun getTopicDesc(topicId: Long) {
        launch {
            helpFeedbackRepository.getTopicDesc(topicId).collect {
                when (it) {
                    is BaseResponseResult.Success -> {
                        when (val value = it.value) {
                            is HelpTopicDescBean -> {
                                LogUtils.e(value)
                                topicDescLiveData.value = value
                            }

                            else -> {
                                // A new exception is created only so its stack trace records the
                                // unexpected value type; nothing is thrown.
                                LogUtils.e(ClassCastException().stackTraceToString())
                            }
                        }
                    }

                    is BaseResponseResult.Failure -> {
                        // Relies on a Failure carrying a Throwable; any other value makes this
                        // cast throw inside the coroutine.
                        LogUtils.e((it.value as Throwable).stackTraceToString())
                    }

                    is BaseResponseResult.Loading -> {
                    }
                }
            }
        }
    }

    /**
     * All three arguments are passed to the repository unchanged, including null.
     */
    fun getTopics(
        topicName: String?,
        pageNum: Int?,
        pageSize: Int?
    ) {
        launch {
            helpFeedbackRepository.getTopics(topicName, pageNum, pageSize).collect {
                when (it) {
                    is BaseResponseResult.Success -> {
                        when (val value = it.value) {
                            is List<*> -> {
                                // 已知是 List<HelpTopicBean>
                                @Suppress("UNCHECKED_CAST")
                                val list = value as List<HelpTopicBean>
                                // Element types are not checked, so a list of other items is
                                // accepted here and fails only when an element is read as a
                                // HelpTopicBean.
                                topicsFlow.value = list
                            }

                            else -> {
                                LogUtils.e(ClassCastException().stackTraceToString())
                            }
                        }
                    }

                    is BaseResponseResult.Failure -> {
                        LogUtils.e((it.value as Throwable).stackTraceToString())
                    }

                    is BaseResponseResult.Loading -> {
                    }
                }
            }
        }

    }

    /**
     * The outcome is reported only through the callbacks, and each runs on the main dispatcher so
     * it may touch the UI. A Loading emission calls neither callback.
     */
    fun submitFeedback(
        feedbackType: String,
        content: String,
        contactInfo: String,
        images: String,
        onFailure: (Throwable) -> Unit,
        onSuccess: () -> Unit
    ) {
        launch {
            helpFeedbackRepository.submitFeedback(feedbackType, content, contactInfo, images).collect {
                when (it) {
                    is BaseResponseResult.Success -> {
                        // `is Any?` matches every value, including null, so any Success leads to
                        // onSuccess.
                        when (it.value) {
                            is Any? -> {
                                viewModelScope.launch(Dispatchers.Main) {
                                    onSuccess()
                                }
                            }

                            else -> {
                                viewModelScope.launch(Dispatchers.Main) {
                                    onFailure(ClassCastException())
                                }
                            }
                        }
                    }

                    is BaseResponseResult.Failure -> {
                        // The cast runs before the dispatcher switch, so a non-Throwable value
                        // fails here rather than inside onFailure.
                        val error = it.value as Throwable
                        viewModelScope.launch(Dispatchers.Main) {
                            onFailure(error)
                        }
                    }

                    is BaseResponseResult.Loading -> {
                    }
                }
            }
        }
    }

    /**
     * PNG encoding runs inside the launched coroutine, and the bytes are sent with a wildcard
     * image content type under the CUSTOM upload type.
     */
    fun uploadFile(bitmap: Bitmap) {
        launch {
            val bytes = compressToPng(bitmap).toByteArray()
            uploadFileRepository.uploadFile(
                bytes,
                "image/*",
                UploadFileTypeEnum.CUSTOM
            ).collect { response ->
                when (response) {
                    is BaseResponseResult.Success -> {
                        when (val response = response.value) {
                            is UploadFileResponse -> {
                                // Keeps the original bitmap next to the server path, so the screen
                                // can show the image without fetching it back.
                                uploadedImage.value = Pair(response.objectPath, bitmap)
                            }

                            else -> {
                                LogUtils.e(ClassCastException().stackTraceToString())
                            }
                        }
                    }

                    is BaseResponseResult.Failure -> {
                        LogUtils.e((response.value as Throwable).stackTraceToString())
                    }

                    is BaseResponseResult.Loading -> {
                    }
                }
            }
        }
    }
}
