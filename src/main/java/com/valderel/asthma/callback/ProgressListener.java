package com.valderel.asthma.callback;

/**
 * The only implementation shown reports done on the final read, when the byte total no longer
 * grows.
 */
public interface ProgressListener {
    /**
     * @param totalBytesRead 已读取字节数
     * @param contentLength  内容总长度
     * @param done           是否读取完毕
     */
    void onProgress(long totalBytesRead, long contentLength, boolean done);
}
