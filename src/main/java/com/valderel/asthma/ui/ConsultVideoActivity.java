/*
 * Plays one consult video whose URL and thumbnail arrive as intent extras packed by start. On
 * creation it reads those extras, builds an orientation listener, sets up the player and clicks
 * its start button. The listener maps sensor angles into four narrow windows; on the first
 * landscape reading after portrait, and only once playback has been marked as started, it asks the
 * player to go full screen after 100 ms. The listener is enabled in onResume and disabled in
 * onPause, where all videos are also released. Both the back button and the back key finish the
 * activity with a slide-out animation.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.view.MyJCVideoPlayer;

import healthcareinc.mjcvideoplayer.JCBuriedPointStandard;
import healthcareinc.mjcvideoplayer.JCVideoPlayer;

/**
 * 播放私护主题中的视频
 *
 */

public class ConsultVideoActivity extends BaseActivity implements View.OnClickListener {
    private MyJCVideoPlayer videoPlayer;
    private String videoUrl = "";
    private String videoPicUrl = "";
    private OrientationEventListener orientationListener;
    private ImageView backButton;

    /**
     * Keys written here must match those read in readIntentExtras.
     */
    public static void start(Context context, String videoUrl, String videoPic) {
        Intent starter = new Intent(context, ConsultVideoActivity.class);
        starter.putExtra("videoUrl", videoUrl);
        starter.putExtra("videoPic", videoPic);
        context.startActivity(starter);
    }

    /**
     * 初始化视频播放器
     */
    private void initPlayer() {
        backButton = (ImageView) findViewById(R.id.consult_video_back);
        backButton.setOnClickListener(this);
        videoPlayer = (MyJCVideoPlayer) findViewById(R.id.consult_video_player);
        // An empty URL leaves the player without a source.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoPlayer.setUp(videoUrl, "");
        }
        if (!TextUtils.isEmpty(videoPicUrl)) {
            Picasso.with(this).load(videoPicUrl).into(videoPlayer.thumbImageView);
        }
        // The player's own back button is hidden; this screen's separate back button handles
        // leaving.
        videoPlayer.backButton.setVisibility(View.GONE);
        videoPlayer.setJcBuriedPointStandard(buriedPointListener);
        videoPlayer.startButton.performClick();
    }

    /**
     * 从intent中读取相关的参数
     */
    private void readIntentExtras() {
        videoUrl = getIntent().getStringExtra("videoUrl");
        videoPicUrl = getIntent().getStringExtra("videoPic");
        // The listener is only built here; it starts receiving readings when onResume enables it.
        initOrientationListener();
    }

    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Unknown is reported when the device lies roughly flat, so no state changes.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                int rotate = 0;
                // Readings outside the four 20-degree windows are ignored and keep the previous
                // state, e.g. 95 maps to 90 but 45 is dropped.
                if (orientation > 350 || orientation < 10) {
                    rotate = 0;
                } else if (orientation > 80 && orientation < 100) {
                    rotate = 90;
                } else if (orientation > 170 && orientation < 190) {
                    rotate = 180;
                } else if (orientation > 260 && orientation < 280) {
                    rotate = 270;
                } else {
                    return;
                }

                switch (rotate) {
                    case 0:  // 竖屏显示
                    case 180:
                        // Returning to portrait clears the flag so the next landscape turn can
                        // trigger full screen again.
                        if (landscapeHandled) {
                            landscapeHandled = false;
                        }
                        break;
                    case 90:
                    case 270:
                        // Successive landscape readings such as 85 then 92 both map to 90; the
                        // flag lets only the first post a full-screen request.
                        if (!landscapeHandled) { // 第一次增加的旋转90度的屏幕时才会调用
                            landscapeHandled = true;
                            if (videoStarted) {
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoPlayer.startWindowFullscreen();
                                    }
                                }, 100);
                            }
                        }
                        break;
                }

            }
        };
    }

    /**
     * landscapeHandled is read and written by the orientation listener, and videoStarted is set by
     * the player callbacks below.
     */
    private boolean landscapeHandled = false; // 是否处理了横竖屏的状态
    private boolean videoStarted = false; // 是否已经开始播放

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Only clicks on the start icon or the thumbnail mark playback as started; all other callbacks
     * are no-ops.
     */
    private JCBuriedPointStandard buriedPointListener = new JCBuriedPointStandard() {
        @Override
        public void onClickBlank(String url, Object... objects) {

        }

        @Override
        public void onClickStartIcon(String url, Object... objects) {
            videoStarted = true;
        }

        @Override
        public void onClickStartError(String url, Object... objects) {

        }

        @Override
        public void onClickStop(String url, Object... objects) {

        }

        @Override
        public void onClickStartThumb(String url, Object... objects) {
            videoStarted = true;
        }

        @Override
        public void onClickStopFullscreen(String url, Object... objects) {

        }

        @Override
        public void onClickResume(String url, Object... objects) {

        }

        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {

        }

        @Override
        public void onClickSeekbar(String url, Object... objects) {

        }

        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {

        }

        @Override
        public void onAutoComplete(String url, Object... objects) {

        }

        @Override
        public void onAutoCompleteFullscreen(String url, Object... objects) {

        }

        @Override
        public void onEnterFullscreen(String url, Object... objects) {

        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekVolume(String url, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekPosition(String url, Object... objects) {

        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_video_play);
        readIntentExtras();
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // Stops and releases playback when the screen leaves the foreground, together with turning
        // off orientation tracking.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_video_back:
                finish();
                overridePendingTransition(R.anim.alpha_anim, R.anim.slide_out_bottom);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press, not auto-repeats, finishing with the same animation
        // as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.alpha_anim, R.anim.slide_out_bottom);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
