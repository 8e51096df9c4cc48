/*
 * Shows a lesson video as a web page in a WebView and offers back and share buttons in the title
 * bar. The page URL is built from the "lessionId" intent extra in initData, so initData must run
 * before initViews, which loads that URL. VideoChromeClient moves full-screen video views into
 * videoContainer and back out, and records the current one in the outer customView field.
 * onKeyDown reads that field so the back key leaves full screen before it closes the page. The
 * page is blanked on pause and reloaded on resume, so playback restarts whenever the activity
 * returns, and share results go back to the share SDK through onActivityResult.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.util.ShareHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class TopVideoContentActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private TextView backView;
    private TextView titleView;
    private TextView shareButton;

    private WebView webView;
    /**
     * Built once in initData and reloaded by onResume each time after onPause has blanked the
     * page.
     */
    private String videoUrl;
    private String lessionId;
    private final String devVideoUrlPrefix = "http://dev.asthma.example/asthma-app/html/video_view.htm?id=";
    private final String videoUrlPrefix = "http://service.asthma.example/asthma-app/html/video_view.htm?id=";
    private FrameLayout videoContainer;
    /**
     * Set only while a full-screen view from the page is attached to videoContainer, and cleared
     * when it is removed; VideoChromeClient is the only writer.
     */
    private View customView;
    /**
     * Kept from onShowCustomView so onHideCustomView can tell the WebView that the full-screen
     * view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private VideoChromeClient chromeClient;
    private View videoLoadingView;
    private ProgressBar progressBar;
    private TopShareData shareData;

    /**
     * Registers this activity with SharedHolder (onDestroy removes it) and reads the extras; a
     * missing lessionId gives a URL ending in the text "null" through string concatenation.
     */
    private void initData() {
        SharedHolder.getSharedInstance().addActivity(this);
        shareHelper = new ShareHelper(this);
        lessionId = getIntent().getStringExtra("lessionId");
        videoUrl = videoUrlPrefix + lessionId;
        // May be null when no "shareExtra" was passed, and onClick checks for that before sharing.
        shareData = (TopShareData) getIntent().getSerializableExtra("shareExtra");
    }

    private void initViews() {
        // Horizontal bar 10 pixels high at position 0,0; WebView is an AbsoluteLayout, so once
        // added to it the bar overlays the top of the page.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, 10, 0, 0));
        titleLayout = (RelativeLayout) findViewById(R.id.top_video_content_title);
        backView = (TextView) titleLayout.findViewById(R.id.share_title_back);
        backView.setOnClickListener(this);
        titleView = (TextView) titleLayout.findViewById(R.id.share_title_textView);
        titleView.setText(R.string.title_video_teach_text);
        shareButton = (TextView) titleLayout.findViewById(R.id.share_title_btn);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);

        videoContainer = (FrameLayout) findViewById(R.id.top_video_view);

        webView = (WebView) findViewById(R.id.top_video_content_view);
        webView.addView(progressBar);
        chromeClient = new VideoChromeClient(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/com.valderel.asthma/databases/");
        webSettings.setDomStorageEnabled(true);

        String userAgent = webSettings.getUserAgentString();
        // Keeps the platform's default user agent as the base and passes it through
        // CommonUtils.buildUserAgent.
        webSettings.setUserAgentString(CommonUtils.buildUserAgent(userAgent, this));

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new VideoWebViewClient());
        // Runs during onCreate; onResume, which follows, loads the same URL again.
        webView.loadUrl(videoUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from share screens so the share SDK can finish its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_video_content);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blanking the page stops any video or audio that is still playing.
        webView.loadUrl("about:blank");
        SharedHolder.getSharedInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled here; auto-repeat events go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Leave full-screen video first before closing the page
            if (chromeClient.isCustomViewShowing()) {
                // Leaves full screen and consumes the key, so the page stays open.
                chromeClient.onHideCustomView();
                return true;
            }
            webView.loadUrl("about:blank");
            finish();
            // The activity is already finishing, so the false return value does not keep it open.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // Unloading the page stops playback in the background; onResume loads it again from the
        // start.
        webView.loadUrl("about:blank");
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.loadUrl(videoUrl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_title_btn:
                // Without share data from the intent the dialog cannot be filled, so a toast is
                // shown instead.
                if (shareData == null) {
                    showToastRes(R.string.share_error);
                    return;
                }
                shareHelper.showShareDialog(this, shareData);
                break;
            case R.id.share_title_back:
                finish();
                this.webView.loadUrl("about:blank");
                break;
        }
    }


    public class VideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets every link load inside this WebView and not in another app.
            return false;
        }
    }

    public class VideoChromeClient extends WebChromeClient {
        private Context context;

        public VideoChromeClient(Context context) {
            this.context = context;
        }

        public boolean isCustomViewShowing() {
            return customView != null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on the first request and reused for every later request.
            if (videoLoadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                videoLoadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return videoLoadingView;
        }

        @Override
        public void onHideCustomView() {

            // Makes repeated hide requests do nothing once the view is already removed.
            if (customView == null)
                return;

            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            // Tells the WebView only after the view is detached and customView is cleared, so the
            // page returns to inline playback.
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the bar when loading is done; a later load that reports a value such as 10
            // shows it again and sets it to 10.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            videoContainer.setVisibility(View.GONE);

            // A second full-screen request while one view is attached is declined at once through
            // its callback.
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

    /**
     * Created in initData and used by onClick to show the share dialog.
     */
    private ShareHelper shareHelper;
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
}
