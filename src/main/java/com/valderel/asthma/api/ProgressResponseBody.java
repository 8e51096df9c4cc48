/*
 * Wraps a response body so that reading it through source() reports cumulative download progress
 * to a listener. Content type and length are passed straight through to the wrapped body. The
 * forwarding source adds each chunk's byte count to a running total and calls the listener after
 * every read, including the final end-of-stream read.
 */
package com.valderel.asthma.api;

import com.valderel.asthma.callback.ProgressListener;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 文件进度下载
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final ProgressListener listener;
    /**
     * Built once on the first source() call; later calls return the same wrapper, so the running
     * total keeps accumulating.
     */
    private BufferedSource bufferedSource;

    /**
     * @param body     原始响应体
     * @param listener 进度监听
     */
    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // Running byte count for this one wrapper.
            long totalBytes = 0;

            /**
             * @param sink      加载数据
             * @param byteCount 最多读取的字节数
             * @return 本次读取的字节数，读取完毕时为-1
             * @throws IOException 读取失败
             */
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // Reads of 8192 bytes, then 4000, then -1 give totals 8192, 12192, 12192, with the
                // end-of-stream -1 not subtracted.
                totalBytes += bytesRead != -1 ? bytesRead : 0;
                // contentLength is -1 when the length is unknown; done is true only on the read
                // that returns -1.
                listener.onProgress(totalBytes, body.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
