/*
 * Wraps an OkHttp ResponseBody so that reading its source reports download progress. The
 * constructor passes the body's content length to ProgressListener.onPreExecute. Each read through
 * source() then calls update with the running byte total and whether the end was reached.
 */
package com.telvibex.tmt.update;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody
{
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    /**
     * Created on the first source() call and reused after that, so every read goes through the
     * counting wrapper.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener)
    {
        this.responseBody = responseBody;
        this.progressListener = progressListener;

        //预设文件总大小
        if(progressListener != null) {
            // The length comes from the wrapped body; OkHttp gives -1 when it is unknown.
            progressListener.onPreExecute(contentLength());
        }
    }

    @Override
    public MediaType contentType()
    {
    return responseBody.contentType();
}

    @Override
    public long contentLength()
    {
    return responseBody.contentLength();
}

    @Override
    public BufferedSource source()
    {
        if (bufferedSource == null)
        {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source)
{
    return new ForwardingSource(source) {
        // Counts across all reads of this body and is never reset.
        long totalBytesRead = 0L;

        @Override
        public long read(Buffer sink, long byteCount) throws IOException
        {
            long bytesRead = super.read(sink, byteCount);
            // read() returns the number of bytes read, or -1 if this source is exhausted.
            //如果是-1，下载完成
            totalBytesRead += bytesRead != -1 ? bytesRead : 0;

            if(progressListener != null) {
                // Called after each read, including the final one that returns -1, where done is
                // true and the total stays unchanged.
                progressListener.update(totalBytesRead, bytesRead == -1);
            }
            return bytesRead;
        }
    };
}

    public interface ProgressListener
{
    //构造时以contentLength调用
    void onPreExecute(long contentLength);

    void update(long totalBytes, boolean done);
}
}
