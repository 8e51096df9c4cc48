/*
 * Records the camera's current preview size as a point, x the width and y the height; it is null
 * until initFromCameraParameters has run.
 */
package com.valderel.asthma.camera;

import android.graphics.Point;
import android.hardware.Camera;

/**
 * 相机预览分辨率
 */
final class CameraConfigManager {

    private Point cameraResolution;

    void initFromCameraParameters(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }
}
