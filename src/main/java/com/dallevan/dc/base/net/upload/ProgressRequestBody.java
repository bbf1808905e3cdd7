/*
 * Wraps a request body so that each chunk written to the network sink is counted and reported to
 * an UploadCallback with the running total. contentType and contentLength come from the wrapped
 * body unchanged.
 */
package com.dallevan.dc.base.net.upload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装请求体，写出时通过 UploadCallback 报告已写字节数。
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final UploadCallback callback;

    public ProgressRequestBody(RequestBody requestBody, UploadCallback callback) {
        this.requestBody = requestBody;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // If the wrapped body reports -1 for an unknown length, done is never true.
        final long total = contentLength();
        // A new counting sink on each writeTo call restarts written at zero if the body is written
        // again.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (callback != null) {
                    callback.onProgress(written, total, written == total);
                }
            }
        });
        requestBody.writeTo(counting);
        // Okio.buffer holds bytes until it is flushed; without this flush the last chunk would
        // never reach sink or the callback.
        counting.flush();
    }
}
