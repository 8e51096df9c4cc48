/*
 * Shows one web page passed in by a caller, in a WebView with a thin progress bar, a tap-to-retry
 * failure image and full-screen video support. onCreate reads and normalizes the address, then
 * initViews configures the WebView and starts the load. PefWebViewClient swaps the WebView for the
 * failure image when a load fails, and shows it again after a successful retry. VideoChromeClient
 * drives the progress bar and moves full-screen video into videoContainer.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.R;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.SharedHolder;

public class LandPefTipsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * readUrlFromIntent reads this "otherWebUrl" extra back and calls trim on it, so callers must
     * pass a non-null address.
     */
    public static void start(Context context, String otherWebUrl) {
        Intent intent = new Intent(context, LandPefTipsActivity.class);
        intent.putExtra("otherWebUrl", otherWebUrl);
        context.startActivity(intent);
    }

    private String url;
    private TextView backButton;
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView failImage;
    private RelativeLayout titleLayout;
    private VideoChromeClient chromeClient;

    private FrameLayout videoContainer;
    /**
     * customView is non-null exactly while a full-screen view sits in videoContainer;
     * isCustomViewShowing relies on that.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View videoLoadingView;

    private void readUrlFromIntent() {
        // Paired with the unregister in onDestroy.
        SharedHolder.getSharedInstance().register(this);
        String other_url = getIntent().getStringExtra("otherWebUrl").trim();
        String temp = "";
        if (other_url.startsWith("www.")) temp = "http://" + other_url;
        else if (other_url.startsWith("https://") || other_url.startsWith("http://")) temp = other_url;
        url = temp;
    }


    private void initViews() {
        // The bar becomes a child of the WebView, pinned at 0,0 with full width and a height of 10
        // pixels, so it sits over the top of the page. Its default range of 0 to 100 matches
        // WebView progress values.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0));

        titleLayout = (RelativeLayout) findViewById(R.id.land_pef_tips_title);
        backButton = (TextView) titleLayout.findViewById(R.id.title_noBtn_back);
        backButton.setOnClickListener(this);

        videoContainer = (FrameLayout) findViewById(R.id.land_pef_tips_view);
        webView = (WebView) findViewById(R.id.land_pef_tips_content_view);
        webView.addView(progressBar);
        failImage = (ImageView) findViewById(R.id.land_pef_tips_fail);
        failImage.setOnClickListener(this);

        chromeClient = new VideoChromeClient(this);
        WebSettings setting = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        setting.setJavaScriptEnabled(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setSaveFormData(true);
        setting.setGeolocationEnabled(true);
        setting.setGeolocationDatabasePath("/data/data/com.valderel.asthma/databases/");
        setting.setDomStorageEnabled(true);
        setting.setUserAgentString(CommonUtils.buildUserAgent(setting.getUserAgentString(), this));
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new PefWebViewClient());
        // readUrlFromIntent must run first to set url. The load starts even when offline, and
        // onCreate then hides the WebView.
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
        else showToast("地址非法");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_noBtn_back:
                finish();
                // Loading a blank page replaces the current one, so nothing from it keeps running
                // while the activity closes.
                webView.loadUrl("about:blank");
                break;
            case R.id.land_pef_tips_fail:
                // Without a network, the failure image stays and only a toast appears. Otherwise
                // the url reloads and the image is hidden, which lets onPageFinished reveal the
                // WebView.
                if (!NetworkUtils.isNetworkAvailable(LandPefTipsActivity.this)) {
                    showToastRes(R.string.network_error_text);
                    return;
                }
                webView.loadUrl(url);
                failImage.setVisibility(View.GONE);
                break;
        }
    }

    public class PefWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finished load brings back a WebView that an error or an offline start had
            // hidden, once a retry has taken the fail image away.
            if (webView.getVisibility() == View.GONE && failImage.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.d("error code is " + errorCode + " desc is " + description + " failingUrl is " + failingUrl);
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.land_pef_tips_layout);
        readUrlFromIntent();
        initViews();
        if (!NetworkUtils.isNetworkAvailable(LandPefTipsActivity.this)) {
            webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
            showToastRes(R.string.network_error_text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.onPause();
        SharedHolder.getSharedInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press closes full-screen video if it is showing; otherwise it blanks the
        // page and finishes. Repeats from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (chromeClient.isCustomViewShowing()) {
                chromeClient.onHideCustomView();
                return true;
            }
            webView.loadUrl("about:blank");
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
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
            if (videoLoadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                videoLoadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return videoLoadingView;
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
        }

        /**
         * Values below 100 show the bar and fill it; for example, 45 fills it to 45 percent. 100
         * hides the bar until the next load reports progress.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress 当前加载网页的进度值
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress); // 重设进度值
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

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

}
