/*
 * Fetches one image URL for Glide over OkHttp and returns the body as a stream. Glide calls
 * loadData, which enqueues an asynchronous call with this object as the OkHttp callback.
 * onResponse or onFailure then reports to the stored Glide callback on OkHttp's thread. The
 * response body and the wrapped stream are kept in fields so that cleanup, which Glide calls once
 * it is done with the data, can close them. cancel only aborts the call in flight.
 */
package com.dortemex.squirrelsleep.core.glide

import android.util.Log
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.util.ContentLengthInputStream
import com.bumptech.glide.util.Preconditions
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class OkHttpStreamFetcher(
    private val client: Call.Factory,
    private val url: GlideUrl
): DataFetcher<InputStream> , Callback{
    private var inputStream: InputStream? = null
    private var responseBody: ResponseBody? = null
    private var callback: DataFetcher.DataCallback<in InputStream>? = null

    /**
     * Volatile because cancel may run on a different thread from the one that set the call in
     * loadData.
     */
    @Volatile
    private var call: Call? = null

    override fun loadData(
        priority: Priority,
        callback: DataFetcher.DataCallback<in InputStream>
    ) {
        val requestBuilder = Request.Builder().url(url.toStringUrl())
        // Copies any headers carried by the GlideUrl onto the OkHttp request.
        for (entry in url.headers.entries) {
            requestBuilder.addHeader(entry.key, entry.value)
        }
        val request = requestBuilder.build()
        // Stored before enqueue, so it is already set when either OkHttp callback runs.
        this.callback = callback
        call = client.newCall(request)
        call!!.enqueue(this)
    }

    /**
     * Closes the wrapped stream first, then the body. An IOException from the stream is swallowed
     * so that the body still gets closed.
     */
    override fun cleanup() {
        try {
            if (inputStream != null) {
                inputStream!!.close()
            }
        } catch (e: IOException) {
            //ignore
        }
        if (responseBody != null) {
            responseBody!!.close()
        }
        callback = null
    }

    override fun cancel() {
        val local = call
        local?.cancel()
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }

    // 请求失败
    override fun onFailure(call: Call, e: IOException) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "OkHttp failed to obtain result", e)
        }
        callback!!.onLoadFailed(e)
    }

    // 请求成功
    override fun onResponse(call: Call, response: Response) {
        responseBody = response.body
        if (response.isSuccessful) {
            // ContentLengthInputStream throws an IOException if the stream ends before the
            // declared length. A length of -1 means unknown and is not checked.
            val contentLength: Long = Preconditions.checkNotNull(responseBody).contentLength()
            inputStream = ContentLengthInputStream.obtain(responseBody!!.byteStream(), contentLength)
            callback!!.onDataReady(inputStream)
        } else {
            // A non-2xx response is reported with its status message and code. The body is still
            // held in responseBody, so cleanup closes it.
            callback!!.onLoadFailed(HttpException(response.message, response.code))
        }
    }

    companion object {
        private const val TAG = "OkHttpFetcher"
    }
}
