/*
 * Uploads a list of local images to Qiniu storage one at a time, starting each next upload from
 * the completion handler of the one before. upload stores the token, the paths, the callback and a
 * fresh key list, then starts at index. Each step runs on a new thread that decodes the image,
 * encodes it to bytes and calls put. On success the key is added and index moves on; after the
 * last image, index resets and onSuccess receives all the keys. On any failure, index resets and
 * onFailure is called. All of this state lives in fields that the chain shares, and upload
 * replaces it for the whole batch.
 */
package com.valderel.asthma.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.orhanobut.logger.Logger;
import com.valderel.asthma.imageselecter.utils.BitmapLoader;
import com.valderel.asthma.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ImageUploader {
    private UploadManager uploadManager;
    private Context context;
    private ArrayList<String> imagePaths;
    private ArrayList<String> uploadedUrls;
    /**
     * Points to the path being uploaded. It goes back to 0 after the last image or after a
     * failure, so the next batch starts from its first path.
     */
    private int index = 0;
    private String token;
    private UploadCallback callback;


    public ImageUploader(Context context) {
        this.context = context;
        uploadedUrls = new ArrayList<>();
        uploadManager = newUploadManager();
    }

    /**
     * The setting (a system property) that points uploads at another host; without it the SDK
     * picks its own upload zone.
     */
    public static final String UPLOAD_HOST_SETTING = "asthma.upload.host";

    public static UploadManager newUploadManager() {
        // When the property is not set, the default UploadManager is used; when it is set, a
        // FixedZone with only that one host is used.
        String host = System.getProperty(UPLOAD_HOST_SETTING);
        if (host == null) {
            return new UploadManager();
        }
        return new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{host})).build());
    }


    // Uploads the images one after another and reports the collected keys at the end.
    private UpCompletionHandler completionHandler = new UpCompletionHandler() {


        @Override
        public void complete(String key, ResponseInfo err, JSONObject response) {
            // With 3 paths, each success moves index from 0 to 1, to 2, to 3, and the third
            // completion calls onSuccess with three keys.
            if (err.isOK()) {
                uploadedUrls.add(key);
                index++;
                if (index < imagePaths.size()) {
                    uploadImage(index, imagePaths, token);
                } else {
                    index = 0;
                    if(callback != null){
                        callback.onSuccess(uploadedUrls);
                    }

                }

            } else {
                index = 0;
                if(callback != null){
                    callback.onFailure(err,response);
                }
            }
        }
    };

    /**
     * Only the progress handler is supplied here; it logs the percentage for each key.
     */
    private UploadOptions progressHandler = new UploadOptions(
            null, null, false, new
            UpProgressHandler() {
        @Override
        public void progress(String key, double percent) {
            Logger.d("upload  " + key + ": " + percent);
        }
    }, null);

    private void uploadImage(final int index, final ArrayList<String> paths, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (paths.size() <= 0) return;
                long time = System.currentTimeMillis();
                Bitmap bitmap;
                byte[] datas = null;
                String filePath = paths.get(index);
                int width = 0, height = 0;

                try {
                    // The image is decoded with sampling bounded by 1200 by 900 and then encoded
                    // as PNG bytes; any exception is caught, so the key is still built and put is
                    // still called.
                    bitmap = BitmapLoader.loadSampled(filePath, 1200.0f, 900.0f);
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    datas = CommonUtils.bitmapToPngBytes(bitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The key holds the upload time, a random id and the decoded width and height,
                // which stay 0 when decoding fails.
                String key = "valderel/pro/img/android/" + time +"/"+ CommonUtils.randomUuid() + "__" + width + "__" + height + "__" + ".jpg";
                uploadManager.put(datas, key, token, completionHandler, progressHandler);

            }
        }).start();

    }

    public void upload(String token, ArrayList<String> imagePaths,UploadCallback callback) {
        this.callback = callback;
        this.imagePaths = imagePaths;
        this.token = token;
        // A fresh list for each batch keeps keys from an earlier batch out of the list passed to
        // onSuccess.
        this.uploadedUrls = new ArrayList<>();
        uploadImage(index, this.imagePaths, this.token);
    }


    public interface UploadCallback {
        void onSuccess(ArrayList<String> uploadedUrls);

        void onFailure(ResponseInfo err, JSONObject response);
    }

}
