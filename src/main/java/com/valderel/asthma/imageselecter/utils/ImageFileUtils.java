/*
 * Makes the file a camera picture is saved into, named from the current time and placed in the
 * app's pictures directory or the cache directory.
 */
package com.valderel.asthma.imageselecter.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照图片文件
 */
public class ImageFileUtils {

    /**
     * Creates an empty JPEG file for the camera to write into, in the app's own pictures folder
     * (the cache folder when there is no external storage).
     */
    public static File createImageFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // A directory that cannot be created is reported as IOException, the same failure the
        // caller already handles from createTempFile.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The timestamp is only a prefix: createTempFile appends a unique number before .jpg, so
        // two calls in the same second still get different files.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        return File.createTempFile(name, ".jpg", dir);
    }
}
