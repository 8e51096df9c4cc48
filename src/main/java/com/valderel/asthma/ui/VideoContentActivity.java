/*
 * Plays a video lesson in a native player, shows its web page in a WebView below it, and offers
 * share and like buttons with counts. initData reads the title, page URL, cover image, video URL,
 * share data and counts from the launching intent, and it must run before initViews, which uses
 * those fields to set up the views. After each page load, script injected into the page hides the
 * page's own video element and one other block, and the web page's fullscreen video is hosted in
 * videoContainer by VideoChromeClient. An orientation listener, enabled in onResume and disabled
 * in onPause, switches the native player to fullscreen when the device turns to landscape after
 * playback has started. Likes are counted on tap, and shares are counted when a ShareOttoModel
 * arrives on the bus; both are reported to the server without waiting for a reply.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ShareOttoModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.ShareHelper;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.MyJCVideoPlayer;
import com.valderel.asthma.view.ThumbCommentView;
import com.umeng.socialize.UMShareAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import healthcareinc.mjcvideoplayer.JCVideoPlayer;

import java.util.Timer;
import java.util.TimerTask;

// 视频详情
public class VideoContentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loaded into the WebView only when non-empty; otherwise the page stays blank.
     */
    private String pageUrl;
    private VideoContentActivity.VideoChromeClient chromeClient;
    private TextView titleText;
    private RelativeLayout titleBar;
    private TextView backButton;
    private FrameLayout videoContainer;
    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout bottomBar;
    private ThumbCommentView shareView;
    private ThumbCommentView likeView;
    private EventPost eventPost;
    /**
     * Inverted on every onPageFinished call, not just set, so its value alternates between page
     * loads.
     */
    private boolean pageLoaded = false;
    private BaseDialog progressDialog;
    private ShareHelper shareHelper;
    private TopShareData shareData;
    private String videoTitle;
    /**
     * Starts from the "zanNum" string extra and only grows locally after that; the server reply is
     * not read back.
     */
    private int likeCount = 0;
    private int shareCount = 0;

    private OrientationEventListener orientationListener;
    /**
     * Holds the last orientation band seen by the sensor listener, so fullscreen is only triggered
     * on the change from portrait to landscape, not on every landscape reading.
     */
    private boolean landscape = false;
    /**
     * Set by the player's start-icon and start-thumb callbacks and not reset in this class. It
     * gates automatic fullscreen on rotation.
     */
    private boolean videoStarted = false;
    /**
     * Used only to post the delayed fullscreen call from the orientation listener onto the main
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    private void initData() {
        initOrientationListener();
        eventPost = new EventPost();
        eventPost.busRegister(this);
        shareHelper = new ShareHelper(this);
        // The loading dialog is shown here and dismissed in onPageFinished once pageLoaded turns
        // true.
        progressDialog = DialogFactory.showLoadingDialog(this);
        pageUrl = getIntent().getStringExtra(AppConstants.WEB_URL);
        videoTitle = getIntent().getStringExtra(AppConstants.WEB_TITLE);
        coverImageUrl = getIntent().getStringExtra("preImg");
        videoUrl = getIntent().getStringExtra("videoUrl");
        Logger.d("videoUrl is " + videoUrl);
        shareData = (TopShareData) getIntent().getSerializableExtra("video_data");
        if (shareData != null) {
            String title = shareData.getTitle();
            if (!TextUtils.isEmpty(title)) {
                title = shareData.getTitle();
            }
            String desc = shareData.getDesc();
            if (!TextUtils.isEmpty(desc)) {
                desc = shareData.getDesc();
            }
        }
        // Both counts arrive as string extras and are converted with CommonUtils.parseInt before
        // being shown in initViews.
        shareCount = CommonUtils.parseInt(getIntent().getStringExtra("shareNum"));
        likeCount = CommonUtils.parseInt(getIntent().getStringExtra("zanNum"));
    }

    private void initViews() {
        // The absolute layout parameters place the bar at the top-left of the WebView, full width
        // and 10 px high, as a child of the WebView itself.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));

        bottomBar = (LinearLayout) findViewById(R.id.video_share_like);
        titleBar = (RelativeLayout) findViewById(R.id.video_content_title);
        backButton = (TextView) findViewById(R.id.video_content_title_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) titleBar.findViewById(R.id.video_content_title_textView);
        if (!TextUtils.isEmpty(videoTitle)) {
            titleText.setText(videoTitle);
        }

        // 底部分享和点赞
        shareView = (ThumbCommentView) bottomBar.findViewById(R.id.bottom_share_view);
        shareView.setOnClickListener(this);
        shareView.setTcResource(R.mipmap.video_content_share);
        shareView.setTcText(String.valueOf(shareCount));
        likeView = (ThumbCommentView) bottomBar.findViewById(R.id.bottom_like_view);
        likeView.setOnClickListener(this);
        likeView.setTcResource(R.mipmap.video_like_icon);
        likeView.setTcText(String.valueOf(String.valueOf(likeCount)));

        // The player is only given a source when a URL was passed. The point listener is attached
        // regardless, so tapping start still marks the video as started.
        videoPlayer = (MyJCVideoPlayer) findViewById(R.id.video_content_player);
        if (!TextUtils.isEmpty(videoUrl)) {
            videoPlayer.setUp(videoUrl, "");
        }
        videoPlayer.setJcBuriedPointStandard(buriedPointListener);
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        videoContainer = (FrameLayout) findViewById(R.id.video_view);
        webView = (WebView) findViewById(R.id.video_content_view);
        webView.addView(progressBar);
        chromeClient = new VideoContentActivity.VideoChromeClient(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // The default agent string and this activity are passed to CommonUtils.buildUserAgent, and
        // its result replaces the WebView's agent for every request.
        webSettings.setUserAgentString(CommonUtils.buildUserAgent(webSettings.getUserAgentString(), this));
        webSettings.setGeolocationDatabasePath("/data/data/com.valderel.asthma/databases/");
        webSettings.setDomStorageEnabled(true);

        // Both clients are installed before loadUrl, so the first load already reports to
        // VideoWebViewClient and can show custom views.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new VideoContentActivity.VideoWebViewClient());
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
            titleText.setText(videoTitle);
        }

        // 这是视频播放开始之前的图片
        if (!TextUtils.isEmpty(coverImageUrl)) {
            Picasso.with(this).load(coverImageUrl).into(videoPlayer.thumbImageView);
        }
    }

    private void initOrientationListener() {
        // A reading of -1 means the angle is unknown, for example when the device lies flat, and
        // it is ignored. Other readings count only within 10 degrees of 0, 90, 180 or 270, and
        // readings in the gaps are ignored too. For example, 85 maps to 90 and sets landscape, 300
        // is ignored, and 5 maps to 0 and clears landscape, so the next turn to the side can
        // trigger fullscreen again. The 100 ms delay runs startWindowFullscreen later on the main
        // thread.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int paramInt) {
                if (paramInt == -1) {
                    return;
                }
                int direction = 0;
                if ((paramInt > 350) || (paramInt < 10)) {
                    direction = 0;
                } else if ((paramInt > 80) && (paramInt < 100)) {
                    direction = 90;
                } else if ((paramInt > 170) && (paramInt < 190)) {
                    direction = 180;
                } else if ((paramInt > 260) && (paramInt < 280)) {
                    direction = 270;
                } else {
                    return;
                }

                if ((direction == 0) || (direction == 180)) {
                    if (landscape) {
                        landscape = false;
                    }
                } else if ((direction == 90) || (direction == 270)) {
                    if (!landscape) {
                        landscape = true;
                        if (videoStarted) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    videoPlayer.startWindowFullscreen();
                                }
                            }, 100);
                        }
                    }
                }
            }
        };
    }

    /**
     * Each field is checked for null separately, so this is harmless when neither timer was
     * created.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * The page's fullscreen view lives in videoContainer. The customView, loadingView and
     * customViewCallback fields it uses belong to the activity, so onKeyDown can query and close
     * it.
     */
    public class VideoChromeClient extends WebChromeClient {
        private Context context;

        public VideoChromeClient(Context ctx) {
            this.context = ctx;
        }

        public boolean hasCustomView() {
            return (customView != null);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and reused on later ones.
            if (loadingView == null) {
                LayoutInflater inflator = LayoutInflater.from(context);
                loadingView = inflator.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when no view is shown. Otherwise it removes and forgets the view before
            // notifying the WebView, so hasCustomView is already false when the callback runs.
            if (customView == null)
                return;

            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // If a custom view is already shown, the new one is refused at once through its own
            // callback and the old one stays, but the container remains hidden until the next
            // successful show.
            videoContainer.setVisibility(View.GONE);
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            videoContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
        }
    }


    public class VideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView open every link itself instead of passing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // On the first, third, fifth and later odd finish calls the WebView is made visible
            // and the loading dialog is dismissed if it is still showing. Even calls skip this
            // branch.
            pageLoaded = !pageLoaded;
            if (pageLoaded) {
                webView.setVisibility(View.VISIBLE);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Runs after every finish, hiding the page's first video element and the first element
            // with the classes "text-center mtop35", so only the native player offers playback.
            webView.loadUrl("javascript:document.documentElement.getElementsByTagName(\"video\")[0].style.setProperty('display'," +
                    "'none',null);document.getElementsByClassName(\"text-center mtop35\")[0].style.setProperty('display','none',null);");
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }


    /**
     * Fire-and-forget: neither the response nor a failure changes the screen, and the local share
     * count has already been raised by shareEvent.
     */
    private void postShare() {
        ApiClient.getInstance(this).shareVideoLession(new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {

            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {

            }
        });
    }

    /**
     * Same pattern as postShare; the like count shown is the locally incremented value.
     */
    private void postLike() {
        ApiClient.getInstance(this).likeVideoLession(new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {

            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK receives the results of the screens it started from the share
        // dialog.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_content_title_back:
                finish();
                break;
            case R.id.bottom_like_view:
                // Each tap adds one locally, reports the like to the server and posts a like event
                // on the bus. Nothing limits repeat taps, so three taps add three.
                likeCount++;
                postLike();
                eventPost.videoLikePost();
                likeView.setTcText(String.valueOf(likeCount));
                break;
            case R.id.bottom_share_view:
                // Sharing needs the serializable "video_data" extra. Without it only an error
                // toast is shown.
                if (shareData == null) {
                    showToastRes(R.string.share_error);
                    return;
                }
                shareHelper.showShareDialog(this, shareData);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_content_layout);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading a blank page before unregistering replaces the web content, so its media does
        // not keep running after the screen closes.
        webView.loadUrl("about:blank");
        cancelTimers();
        eventPost.busUnregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled here. If the page's fullscreen view
        // is open, it is closed and the event consumed; otherwise the activity finishes and false
        // is returned.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (chromeClient.hasCustomView()) {
                chromeClient.onHideCustomView();
                return true;
            } else {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the WebView, turns off the sensor and releases every player. onResume
        // re-enables the WebView and sensor but does not restart playback.
        webView.onPause();

        if (orientationListener != null) {
            orientationListener.disable();
        }

        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Subscribe
    public void shareEvent(ShareOttoModel eo) {
        // The share count rises when a ShareOttoModel arrives, and the share is reported to the
        // server.
        shareCount++;
        shareView.setTcText(String.valueOf(shareCount));
        postShare();
    }

    /**
     * Declared after the methods but used by VideoChromeClient and onKeyDown. customView is
     * non-null exactly while the page's fullscreen view is in videoContainer.
     */
    private View customView;
    private View loadingView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private MyJCVideoPlayer videoPlayer;
    private TimerTask timerTask;
    private Timer timer;
    private String videoUrl;
    private String coverImageUrl;

    /**
     * Of these player callbacks, only the start-icon and start-thumb taps do anything, setting
     * videoStarted so that a later rotation to landscape opens fullscreen.
     */
    private healthcareinc.mjcvideoplayer.JCBuriedPointStandard buriedPointListener = new healthcareinc.mjcvideoplayer.JCBuriedPointStandard() {

        @Override
        public void onClickStartError(String url, Object... objects) {

        }

        @Override
        public void onClickStartIcon(String url, Object... objects) {
            videoStarted = true;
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
        public void onClickBlank(String url, Object... objects) {

        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {

        }
    };
}
