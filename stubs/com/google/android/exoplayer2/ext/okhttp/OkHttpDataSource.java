/*
 * Opens one blocking OkHttp request per open and reads the body up to the length that open
 * returned. Unlike the extension, every request is a GET that ignores the DataSpec's method and
 * body. The Factory offers no user agent, cache control or content-type predicate.
 */
package com.google.android.exoplayer2.ext.okhttp;

// Stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer:extension-okhttp, not
// served): an HttpDataSource that reads a DataSpec's URI through an OkHttp Call.Factory, with
// Range requests for positions and lengths.

import android.net.Uri;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

    public static final class Factory implements HttpDataSource.Factory {
        private final Call.Factory callFactory;
        private final Map<String, String> defaultRequestProperties = new HashMap<>();

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            this.defaultRequestProperties.clear();
            this.defaultRequestProperties.putAll(defaultRequestProperties);
            return this;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            return new OkHttpDataSource(callFactory, defaultRequestProperties);
        }
    }

    private final Call.Factory callFactory;
    private final Map<String, String> requestProperties = new HashMap<>();
    @Nullable private DataSpec dataSpec;
    @Nullable private Response response;
    @Nullable private InputStream stream;
    private long bytesToRead;
    private long bytesRead;
    private boolean opened;

    private OkHttpDataSource(Call.Factory callFactory, Map<String, String> defaultRequestProperties) {
        super(/* isNetwork= */ true);
        this.callFactory = callFactory;
        this.requestProperties.putAll(defaultRequestProperties);
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        bytesRead = 0;
        transferInitializing(dataSpec);
        HttpUrl url = HttpUrl.parse(dataSpec.uri.toString());
        if (url == null) {
            throw new HttpDataSourceException("Malformed URL", dataSpec,
                    PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS, HttpDataSourceException.TYPE_OPEN);
        }
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> e : requestProperties.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : dataSpec.httpRequestHeaders.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-"
                    + (dataSpec.length != C.LENGTH_UNSET ? (dataSpec.position + dataSpec.length - 1) : "");
            builder.header("Range", range);
        }
        try {
            response = callFactory.newCall(builder.build()).execute();
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        Response response = this.response;
        ResponseBody body = response.body();
        int code = response.code();
        // Every failed reply throws here with an empty body. The extension instead reads the error
        // body into the exception, and treats a 416 whose range starts at the document's end as an
        // empty read.
        if (!response.isSuccessful() || body == null) {
            Map<String, List<String>> headers = response.headers().toMultimap();
            closeQuietly();
            throw new InvalidResponseCodeException(code, response.message(), null, headers, dataSpec, new byte[0]);
        }
        stream = body.byteStream();
        // A 200 reply to a ranged request carries the whole object: skip to the position.
        long skip = (code == 200 && dataSpec.position != 0) ? dataSpec.position : 0;
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else {
            long contentLength = body.contentLength();
            bytesToRead = contentLength != -1 ? contentLength - skip : C.LENGTH_UNSET;
        }
        opened = true;
        transferStarted(dataSpec);
        try {
            while (skip > 0) {
                long skipped = stream.skip(skip);
                if (skipped <= 0) {
                    throw new IOException("Cannot skip to position " + dataSpec.position);
                }
                skip -= skipped;
            }
        } catch (IOException e) {
            closeQuietly();
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        if (length == 0) {
            return 0;
        }
        if (bytesToRead != C.LENGTH_UNSET) {
            long remaining = bytesToRead - bytesRead;
            if (remaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            length = (int) Math.min(length, remaining);
        }
        int read;
        try {
            read = stream.read(buffer, offset, length);
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesRead += read;
        bytesTransferred(read);
        return read;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public int getResponseCode() {
        return response == null ? -1 : response.code();
    }

    @Override
    public void close() {
        if (opened) {
            opened = false;
            transferEnded();
        }
        closeQuietly();
    }

    private void closeQuietly() {
        if (response != null) {
            response.close();
            response = null;
        }
        stream = null;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }
}
