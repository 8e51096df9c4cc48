/*
 * Downloads an image URL on a background thread into a timestamped .jpg under a folder in external
 * storage, then registers the file with the media store. download sets cachePath and fileName and
 * starts a thread that calls downloadFile, which enqueues an OkHttp call. On a successful
 * response, writeResponseToFile streams the body to disk, the callback gets onSuccess, and the
 * file is inserted into MediaStore and announced with a media-scan broadcast. A network failure, a
 * non-2xx status or a write error each end in onFailure.
 */
package com.valderel.asthma.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.api.ProgressResponseBody;
import com.valderel.asthma.callback.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ImageDownloader {

    private Context context;
    private String cachePath;
    private String fileName;
    /**
     * Appended to the storage root; because StorageUtil's path already ends in a separator, the
     * folder sits directly under the root.
     */
    private final String folderName = "asthmaImage";
    /**
     * Methods are called from OkHttp's callback thread, not the UI thread.
     */
    interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }
    public ImageDownloader(Context context) {
        this.context = context;
    }
    /**
     * Lazily created shared instance that keeps the first caller's context.
     */
    public static ImageDownloader instance;
    public static ImageDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDownloader(context);
        }

        return instance;
    }

    /**
     * Logs whole-percent progress; for example, 512 of 2048 bytes logs "25% done".
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long progress, long total, boolean done) {
            Logger.d(String.format("%d%% done\n", (100 * progress) / total));
        }
    };

    private void downloadFile(String url, final String filePath, final String fileName, final DownloadCallback callback) {
        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder().url(url).build();

        okHttpClient.newBuilder().networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        });

        // enqueue returns at once, and the Callback runs later on an OkHttp thread.
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //将response写入到SDCard中
                if (response.isSuccessful()) {

                    if (writeResponseToFile(response.body(), filePath, fileName)) {
                        // onSuccess fires before the media-store insert and the scan broadcast
                        // run.
                        callback.onSuccess();
                        try {
                            // The full path is filePath + fileName, and the join works because
                            // fileName starts with "/".
                            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                    filePath + fileName, "pic", null);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + filePath + fileName)));
                    } else {
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /*
 * 将response中的文件写入到SDCard
 */
    private boolean writeResponseToFile(ResponseBody body, String path, String fileName) {
        // Copies the body stream into path + fileName in 1 KB chunks and returns false on any
        // IOException, so the caller can choose between onSuccess and onFailure.
        try {
            InputStream is = body.byteStream();

            File pathFile = new File(path);
            if (!pathFile.exists()) {
                // mkdir creates only this last directory, so the storage root must already exist.
                pathFile.mkdir();
            }

            String filePath = path + fileName;
            File file = new File(filePath);
            FileOutputStream fos = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int ch = -1;
            while ((ch = is.read(buf)) != -1) {
                fos.write(buf, 0, ch);
            }
            fos.flush();
            fos.close();
            is.close();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void download(final String url, final DownloadCallback callback) {
        // Example: with root "/storage/emulated/0/" the file becomes
        // "/storage/emulated/0/asthmaImage/<millis>.jpg"; these fields are read again when the
        // thread runs.
        cachePath = StorageUtil.getStoragePath() + folderName;
        fileName = "/" + System.currentTimeMillis() + ".jpg";
        // The thread only calls downloadFile, which queues the request and returns.
        new Thread(new Runnable() {

            @Override
            public void run() {
                downloadFile(url, cachePath, fileName, callback);

            }
        }).start();
    }
}
