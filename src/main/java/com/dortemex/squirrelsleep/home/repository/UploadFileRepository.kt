/*
 * Uploads files and sleep reports through UploadFileService, returning each outcome as a cold Flow
 * of BaseResponseResult. Each method builds OkHttp multipart parts and calls the suspend service
 * inside a flow block moved to Dispatchers.IO. A response code of 0 with an UploadFileResponse
 * payload becomes Success. Any other code, a payload of another type, or an exception thrown while
 * building or sending the request is logged and turned into a Failure by the downstream catch.
 * Nothing is sent until the returned flow is collected.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.UploadFileResponse
import com.dortemex.squirrelsleep.home.service.UploadFileService
import java.io.File
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The only field is the injected service, so one instance can serve uploads running at the same
 * time, and each call returns a new flow.
 */
class UploadFileRepository @Inject constructor(private val uploadFileService: UploadFileService) :
    BaseRepository {
    /**
     * Uploads the file at the path uploadFile and sends type.type as a plain-text part beside it.
     * mediaType must parse, because toMediaType throws otherwise and that error reaches the caller
     * as a Failure.
     */
    suspend fun uploadFile(
        uploadFile: String,
        mediaType: String,
        type: UploadFileTypeEnum
    ): Flow<BaseResponseResult<UploadFileResponse>> {
        return flow<BaseResponseResult<UploadFileResponse>> {
            val reqName =
                type.type.toRequestBody("text/plain".toMediaTypeOrNull())
            // Name from the last separator on; empty if there is no separator
            val fileName: String = kotlin.runCatching {
                // lastIndexOf returns -1 when there is no separator, and substring(-1) throws,
                // which runCatching turns into the empty name. Otherwise the separator is kept, so
                // "/sdcard/a.jpg" gives "/a.jpg".
                uploadFile.substring(
                    uploadFile.lastIndexOf(File.separator.last())
                )
            }.getOrDefault("")
            // The file is not read here; OkHttp reads it while writing the request, so a missing
            // or unreadable file fails inside the service call and is caught below.
            val requestBody = File(uploadFile).asRequestBody(mediaType.toMediaType())
            val upLoadFile =
                MultipartBody.Part.createFormData("file", fileName, requestBody)
            val simpleResult =
                uploadFileService.uploadFile(reqName, upLoadFile)
            // A null payload, or one of another type, becomes a ClassCastException carrying the
            // server message, so the caller gets a Failure rather than a crash.
            when (simpleResult.code) {
                0 -> emit(
                    if (simpleResult.data is UploadFileResponse) {
                        BaseResponseResult.Success(simpleResult.data as UploadFileResponse)
                    } else {
                        throw ClassCastException(simpleResult.msg)
                    }
                )
                else -> throw NetWorkException.ResponseCodeException(simpleResult.msg)
            }
        }.flowOn(Dispatchers.IO).catch {
            LogUtils.e(it.stackTraceToString())
            // Connection and DNS failures share the string-resource message. A certificate that is
            // not yet valid gets a fixed device-time message, since a wrong device clock makes a
            // valid certificate look premature. Any other exception is passed through unchanged.
            when (it) {
                is ConnectException, is UnknownHostException -> emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            StringUtils.getString(R.string.V4),
                        )
                    )
                )
                is CertificateNotYetValidException -> emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            "设备时间异常"
                        )
                    )
                )
                else -> emit(BaseResponseResult.Failure(it))
            }
        }
    }

    /**
     * Works like the path variant, but the body comes from memory and the part name is a random
     * UUID ending in .png, whatever mediaType says.
     */
    suspend fun uploadFile(
        byteArray: ByteArray,
        mediaType: String,
        type: UploadFileTypeEnum
    ): Flow<BaseResponseResult<UploadFileResponse>> {
        return flow<BaseResponseResult<UploadFileResponse>> {

            val reqName =
                type.type.toRequestBody("text/plain".toMediaTypeOrNull())
            val fileName = "${UUID.randomUUID()}.png"
            val requestBody = byteArray.toRequestBody(mediaType.toMediaType())
            val upLoadFile =
                MultipartBody.Part.createFormData("file", fileName, requestBody)
            val simpleResult =
                uploadFileService.uploadFile(reqName, upLoadFile)
            when (simpleResult.code) {
                0 -> emit(
                    if (simpleResult.data is UploadFileResponse) {
                        BaseResponseResult.Success(simpleResult.data as UploadFileResponse)
                    } else {
                        throw ClassCastException(simpleResult.msg)
                    }
                )
                else -> throw NetWorkException.ResponseCodeException(simpleResult.msg)
            }
        }.flowOn(Dispatchers.IO).catch {
            LogUtils.e(it.stackTraceToString())
            when (it) {
                is ConnectException, is UnknownHostException -> emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(StringUtils.getString(R.string.V4))
                    )
                )
                is CertificateNotYetValidException -> emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            "设备时间异常"
                        )
                    )
                )
                else -> emit(BaseResponseResult.Failure(it))
            }
        }
    }

    suspend fun uploadSleepReport(
        byteArray: ByteArray,
        reportData: String,
        startTimeMills: Long
    ): Flow<BaseResponseResult<UploadFileResponse>> {
        return flow<BaseResponseResult<UploadFileResponse>> {
            val reportDataRequestBody =
                reportData.toRequestBody("text/plain".toMediaTypeOrNull())
            val startTimeMillsRequestBody =
                startTimeMills.toString().toRequestBody("text/plain".toMediaTypeOrNull())
            val fileName = "${UUID.randomUUID()}.txt"
            val requestBody = byteArray.toRequestBody("text/*".toMediaType())
            val uploadFile =
                MultipartBody.Part.createFormData("reportFile", fileName, requestBody)
            val simpleResult = uploadFileService.uploadSleepReport(
                reportDataRequestBody,
                startTimeMillsRequestBody,
                uploadFile
            )
            // Result checks and the error mapping below match uploadFile, so callers can handle
            // all three flows the same way.
            when (simpleResult.code) {
                0 -> emit(
                    if (simpleResult.data is UploadFileResponse) {
                        BaseResponseResult.Success(simpleResult.data as UploadFileResponse)
                    } else {
                        throw ClassCastException(simpleResult.msg)
                    }
                )
                else -> throw NetWorkException.ResponseCodeException(simpleResult.msg)
            }
        }.flowOn(Dispatchers.IO).catch {
            LogUtils.e(it.stackTraceToString())
            when (it) {
                is ConnectException, is UnknownHostException -> emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            StringUtils.getString(R.string.V4)
                        )
                    )
                )
                is CertificateNotYetValidException -> emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            "设备时间异常"
                        )
                    )
                )
                else -> emit(BaseResponseResult.Failure(it))
            }
        }
    }
}
