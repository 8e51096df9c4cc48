/*
 * A process-wide holder of the scanning camera: init must run before get returns anything,
 * openCamera starts the preview on a surface, requestPreviewFrame asks for single frames through
 * the shared preview callback, and closeCamera releases the device. The framing rectangle depends
 * only on the screen.
 */
package com.valderel.asthma.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码相机：打开、关闭预览，给出取景框
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private final CameraConfigManager configManager = new CameraConfigManager();
    private final CameraPreviewCallback previewCallback = new CameraPreviewCallback(configManager, true);
    private Camera camera;
    private Rect framingRect;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls do nothing.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openCamera(SurfaceHolder holder) throws IOException {
        // A second open while the camera is held does nothing, so the surface is not rebound.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            // The preview size is recorded before the preview starts, so frame requests made after
            // openCamera have it available.
            configManager.initFromCameraParameters(camera);
            camera.startPreview();
        }
    }

    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field lets a later openCamera open the device again.
            camera = null;
        }
    }

    /**
     * Hands the camera's next preview frame to handler as message (arg1 and arg2 the preview size,
     * obj the frame's bytes); one frame per request.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        // With no open camera the request is dropped and no message is ever sent, so the handler
        // receives nothing.
        if (camera != null) {
            previewCallback.setHandler(handler, message);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * A centred square of three quarters of the screen's shorter side.
     */
    public Rect getFramingRect() {
        // Computed once and then reused; on a 1080 by 1920 screen size is 810, left 135 and top
        // 555, giving (135, 555, 945, 1365).
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }
}
