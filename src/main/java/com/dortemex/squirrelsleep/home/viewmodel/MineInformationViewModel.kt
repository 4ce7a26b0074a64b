/*
 * Backs a profile screen by loading the current user's info, saving edits to it and uploading a
 * new avatar image. Each operation launches a coroutine that collects a repository flow of
 * BaseResponseResult into its own inner collector. That collector writes this view model's state
 * flows and the userInfo store, keyed by the logged-in user's id. On a failed load the stored
 * entry for that id is shown instead, and a successful save merges the request's non-null fields
 * into that entry. Save errors reach the UI through messageFlow, while upload failures show a
 * toast directly.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import android.graphics.Bitmap
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.home.model.GetUserInfoResponse
import com.dortemex.squirrelsleep.home.model.SetUserInfoRequest
import com.dortemex.squirrelsleep.home.model.UploadFileResponse
import com.dortemex.squirrelsleep.home.model.userInfo
import com.dortemex.squirrelsleep.home.repository.UploadFileRepository
import com.dortemex.squirrelsleep.home.repository.UploadFileTypeEnum
import com.dortemex.squirrelsleep.home.repository.UserInfoRepository
import com.dortemex.squirrelsleep.home.throwable.SpecialCodeError
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class MineInformationViewModel @Inject constructor(
    private val userInfoRepo: UserInfoRepository,
    private val uploadFileRepository: UploadFileRepository
) : BaseViewModel() {

    /**
     * Keeps the running upload so that a new uploadFile call cancels it, and only the latest
     * image's result can reach the state flows.
     */
    private var uploadJob: Job? = null

    /**
     * Set only after an upload succeeds, together with avatarPathState, so the shown image and the
     * uploaded path stay paired.
     */
    private var bitmapState = MutableStateFlow<Bitmap?>(null)
    val bitmapFlow: Flow<Bitmap?> = bitmapState

    private var avatarPathState = MutableStateFlow<String?>(null)
    val avatarPathFlow: Flow<String?> = avatarPathState

    /**
     * Starts from a default-constructed response, so collectors of userInfoFlow get a value before
     * the first load finishes.
     */
    private var userInfoState = MutableStateFlow(GetUserInfoResponse())
    val userInfoFlow: StateFlow<GetUserInfoResponse> = userInfoState

    /**
     * With no replay and one extra slot, tryEmit can hand one message to a slow collector without
     * suspending; a message emitted while nobody collects is not kept.
     */
    var messageFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)

    init {
        getUserInfo()
    }

    /**
     * PNG is lossless, so Android ignores the quality value of 100; the whole encoded image is
     * held in memory.
     */
    private fun compressToPng(bitmap: Bitmap): ByteArrayOutputStream = ByteArrayOutputStream().also {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        it.flush()
    }

    fun getUserInfo() {
        launch {
            userInfoRepo.getUserInfo().collect(GetUserInfoCollector())
        }.registerJob()
    }

    /**
     * onSuccess runs on a normal success and also when the server rejects only the nickname (see
     * handleThrowable).
     */
    fun setUserInfo(changeUserInfo: SetUserInfoRequest, onSuccess: () -> Unit) {
        launch {
            userInfoRepo.setUserInfo(changeUserInfo).collect(SetUserInfoCollector(onSuccess, changeUserInfo))
        }
    }

    private inner class GetUserInfoCollector<T> : FlowCollector<BaseResponseResult<T>> {
        override suspend fun emit(value: BaseResponseResult<T>) = handleResult(value)

        suspend fun handleResult(result: BaseResponseResult<T>) {
            when (result) {
                is BaseResponseResult.Success -> {
                    val value = result.value
                    // The result is typed by T, so the payload is checked at runtime before it
                    // replaces the state.
                    if (value is GetUserInfoResponse) {
                        userInfoState.value = value
                        UserConstants.userData?.let {
                            // The store is written only when a user is logged in; the state flow
                            // is updated either way.
                            userInfo.set(it.userId.toString(), value)
                        }
                    } else {
                        // Unexpected payload: fall back to the cached user info
                        UserConstants.userData?.let { data ->
                            userInfo.get(data.userId.toString())?.let {
                                userInfoState.value = it
                            }
                        }
                    }
                }

                is BaseResponseResult.Failure -> {
                    // On failure the stored copy for this user is shown if there is one; otherwise
                    // the state keeps its previous value.
                    UserConstants.userData?.let { data ->
                        userInfo.get(data.userId.toString())?.let {
                            userInfoState.value = it
                        }
                    }
                }

                is BaseResponseResult.Loading -> {
                }
            }
        }
    }

    private inner class SetUserInfoCollector<T>(
        private val onSuccess: () -> Unit,
        private val request: SetUserInfoRequest
    ) : FlowCollector<BaseResponseResult<T>> {
        override suspend fun emit(value: BaseResponseResult<T>) = handleResult(value)

        /**
         * Merges only the request's non-null fields, e.g. a request with nickName "Ann" and all
         * else null changes only nickName.
         */
        private fun updateCachedUserInfo() {
            // With no logged-in user this returns without touching state or store, yet
            // handleResult still calls onSuccess.
            val key = (UserConstants.userData ?: return).userId.toString()
            // If the store has no entry for this user, nothing is updated, even though the save
            // succeeded.
            userInfo.get(key)?.let { current ->
                val updated = current.copy(
                    avatar = request.avatar ?: current.avatar,
                    birthday = request.birthday ?: current.birthday,
                    gender = request.gender ?: current.gender,
                    height = request.height ?: current.height,
                    nickName = request.nickName ?: current.nickName,
                    weight = request.weight ?: current.weight
                )
                userInfoState.value = updated
                userInfo.set(key, updated)
            }
        }

        /** 昵称非法时：只更新非昵称字段 */
        private fun updateCachedUserInfoWithoutNickName() {
            val key = (UserConstants.userData ?: return).userId.toString()
            // Same merge as updateCachedUserInfo, but nickName always stays as stored.
            userInfo.get(key)?.let { current ->
                val updated = current.copy(
                    avatar = request.avatar ?: current.avatar,
                    birthday = request.birthday ?: current.birthday,
                    gender = request.gender ?: current.gender,
                    height = request.height ?: current.height,
                    weight = request.weight ?: current.weight
                )
                userInfoState.value = updated
                userInfo.set(key, updated)
            }
        }

        suspend fun handleResult(result: BaseResponseResult<T>) {
            when (result) {
                is BaseResponseResult.Success -> {
                    updateCachedUserInfo()
                    onSuccess()
                }

                is BaseResponseResult.Failure -> {
                    // A Failure carries the error as its value; it is handled by type in
                    // handleThrowable.
                    val throwable = result.value as Throwable
                    handleThrowable(throwable)
                }

                is BaseResponseResult.Loading -> {
                }
            }
        }

        private fun handleThrowable(throwable: Throwable) {
            when (throwable) {
                is SpecialCodeError.NickNameIllegalException -> {
                    // The other edited fields are still applied locally and the caller sees the
                    // save as done.
                    updateCachedUserInfoWithoutNickName()
                    onSuccess()  // 昵称非法：只更新本地其他字段，不 toast
                }
                else -> {
                    // Falls back to a fixed text when the exception has no message.
                    messageFlow.tryEmit(throwable.message ?: "保存失败")
                }
            }
        }
    }

    /**
     * The bitmap is captured so that, on success, the state shows exactly the image that was
     * uploaded.
     */
    private inner class UploadFileCollector<T>(
        private val bitmap: Bitmap
    ) : FlowCollector<BaseResponseResult<T>> {
        override suspend fun emit(value: BaseResponseResult<T>) = handleResult(value)

        suspend fun handleResult(result: BaseResponseResult<T>) {
            when(result) {
                is BaseResponseResult.Failure -> {
                    val throwable = result.value as Throwable

                    LogUtils.e(throwable.stackTraceToString())

                    ToastUtils.showShort("上传图片失败")
                }
                is BaseResponseResult.Loading -> {
                }
                is BaseResponseResult.Success -> {
                    val value = result.value
                    if (value is UploadFileResponse) {
                        avatarPathState.value = value.objectPath
                        bitmapState.value = bitmap
                    } else {
                        // A new exception is built only to log a stack trace from this point; the
                        // unexpected payload itself is not logged.
                        LogUtils.e(ClassCastException().stackTraceToString())
                        ToastUtils.showShort("上传图片失败")
                    }
                }
            }
        }
    }

    fun uploadFile(bitmap: Bitmap) {
        // Cancelling first means a slower earlier upload cannot overwrite a newer avatar.
        uploadJob?.cancel()
        uploadJob = launch {
            compressToPng(bitmap).toByteArray().let {
                uploadFileRepository.uploadFile(it, "image/*", UploadFileTypeEnum.IMAGE)
                    .collect(UploadFileCollector(bitmap))
            }
        }
    }
}
