/*
 * Uploads local files to Alibaba Cloud OSS with short-lived STS credentials that are fetched from
 * the backend and cached in this singleton. uploadFile refreshes the token under a mutex, asks the
 * backend for the upload parameters, builds an OSS client from both, and puts the file unless the
 * object already exists. The result is a one-item Flow of BaseResponseResult, with network and
 * certificate errors mapped to friendlier failures. uploadSleepSoundFile wraps this call and also
 * copies each successful upload into the local audio cache.
 */
package com.dortemex.squirrelsleep.home.repository

import android.os.SystemClock
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.signer.SignVersion
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.requestData
import com.dortemex.squirrelsleep.core.ext.AudioCachePath
import com.dortemex.squirrelsleep.core.network.throwable.NetWorkException
import com.dortemex.squirrelsleep.home.model.OssFileUploadParams
import com.dortemex.squirrelsleep.home.model.OssFileUploadRequest
import com.dortemex.squirrelsleep.home.model.OssGetToken
import com.dortemex.squirrelsleep.home.service.OssService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateNotYetValidException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OssRepository @Inject constructor(
    private val ossService: OssService
) : BaseRepository {
    private var cachedToken: OssGetToken? = null
    private var tokenFetchTime: Long = SystemClock.elapsedRealtime() // 获取token的时间,45分钟更新一次
    private val mutex = Mutex()
    private val audioCachePath by AudioCachePath

    /**
     * Refreshes the token only when it is missing or expired, and the mutex makes concurrent
     * uploads wait for one request instead of each fetching a token.
     */
    private suspend fun getOssToken() {
        mutex.withLock {
            // tokenFetchTime starts at construction time, so the first call refreshes only because
            // cachedToken is null. For example, 3,000,000 ms after the last fetch exceeds
            // 2,700,000 and triggers a refresh.
            if (SystemClock.elapsedRealtime() - tokenFetchTime > 2700000 || cachedToken == null) {
                // A failed request is swallowed and both fields keep their old values, so a null
                // token surfaces in uploadFile and an older token stays in use.
                runCatching {
                    requestData { ossService.getToken() }
                }.onSuccess {
                    tokenFetchTime = SystemClock.elapsedRealtime()
                    cachedToken = it
                }
            }
        }
    }

    /**
     * @param file 要上传的文件
     * @param pathPrefix 文件在oss中的路径前缀
     */
    suspend fun uploadFile(
        file: File,
        pathPrefix: String,
        contentType: String = "user"
    ): Flow<BaseResponseResult<OssFileUploadParams>> =
        flow {
            getOssToken()
            if (cachedToken == null) {
                throw RuntimeException("getOssToken Failed")
            }
            val params = requestData {
                ossService.getUploadParams(
                    OssFileUploadRequest(
                        file.name,
                        pathPrefix,
                        contentType
                    )
                )
            }
            // A new client is built for each upload from the current token and the region and
            // endpoint supplied by the server.
            val oSSClient = OSSClient.Builder()
                .context(Utils.getApp())
                .clientConfiguration((ClientConfiguration().apply {
                    maxConcurrentRequest = 5        // 允许请求的最大并发数。
                    socketTimeout = 60 * 1000       // Socket层传输数据的超时时间。
                    connectionTimeout = 60 * 1000   // 建立连接的超时时间。
                    maxLogSize = 5 * 1024 * 1024    // SDK写Log文件时，单个Log文件的大小。
                    maxErrorRetry = 3               // 请求错误时的重试次数。
                    signVersion = SignVersion.V4
                }))
                .credentialsProvider(
                    OSSStsTokenCredentialProvider(
                        cachedToken!!.accessKeyId,
                        cachedToken!!.accessKeySecret,
                        cachedToken!!.securityToken
                    )
                )
                .region(params.region)
                .endpoint(params.ossEndpoint)
                .build()
            // Any error while checking existence becomes null, which the next check treats as a
            // missing object, so the upload is still attempted.
            val ossFileIsExist = runCatching {
                oSSClient.doesObjectExist(
                    params.bucketName,
                    params.fileOssPath,
                )
            }.getOrElse { null }
            // An object that already exists is not uploaded again, but its params are still
            // emitted as success.
            if (ossFileIsExist != true) {
                val putObj = PutObjectRequest(
                    params.bucketName,
                    params.fileOssPath,
                    file.absolutePath,
                )
                // OSS uses this callback URL and body from the server to notify the backend after
                // it stores the object.
                putObj.setCallbackParam(
                    mapOf(
                        "callbackUrl" to params.callbackUrl,
                        "callbackBody" to params.callbackBody,
                    )
                )
                // putObject blocks until it finishes, and flowOn(Dispatchers.IO) keeps it off the
                // collector's thread.
                val resp = oSSClient.putObject(putObj)
                if (resp.statusCode != 200) {
                    throw RuntimeException("上传文件失败")
                }
            }

            emit(BaseResponseResult.success(params))
        }.flowOn(Dispatchers.IO).catch {
            // catch sits after flowOn, so it sees exceptions from every step above, including the
            // RuntimeExceptions thrown there.
            LogUtils.e(it.stackTraceToString())
            if (it is ConnectException || it is UnknownHostException) {
                emit(
                    (BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            StringUtils.getString(R.string.V4)
                        )
                    ))
                )
            } else if (it is CertificateNotYetValidException) {
                // A certificate that is not yet valid is reported as a device time problem.
                emit(
                    BaseResponseResult.Failure(
                        NetWorkException.NetWorkConnectionException(
                            "设备时间异常"
                        )
                    )
                )
            } else {
                emit((BaseResponseResult.Failure(it)))
            }
        }

    suspend fun uploadSleepSoundFile(file: File) =
        uploadFile(file, "sleepsound").onEach {
            // Failures pass through the flow unchanged.
            if (it !is BaseResponseResult.Success) {
                return@onEach
            }
            runCatching {
                // Mirrors the file into the audio cache under its OSS object path. Copy errors are
                // ignored, and the emitted value is the same either way.
                FileUtils.copy(file, File(audioCachePath, (it.value as OssFileUploadParams).fileOssPath))
            }
        }

}
