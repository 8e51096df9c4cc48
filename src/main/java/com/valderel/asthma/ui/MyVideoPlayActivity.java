/*
 * Plays a video page in a WebView. The page URL and optional share data arrive as intent extras,
 * and VideoChromeClient moves fullscreen video into videoContainer and drives a thin progress bar
 * drawn over the WebView. The page is swapped for about:blank in onPause and reloaded from
 * videoUrl in onResume, so playback starts over whenever the screen returns. Back first leaves
 * fullscreen if a custom view is showing; otherwise it blanks the page and finishes. SharedHolder
 * registration in initData is paired with unregistration in onDestroy.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.util.ShareHelper;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 我的视频播放界面，用WebView加载视频页面
 */
public class MyVideoPlayActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout titleLayout;
    private TextView backButton, titleText, shareButton;
    private TopShareData shareData;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * videoUrl is the caller's "videoUrl" extra, and it is the page loaded on create and on every
     * resume.
     */
    private String videoUrl,baseUrl = "http://dev.backend.example/asthma-app/html/video_view.htm?id=";
    private VideoChromeClient chromeClient;
    private FrameLayout videoContainer;
    /**
     * customView is non-null exactly while fullscreen video is shown. loadingView is inflated once
     * and then reused.
     */
    private View customView, loadingView;
    /**
     * Saved from onShowCustomView so onHideCustomView can tell the WebView that fullscreen has
     * ended.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ShareHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_content_layout);
        initData();
        initViews();
    }
    private void initData(){
        SharedHolder.getSharedInstance().register(this);
        shareHelper = new ShareHelper(this);
        videoUrl = getIntent().getStringExtra("videoUrl");
        shareData = (TopShareData)getIntent().getSerializableExtra("shareExtra");
    }
    private void initViews(){
        // A horizontal bar is added as a child of the WebView. The AbsoluteLayout params make it
        // full width and 10 px high at x 0, y 0, so it sits along the top of the page.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0));
        titleLayout = (RelativeLayout) findViewById(R.id.video_content_title);
        backButton = (TextView)titleLayout.findViewById(R.id.share_title_back);
        backButton.setOnClickListener(this);
        titleText = (TextView)titleLayout.findViewById(R.id.share_title_textView);
        titleText.setText("我的视频");
        shareButton = (TextView)titleLayout.findViewById(R.id.share_title_btn);
        shareButton.setOnClickListener(this);
        // The share button is hidden when the screen is built.
        shareButton.setVisibility(View.GONE);
        videoContainer = (FrameLayout)findViewById(R.id.video_view);
        webView = (WebView)findViewById(R.id.video_content_view);
        webView.addView(progressBar);

        chromeClient = new VideoChromeClient(this);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the video page's scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        // enable navigator.geolocation
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        // enable Web Storage: localStorage, sessionStorage
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new VideoWebViewClient());
        // onResume runs right after onCreate and loads the same URL again.
        webView.loadUrl(videoUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_title_btn:
                if(shareData != null){
                    showToastRes(R.string.share_error);
                    return;
                }
                shareHelper.showShareDialog(this,shareData);
                break;
            case R.id.share_title_back:
                finish();
                // finish() does not tear the activity down at once, so the page is blanked to stop
                // its playback immediately.
                webView.loadUrl("about:blank");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat events from a held key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // While fullscreen, back only leaves fullscreen and consumes the key; a second back
            // exits the screen.
            if (chromeClient.isCustomViewShowing()) {
                chromeClient.onHideCustomView();
                return true;
            }else{
                webView.loadUrl("about:blank");
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // Unloading the page keeps the video from playing in the background. onResume reloads
        // videoUrl, which restarts it.
        webView.loadUrl("about:blank");
    }
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.loadUrl(videoUrl);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadUrl("about:blank");
        SharedHolder.getSharedInstance().unregister(this);
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
    /**
     * 自定义视频播放
     */
    public class VideoChromeClient extends WebChromeClient {
        private Context context;
        public VideoChromeClient(Context context) {
            this.context = context;
        }
        public boolean isCustomViewShowing() {
            // Fullscreen state is tracked only through customView, which onShowCustomView sets and
            // onHideCustomView clears.
            return customView != null;
        }
        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first use and then returned for every later request.
            if(loadingView == null){
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }
        @Override
        public void onHideCustomView() {
            // The guard makes a second hide call, such as from the back key after the player has
            // closed, do nothing.
            if(customView == null)
                return;
            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            // Tells the WebView that fullscreen has ended so the video can go back into the page.
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again, so each new load,
            // including the reload in onResume, brings it back.
            if(newProgress == 100){
                progressBar.setVisibility(View.GONE);
            }else{
                if(progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View v, CustomViewCallback cb) {
            videoContainer.setVisibility(View.GONE);
            // A second fullscreen request while one is already showing is refused at once through
            // its own callback.
            if(customView != null){
                cb.onCustomViewHidden();
                return;
            }
            videoContainer.addView(v);
            customView = v;
            customViewCallback = cb;
            videoContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 实现视频webView播放
     *
     */
    public class VideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself instead of handing it
            // to another app.
            return false;
        }
    }
}
