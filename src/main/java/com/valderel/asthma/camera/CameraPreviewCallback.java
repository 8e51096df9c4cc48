/*
 * Camera preview callback that sends a frame, with the configured camera resolution, to the
 * handler given by setHandler. It then clears the handler, so each registration yields at most one
 * message. Callers must call setHandler again for every further frame they want; frames that
 * arrive with no handler are logged and dropped.
 */
package com.valderel.asthma.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.orhanobut.logger.Logger;

/**
 * 相机预览回调
 * Forwards a preview frame together with the camera resolution to a handler.
 */
final class CameraPreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = "f";

    private final CameraConfigManager configManager;
    private final boolean oneShot;
    private Handler handler;
    //message code sent to the handler
    private int message;

    CameraPreviewCallback(CameraConfigManager configManager, boolean useOneShotPreviewCallback) {
        this.configManager = configManager;
        this.oneShot = useOneShotPreviewCallback;
    }

    void setHandler(Handler previewHandler, int previewMessage) {
        this.handler = previewHandler;
        this.message = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        // When not in one-shot mode, the preview callback is removed from the camera here, so
        // later frames stop reaching this object.
        if (!oneShot) {
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            // arg1 and arg2 carry the resolution width and height, and obj carries the raw frame
            // bytes.
            Message msg = handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data);
            msg.sendToTarget();
            handler = null;
        } else {
            Logger.t(TAG).d("Got preview callback, but no handler for it");
        }
    }

}
