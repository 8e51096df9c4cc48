/*
 * Forwards the camera's auto-focus result to a handler as one message, delayed by 1.5 seconds,
 * carrying the what code given to setHandler and the success flag as its object. The handler is
 * cleared after each callback, so setHandler must be called before every focus request.
 */
package com.valderel.asthma.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * 本类用于自动对焦
 * Camera.AutoFocusCallback 自动对焦实现类
 */

final class CameraAutoFocusCallback implements Camera.AutoFocusCallback{
    private static final String TAG = "a";

    private Handler handler;
    private int messageWhat;

    void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.messageWhat = message;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(messageWhat, success);
            handler.sendMessageDelayed(message, 1500L);
            handler = null;
        } else {
            com.orhanobut.logger.Logger.t(TAG).d("Got auto-focus callback, but no handler for it");
        }
    }

}
