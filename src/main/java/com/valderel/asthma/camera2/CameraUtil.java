/*
 * Helpers for the legacy android.hardware.Camera API. chooseSize picks a preview size from those
 * the camera supports, openDefaultCamera opens the first back-facing camera, and createMediaFile
 * builds a timestamped path for a photo or video. Each method is static and holds no state.
 */
package com.valderel.asthma.camera2;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CameraUtil {

	/**
	 * Values accepted by createMediaFile; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Also used as the name of the media folder under Downloads.
	 */
	private static final String TAG = "CameraSample";

	/**
	 * Sorts supported preview sizes by height, then width, and returns the exact width-by-height
	 * match, or the middle size when nothing matches; an empty list returns null.
	 */
	public static Camera.Size chooseSize(Camera camera, int width, int height) {
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		Collections.sort(sizes, new SizeComparator());
		Camera.Size chooseSize = null;
		if (sizes != null && sizes.size() > 0) {
			boolean isFitable = false;
			Iterator<Camera.Size> iterator = sizes.iterator();
			while (iterator.hasNext()) {// 遍历尺寸，选择合适尺寸
				Camera.Size size = iterator.next();
				// Logs every supported size up to the match.
				com.orhanobut.logger.Logger.t("wzy.size").e("当前手机支持的分辨率：" + size.width + "*" + size.height);
				if (size != null && size.width == width && size.height == height) {
					isFitable = true;
					chooseSize = size;
					break;
				}
			}
			if (!isFitable) {
				// 没有匹配的尺寸时取中间的尺寸
				chooseSize = sizes.get((sizes.size() / 2));
			}
		} else {
			return null;
		}
		return chooseSize;
	}

	public static Camera openDefaultCamera() {
		int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		return openCameraFacing(cameraFacing);
	}

	/**
	 * Returns only a File path and does not create the file; it returns null if storage is not
	 * mounted, the folder cannot be created, or the type is unknown.
	 */
	public static File createMediaFile(int mediaType) {
		String cameteSatate = Environment.getExternalStorageState();
		if (!cameteSatate.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		File mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), TAG);
		if (!mediaDir.exists()) {
			if (!mediaDir.mkdirs()) {
				Log.d(TAG, "failed to create directory");
				return null;
			}
		}
		// Names have one-second resolution, so two calls within the same second give the same
		// path.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeString = sdf.format(new Date());
		File mediaFile = null;
		if (mediaType == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaDir.getPath() + File.separator + "IMG_" + timeString + ".jpg");
		} else if (mediaType == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaDir.getPath() + File.separator + "VID_" + timeString + ".mp4");
		} else {
			return null;
		}
		return mediaFile;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static Camera openCameraFacing(int cameraFacing) {
		// Opens the first camera with the requested facing; if that open throws, it returns null
		// without trying later cameras.
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == cameraFacing) {
				try {
					return Camera.open(i);
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	private static class SizeComparator implements Comparator<Camera.Size> {
		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			return compareSize(lhs, rhs);
		}

		private int compareSize(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.height != rhs.height) {
				// Negative when lhs is shorter, which gives ascending order.
				return lhs.height - rhs.height;
			} else if (lhs.width != rhs.width) {
				return lhs.width - rhs.width;
			}
			return 0;
		}
	}
}
