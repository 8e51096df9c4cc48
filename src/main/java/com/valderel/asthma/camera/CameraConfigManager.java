package com.valderel.asthma.camera;

import android.graphics.Point;

/**
 * 相机预览分辨率
 */
final class CameraConfigManager {

    private Point cameraResolution;

    Point getCameraResolution() {
        return cameraResolution;
    }
}
