/*
 * Records a video of at most 60 seconds from the default camera into a file, then passes the file
 * path, the recorded seconds and a post id to an upload screen. onCreate opens the camera and adds
 * a SurfaceView preview whose surface callbacks configure the camera and start the preview. A
 * capture click starts a one-second Timer and a background RecordTask that prepares and starts the
 * MediaRecorder. Timer ticks reach the main thread through timerHandler, and finishRecording runs
 * when the countdown hits zero or on a second click. The camera field is shared by preview,
 * recorder and cleanup: it is unlocked for the recorder and locked again in releaseRecorder,
 * onPause releases only the recorder, and onDestroy releases the camera.
 */
package com.valderel.asthma.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.MediaIntent;
import com.valderel.asthma.camera2.CameraUtil;
import com.valderel.asthma.ottomodel.VideoUploadOttoModel;
import com.valderel.asthma.util.ScreenUtils;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.SharedHolder;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaActivity extends BaseActivity implements View.OnClickListener {

    private Camera camera;// 用来激活摄像头
    private CameraPreview previewView;// 预览显示
    private MediaRecorder mediaRecorder;// 录制视频的类

    private RelativeLayout previewContainer;
    private TextView backButton;
    private TextView timerText;
    private Button captureButton;
    private Timer timer;
    private TimerTask timerTask;

    private int screenWidth;
    private int screenHeight;

    /**
     * Set true on the RecordTask background thread once the recorder has started, and read on the
     * main thread by onCaptureClick and onPause to decide between stopping and starting.
     */
    private boolean recording = false;// 判断是否正在录制，默认为"否"

    /**
     * Set by prepareVideoRecorder to the newly created media file and handed on by
     * finishRecording; null until the first prepare.
     */
    private String outputFilePath;


    /**
     * Requested preview size; configureCamera overwrites both with the size CameraUtil.chooseSize
     * returns, so later calls ask for the last chosen size instead of 480x320.
     */
    private int previewWidth = 480;
    private int previewHeight = 320;
    /**
     * Decremented on the Timer thread once per tick; finishRecording derives the recorded length
     * from it.
     */
    private int remainingSeconds = 60;
    private String postId = "";
    /**
     * 60 * 1000 = 60000 ms, passed to MediaRecorder.setMaxDuration to match the 60-second
     * countdown.
     */
    private int maxDurationMs = 60 * 1000;


    private void setCaptureText(String msg) {
        captureButton.setText(msg);
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so view updates here are allowed; message what 0 carries the remaining seconds as an
     * Integer in obj.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int seconds = (Integer) msg.obj;
                // Pads single digits, so 7 shows as 07 while 12 shows as 12.
                if (seconds < 10) {
                    timerText.setText("剩余：0" + seconds);
                } else {
                    timerText.setText("剩余：" + String.valueOf(seconds));
                }

                // At zero the timer is cancelled before finishRecording so no further tick
                // arrives, and the button goes back to its start label.
                if (seconds == 0) {
                    timer.cancel();
                    timerTask.cancel();
                    finishRecording();
                    setCaptureText("拍摄");
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_layout);
        initData();
        initViews();

    }




    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Does nothing when no recorder exists, so the several callers can all invoke it without
     * checking first.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // stop recording and release mediaRecorder
            try {
                mediaRecorder.stop();// 停止录制
            } catch (RuntimeException e) {
                Logger.v("RuntimeException stopping MediaRecorder: " + e.getMessage());
            }
            mediaRecorder.reset(); // 清除recorder配置
            mediaRecorder.release(); // 释放recorder对象
            mediaRecorder = null;
            // prepareVideoRecorder unlocked the camera for the recorder; lock gives control back
            // to this Camera object before the preview is stopped.
            camera.lock(); // 把camera重新锁起来

            camera.stopPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // timer and timerTask are always created together in startTimer, so checking timer covers
        // both.
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
        }
        // Drops a tick already queued so finishRecording cannot fire after the screen has paused;
        // a paused recording is never handed to the upload screen.
        timerHandler.removeMessages(0);
        if (recording) {
            recording = false;
            setCaptureText("拍摄");
            timerText.setText("剩余：" + String.valueOf(60));
        }
        releaseRecorder();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is released only here; the preview callback and surface callback are removed
        // first so no frame or surface event reaches a released camera.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            previewView.getHolder().removeCallback(previewView);
            camera.release();
            camera = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Pairs with the register call in initData.
        SharedHolder.getSharedInstance().unregister(this);
    }

    private void initData() {
        // May be null when the extra is absent; it is forwarded unchanged to the upload screen.
        postId = getIntent().getStringExtra("postId");
        SharedHolder.getSharedInstance().register(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
    }

    /**
     * The camera is opened before CameraPreview is built because the preview's constructor
     * attaches its frame callback only when camera is non-null.
     */
    private void initViews() {
        captureButton = (Button) findViewById(R.id.button_capture);
        camera = CameraUtil.openDefaultCamera();
        if (camera == null) {
            showToast("请开启相关摄像头权限");
        }
        backButton = (TextView) findViewById(R.id.media_back_btn);
        backButton.setOnClickListener(this);
        previewView = new CameraPreview(MediaActivity.this);
        timerText = (TextView) findViewById(R.id.media_timer_view);
        timerText.setText("剩余：" + String.valueOf(60));
        configureCamera();


        previewContainer = (RelativeLayout) findViewById(R.id.layout_recorder_surface);

        // Clears any earlier children so only one preview surface sits in the container; the
        // preview is then sized to the whole screen.
        if (previewContainer != null && previewContainer.getChildCount() > 0) {
            previewContainer.removeAllViews();
        }
        //顶部对齐显示surface
        RelativeLayout.LayoutParams lyParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        lyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        previewContainer.addView(previewView, lyParams);
    }

    /**
     * Preview begins only after surfaceCreated binds the camera to the holder and surfaceChanged
     * reconfigures it and calls startPreview.
     */
    class CameraPreview extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {
        SurfaceHolder holder;

        /**
         * Consumes every touch so taps on the preview go no further.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

        public CameraPreview(Context context) {
            super(context);
            holder = getHolder();
            holder.addCallback(CameraPreview.this);
            // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on newer Android versions, where
            // the type is set automatically.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            if (camera != null) {
                camera.setPreviewCallback(this);
            }
        }


        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

            // Reapplies parameters on each size change; configureCamera returns at once when
            // camera is null.
            configureCamera();

            if (camera != null) {
                camera.startPreview();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {

        }
    }

    /*----设置预览----*/
    private void configureCamera() {
        // Builds one Parameters object with a 30 fps preview, the chosen preview size, a 90-degree
        // display rotation for portrait and a focus mode, then applies it in a single call.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFrameRate(30);
        Camera.Size previewSize = CameraUtil.chooseSize(camera, previewWidth, previewHeight);
        if (previewSize != null) {
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            Logger.d("preview W H " + previewWidth + " " + previewHeight);
            parameters.setPreviewSize(previewWidth, previewHeight);
        }

        camera.setDisplayOrientation(90);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // SDK_INT above 8 means API level 9 or newer. Continuous-picture focus is used only for
        // three named device models that list it; other devices get continuous-video when listed,
        // else fixed.
        if (currentapiVersion > 8) {
            List<String> focusModes = parameters.getSupportedFocusModes();

            if (focusModes != null) {
                // check whether support continuous focus
                if ((Build.MODEL.startsWith("GT-I950")
                        || Build.MODEL.endsWith("SCH-I959")
                        || Build.MODEL.endsWith("MEIZU MX3"))
                        && focusModes.contains("continuous-picture")) {
                    parameters.setFocusMode("continuous-picture");
                } else if (focusModes.contains("continuous-video")) {
                    parameters.setFocusMode("continuous-video");
                } else {
                    parameters.setFocusMode("fixed");
                }
            }

        }

        // A rejected parameter set is caught and reported by toast, leaving the screen open.
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("相机参数错误，暂无法使用相机");
        }

    }

    /**
     * Prepares and starts the recorder off the main thread, then reports back on the main thread
     * through onPostExecute; a false result makes onRecordResult close the screen.
     */
    class RecordTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (prepareVideoRecorder()) {
                mediaRecorder.start();
                recording = true;
                return true;
            } else {
                // prepare did not succeed, release the recorder.
                releaseRecorder();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onRecordResult(result);
        }
    }

    @TargetApi(11)
    private boolean prepareVideoRecorder() {

        // Prefers the CIF profile, falls back to QCIF, and gives up with false when neither
        // exists; container and codecs are then forced to MP4, H.264 and AAC.
        CamcorderProfile cpHigh = null;

        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
            cpHigh = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF)) {
            cpHigh = CamcorderProfile.get(CamcorderProfile.QUALITY_QCIF);
        } else {
            Logger.d("prepareVideoRecorder -----------no-------------------");
            return false;
        }

        cpHigh.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        cpHigh.videoCodec = MediaRecorder.VideoEncoder.H264;
        cpHigh.audioCodec = MediaRecorder.AudioEncoder.AAC;

        mediaRecorder = new MediaRecorder();

        // setCamera needs an unlocked camera; releaseRecorder locks it again.
        camera.unlock();// 解锁摄像头，交给录制器使用
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置视频源
        // setProfile comes after both sources are set, and output file, duration and orientation
        // are set before prepare, the order MediaRecorder requires.
        mediaRecorder.setProfile(cpHigh); // 该录制器设置上面CamcorderProfile对象
        outputFilePath = CameraUtil.createMediaFile(CameraUtil.MEDIA_TYPE_VIDEO).toString();
        mediaRecorder.setOutputFile(outputFilePath);
        mediaRecorder.setMaxDuration(maxDurationMs); // 设置限定录制时间为60s

        // 视频旋转90度
        mediaRecorder.setOrientationHint(90);
        // On this single device model the video size is forced to the chosen preview size and the
        // preview surface is given to the recorder.
        if (Build.MODEL.startsWith("PLK-TL01H")) {
            cpHigh.videoFrameWidth = previewWidth;
            cpHigh.videoFrameHeight = previewHeight;
            mediaRecorder.setVideoSize(cpHigh.videoFrameWidth, cpHigh.videoFrameHeight);
            mediaRecorder.setPreviewDisplay(previewView.getHolder().getSurface());
        }

        // On either prepare failure the recorder is released here and set to null, so the release
        // in RecordTask then finds nothing to do.
        try {
            // prepare MediaRecorder
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Logger.v("IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Logger.v("IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
        return true;
    }

    /**
     * A tick runs immediately and then every 1000 ms on the Timer thread, so the label shows 59 at
     * once and reaches 0 on the sixtieth tick, about 59 seconds after the start. A new Timer is
     * created for each recording.
     */
    private void startTimer() {
        remainingSeconds = 60;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                remainingSeconds--;
                Message msg = timerHandler.obtainMessage(0, remainingSeconds);
                timerHandler.sendMessage(msg);
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    protected void onRecordResult(boolean result) {
        // finish does not return early, so the button label still changes to the done text.
        if (!result) {
            finish();
        }
        setCaptureText("完成");
    }


    /*----结束拍摄---*/
    private void finishRecording() {
        // Stops the countdown and recorder, then opens the upload screen with a MediaIntent
        // holding the path, the seconds recorded and postId; this activity stays open until the
        // upload event or the back button closes it.
        recording = false;
        timerText.setText(String.valueOf(60));
        timer.cancel();
        timerTask.cancel();
        releaseRecorder();
        previewView.setEnabled(true);
        Intent i = new Intent(MediaActivity.this, UploadVideoActivity.class);
        MediaIntent mediaIntent = new MediaIntent();
        mediaIntent.setPath(outputFilePath);
        // Seconds recorded, e.g. stopping with 42 left gives 60 - 42 = 18.
        mediaIntent.setTime(String.valueOf(60 - remainingSeconds));
        mediaIntent.setPostId(postId);
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppConstants.KEY_MEDIA_INTENT, mediaIntent);
        i.putExtras(bundle);
        startActivity(i);
    }


    /*---按钮点击事件-----*/
    public void onCaptureClick(View view) {
        // Returns without action when CommonUtils.isDebounced reports true.
        if(CommonUtils.isDebounced()){
            return;
        }
        if (recording) {// 如果是录制状态，则停止捕获
            finishRecording();
            setCaptureText("拍摄");
        } else {// 如果是非录制状态，则开始计时并捕获
            if (camera == null) {
                showToast("请开启相关摄像头权限");
            } else {
                // The countdown starts before RecordTask has prepared the recorder, so its first
                // ticks overlap the prepare, and recording stays false until the recorder has
                // started.
                startTimer();
                new RecordTask().execute(null, null, null);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_back_btn:
                finish();
                break;
        }
    }

    /**
     * Closes the recorder screen once an VideoUploadOttoModel arrives.
     */
    @Subscribe
    public void uploadVideoEvent(VideoUploadOttoModel event) {
        finish();
    }

}
