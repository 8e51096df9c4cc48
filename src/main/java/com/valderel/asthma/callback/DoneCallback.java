package com.valderel.asthma.callback;

/**
 * 接口返回
 */
public interface DoneCallback {
    /**
     * 结束
     */
    void onDone();
}
