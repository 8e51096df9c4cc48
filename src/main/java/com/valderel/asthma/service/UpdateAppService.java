/*
 * Downloads an APK named by the intent extras into a folder under the app's storage path, then
 * records the file name in preferences and stops itself. onStartCommand reads the URL and file
 * name into fields, startDownload spawns a thread that calls downloadApk, and OkHttp runs the
 * request on its own threads, where onResponse writes the file. Only after a successful write does
 * message 1 reach the main-thread handler, which saves apkFileName and calls stopSelf; any failure
 * leaves the service running with nothing saved.
 */
package com.valderel.asthma.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.valderel.asthma.api.ProgressResponseBody;
import com.valderel.asthma.callback.ProgressListener;
import com.valderel.asthma.util.IntentExtras;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.StorageUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class UpdateAppService extends Service {

    private Notification notification = null;
    private NotificationManager notificationManager = null;
    private String apkUrl;
    private String downloadDir;

    private String apkFileName;


    /**
     * Built with the no-argument constructor on the thread that creates the service, the main
     * thread, so the preference write and stopSelf run there rather than on the network thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PrefsUtil.put(UpdateAppService.this, IntentExtras.saveFileName, apkFileName);
                    com.orhanobut.logger.Logger.d("下载完成！！！！！！！");
                    stopSelf();
                    break;
            }
        }
    };
    /**
     * Logs an integer percentage; for example, 512 of 2048 bytes gives 25.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {
            com.orhanobut.logger.Logger.d(String.format("%d%% done\n", (100 * bytesRead) / contentLength));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the fields as they were; with no URL, nothing is downloaded.
        if (intent != null) {
            apkUrl = intent.getStringExtra("apkUrl");
            apkFileName = intent.getStringExtra(IntentExtras.saveFileName);
            com.orhanobut.logger.Logger.d("apkUrl is: " + apkUrl + " mSaveFileName " + apkFileName);
        }
        if (!TextUtils.isEmpty(apkUrl)) {
            startDownload(apkUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns right after enqueueing; the response is handled asynchronously on an OkHttp worker
     * thread, so the calling thread ends at once.
     */
    private void downloadApk(String url, final String dir, final String fileName) {
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        httpClient.newBuilder().networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        });
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Message 1 is sent only when the HTTP status is successful and the whole body was
                // written.
                if (response.isSuccessful() && writeResponseToFile(response.body(), dir, fileName)) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Creates dir if it is absent (mkdir makes one level only), then streams the body into dir +
     * fileName. The two are joined by plain concatenation, so any separator must already end dir
     * or start fileName. Returns true only when the whole body was copied.
     */
    private boolean writeResponseToFile(ResponseBody body, String dir, String fileName) {
        try {
            InputStream inputStream = body.byteStream();
            File downloadFile = new File(dir);
            if (!downloadFile.exists()) {
                downloadFile.mkdir();
            }
            String fileNameString = dir + fileName;
            File apkFile = new File(fileNameString);
            FileOutputStream fo = new FileOutputStream(apkFile);
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[1024];
            int length = -1;
            while ((length = inputStream.read(buf)) != -1) {
                fo.write(buf, 0, length);
            }
            fo.flush();
            fo.close();
            inputStream.close();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开始下载APK
     *
     * @param url
     */
    public void startDownload(final String url) {
        // downloadDir is recomputed on each call and read by the thread below.
        downloadDir = StorageUtil.getStoragePath() + "asthmaDownload";
        Thread downloadApkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //开始执行下载耗时操作
                downloadApk(url, downloadDir, apkFileName);
            }
        });
        downloadApkThread.start();
    }


}
