/*
 * Collects the paired result of two OSS file uploads and, on success, adds one sleep-sound
 * collection entry through the view model's repository, then refreshes the collection data. emit
 * hands each value to handlePairResult. A successful pair starts a coroutine through
 * viewModel.launch, which collects the repository's add flow. That flow returns a map whose values
 * each report "true" or "false", and any "false" value turns the toast into a failure message.
 * Failures show the throwable's message, and Loading does nothing.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest
import com.dortemex.squirrelsleep.home.model.OssFileUploadParams
import kotlinx.coroutines.flow.FlowCollector

/** 添加睡眠声音Pair的收集器 */
class AddSleepSoundPairCollector(
        private val viewModel: CollectionViewModel,
        private val startMillis: Long,
        private val duration: Long,
) : FlowCollector<BaseResponseResult<Pair<OssFileUploadParams, OssFileUploadParams>>> {

    /**
     * The collector keeps no state between emissions, so every successful pair is submitted with
     * the same startMillis and duration given at construction.
     */
    override suspend fun emit(
        value: BaseResponseResult<Pair<OssFileUploadParams, OssFileUploadParams>>
    ) {
        handlePairResult(result = value)
    }

    private suspend fun handlePairResult(
        result: BaseResponseResult<Pair<OssFileUploadParams, OssFileUploadParams>>
    ) {
        when (result) {
            is BaseResponseResult.Success -> {
                when (result.value) {
                    is Pair<*, *> -> {
                        // The is-check cannot see the element types because of erasure, so this
                        // cast is unchecked. A pair holding other types would only throw when
                        // fileOssPath is read.
                        val pair = result.value as Pair<OssFileUploadParams, OssFileUploadParams>
                        // The two uploaded OSS paths go into a single collection entry.
                        // userData!! throws if no user data is set.
                        viewModel.launch {
                            // The request list holds exactly one entry. startMillis is passed
                            // twice, alongside duration and the two paths in pair order.
                            val addResult =
                                viewModel.collectionRepository
                                    .addSleepSoundCollection(
                                        listOf(
                                            CollectionAddOrUpdateRequest(
                                                startMillis,
                                                4,
                                                1,
                                                duration,
                                                pair.first.fileOssPath,
                                                pair.second.fileOssPath,
                                                startMillis,
                                                UserConstants.userData!!.userId
                                            )
                                        )
                                    )
                            // This lambda parameter shadows the outer result, so inside the lambda
                            // result refers to the add response, not the upload pair.
                            addResult.collect { result: BaseResponseResult<Any> ->
                                when (result) {
                                    is BaseResponseResult.Success -> {
                                        when (result.value) {
                                            is Map<*, *> -> {
                                                // Only the map's values are read, and its keys are
                                                // ignored.
                                                val map = result.value as Map<Long, String>
                                                // error is the first value that counts as a failure,
                                                // or null if none does. For example, with values
                                                // "a：true" and "b：false", the first yields true and
                                                // passes, while the second yields false, so error
                                                // becomes "b：false". An empty map gives null and is
                                                // treated as success.
                                                val error =
                                                    map.values.firstOrNull {
                                                        // If the value is not a String, or contains neither
                                                        // word, the cast or the !! throws. runCatching then
                                                        // returns the default false, so that value counts as
                                                        // a failure.
                                                        !(runCatching {
                                                                    // The lookaheads match at any position, so the first
                                                                    // occurrence of "true" or "false" anywhere in the
                                                                    // value decides the outcome.
                                                                    Regex(
                                                                                    """(?=.*)(true|false)(?=.{0,10})"""
                                                                            )
                                                                            .find(it as String)!!
                                                                            .value.toBoolean()
                                                                }
                                                                .getOrDefault(false))
                                                    } as? String?

                                                if (error == null) {
                                                    // This branch runs only when no value failed. The
                                                    // refreshes run in this order: count, remote list,
                                                    // local list.
                                                    ToastUtils.showShort("收藏成功")
                                                    viewModel.getCollectionCount()
                                                    viewModel.getCollectionSleepSound()

                                                    viewModel.getCollectionSleepSoundLocal()
                                                } else {
                                                    // The failure toast lists every failing value,
                                                    // judged by the same test. Each has "：true" or
                                                    // "：false" removed and they are joined with ", ", so
                                                    // "b：false" appears as "b".
                                                    ToastUtils.showShort(
                                                        "收藏失败，${map.values.filter {
                                                        !(runCatching {
                                                            Regex(
                                                                    """(?=.*)(true|false)(?=.{0,10})"""
                                                                )
                                                                .find(it as String)!!
                                                                .value.toBoolean()
                                                        }
                                                        .getOrDefault(false))
                                                    }.joinToString { Regex("""：(false|true)""").replace(it as String, "") }}"
                                                    )
                                                }
                                            }

                                            else -> {
                                                // A ClassCastException built without arguments has a
                                                // null message, so this toast shows an empty string.
                                                ToastUtils.showShort(
                                                    ClassCastException().message ?: ""
                                                )
                                            }
                                        }
                                    }

                                    is BaseResponseResult.Failure -> {
                                        // The failure value is cast to Throwable, so a
                                        // non-Throwable value would throw here instead of showing
                                        // a toast.
                                        ToastUtils.showShort(
                                            (result.value as Throwable).message ?: ""
                                        )
                                    }

                                    is BaseResponseResult.Loading -> {
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                        // As above, this toast shows an empty string.
                        ToastUtils.showShort(ClassCastException().message ?: "")
                    }
                }
            }

            is BaseResponseResult.Failure -> {
                // An upload failure is shown directly, and no collection request is made.
                ToastUtils.showShort((result.value as Throwable).message ?: "")
            }

            is BaseResponseResult.Loading -> {
            }
        }
    }
}
