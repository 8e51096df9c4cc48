/*
 * Static helpers that decode a picture file at reduced size, encode a bitmap as JPEG bytes and
 * decode such bytes back.
 */
package com.valderel.asthma.imageselecter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片解码与压缩
 */
public class BitmapLoader {

    /**
     * Decodes the file at a power-of-two sample size, so that the result is no larger than about
     * maxWidth by maxHeight.
     */
    public static Bitmap loadSampled(String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so no pixels are loaded for the measurement.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000 by 3000 file with maxima 1000 by 1000 gives 2000 ≥ 1000 so 2, then 1000
        // ≥ 1000 so 4, then 500 and 375 stop the loop, decoding at 1000 by 750.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static byte[] compressToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
