/*
 * Wraps an OkHttp request body so that each chunk written to the network is counted and reported
 * to a ProgressListener. writeTo places a counting ForwardingSink under a new buffer, lets the
 * wrapped body write into that buffer, and then flushes. Content type and length come unchanged
 * from the wrapped body.
 */
package com.telvibex.tmt.apkupdate;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**自定义 RequestBody*/
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressListener progressListener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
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
        // Each call gets a counting sink around the sink it is given, so a retried request gets
        // its body again.
        bufferedSink = Okio.buffer(wrapSink(sink));
        requestBody.writeTo(bufferedSink);
        // The counting sink sits below the buffer, so bytes still held in the buffer are neither
        // sent nor counted until this flush; without it the final progress calls could be missing.
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long totalBytes = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read on the first write and kept. If contentLength() returns 0 it
                // is asked again on every write, and if it returns -1 the done flag stays false. A
                // 1000-byte body written as 600 then 400 bytes gives (600, 1000, false) and then
                // (1000, 1000, true).
                if (totalBytes == 0) {
                    totalBytes = contentLength();
                }
                bytesWritten += byteCount;

                if (progressListener != null) {
                    // 可在该回调中获取到当前文件上传的进度
                    progressListener.onProgress(bytesWritten, totalBytes, bytesWritten == totalBytes);
                }
            }
        };
    }
}
