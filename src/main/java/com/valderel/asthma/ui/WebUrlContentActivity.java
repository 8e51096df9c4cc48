/*
 * Shows the web page named by the "htmlUrl" intent extra, with a thin progress bar, a share
 * button, a retry image and support for full-screen video. initData registers with SharedHolder
 * and reads the URL and share data, and initView configures the settings and both clients before
 * starting the load. onCreate swaps the page for the retry image when there is no network.
 * ContentWebViewClient hides the page on load errors and hands some link schemes to other apps.
 * VideoChromeClient drives the progress bar and moves full-screen video into videoContainer,
 * tracking it in customView and customViewCallback, which onKeyDown checks first. Share results
 * reach UMShareAPI through onActivityResult.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.util.ShareHelper;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

/**
 * html 详情页面
 */
public class WebUrlContentActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private ImageView failImage;
    private TextView titleText, shareButton, backButton;
    private WebView webView;
    private String htmlUrl;
    private TopShareData shareData;
    private ShareHelper shareHelper;
    private FrameLayout videoContainer;
    private View videoLoadingView;
    /**
     * Non-null exactly while a full-screen video view is in videoContainer; set in
     * onShowCustomView and cleared in onHideCustomView.
     */
    private View customView;
    /**
     * Stored together with customView and told when the video view is removed.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    private VideoChromeClient chromeClient;
    private ProgressBar progressBar;

    /**
     * The SharedHolder registration is undone in onDestroy; shareData stays null when the
     * "shareExtra" extra is absent, which the share button checks.
     */
    private void initData() {
        SharedHolder.getSharedInstance().register(this);
        shareHelper = new ShareHelper(this);
        htmlUrl = getIntent().getStringExtra("htmlUrl");
        shareData = (TopShareData) getIntent().getSerializableExtra("shareExtra");
    }

    private void initView() {
        // Built in code with the horizontal style, full width and 10 pixels high at position 0,0,
        // then added as a child of the WebView so that it sits over the top of the page.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0));
        titleLayout = (RelativeLayout) findViewById(R.id.top_video_content_title);
        backButton = (TextView) titleLayout.findViewById(R.id.share_title_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) titleLayout.findViewById(R.id.share_title_textView);
        titleText.setVisibility(View.GONE);
        titleText.setText("资讯");
        shareButton = (TextView) titleLayout.findViewById(R.id.share_title_btn);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);

        videoContainer = (FrameLayout) findViewById(R.id.top_video_view);
        webView = (WebView) findViewById(R.id.top_video_content_view);
        webView.addView(progressBar);
        failImage = (ImageView) findViewById(R.id.top_content_fail);
        failImage.setOnClickListener(this);
        chromeClient = new VideoChromeClient(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Wide viewport together with overview mode makes the page fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/com.valderel.asthma/databases/");
        webSettings.setDomStorageEnabled(true);
        String ua = webSettings.getUserAgentString();
        // Replaces the default user agent with the one built by CommonUtils.buildUserAgent from
        // it.
        webSettings.setUserAgentString(CommonUtils.buildUserAgent(ua, this));
        // Both clients are set before loadUrl so that the first load already reports progress and
        // errors through them.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new ContentWebViewClient());
        webView.loadUrl(htmlUrl);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the share SDK can finish a share that opened another screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_title_back:
                finish();
                // Loading a blank page replaces the current one so that its content stops.
                webView.loadUrl("about:blank");
                break;
            case R.id.share_title_btn:
                // Sharing needs share data with a non-empty URL; otherwise an error toast is
                // shown.
                if (shareData!=null&&!TextUtils.isEmpty(shareData.getUrl())) {
                    shareHelper.showShareDialog(this, shareData);
                }else{
                    showToastRes(R.string.share_error);
                }
                break;
            case R.id.top_content_fail:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Hiding the retry image lets onPageFinished make the web view visible again
                    // once this reload finishes.
                    webView.loadUrl(htmlUrl);
                    failImage.setVisibility(View.GONE);
                } else {
                    showToastRes(R.string.network_error_text);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_url_content);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initData();
        initView();
        // initView has already started the load; when offline the page is hidden and the retry
        // image is shown instead.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
            showToastRes(R.string.network_error_text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadUrl("about:blank");
        SharedHolder.getSharedInstance().unregister(this);
    }

    /**
     * Back first leaves full-screen video and consumes the key; only without a video does it blank
     * the page and close the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (chromeClient.hasCustomView()) {
                chromeClient.onHideCustomView();
                return true;
            }
            webView.loadUrl("about:blank");
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes the pause and resume on to the WebView.
     */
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

    public class ContentWebViewClient extends WebViewClient {
        @Override
        @Deprecated
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // The web view is shown again once a page finishes while the retry image is not shown.
            if (WebUrlContentActivity.this.webView.getVisibility() == View.GONE && failImage.getVisibility() != View.VISIBLE) {
                WebUrlContentActivity.this.webView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The page is blanked and hidden and the retry image is shown; the blank page's own
         * onPageFinished keeps the view hidden because the retry image is visible.
         */
        @Override
        @Deprecated
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
            WebUrlContentActivity.this.webView.loadUrl("about:blank");
            WebUrlContentActivity.this.webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
        }

        /**
         * A null URL returns false, leaving it to the WebView. The listed schemes open through an
         * ACTION_VIEW intent; if starting it throws, false is returned and the WebView handles the
         * link itself. Any other URL is loaded into this same view.
         */
        @Override
        @Deprecated
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url == null) return false;
            try {
                Logger.d("url is " + url);
                if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("jdmobile://") || url.startsWith("taobao://") || url.startsWith("tmall://") || url.startsWith("tbopen://") || url.startsWith("openapp.jdmobile://")) {
                    //应用内启动第三方app
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) { //防止crash (如果手机上没有安装处理某个链接地址的应用)
                return false;
            }
            //应用内使用webView承载加载
            webView.loadUrl(url);
            return true;
        }
    }

    public class VideoChromeClient extends WebChromeClient {
        private Context context;

        public VideoChromeClient(Context context) {
            this.context = context;
        }

        public boolean hasCustomView() {
            return customView != null;
        }

        /**
         * The loading view is inflated once and then reused.
         */
        @Override
        public View getVideoLoadingProgressView() {// 视频加载时进程loading
            if (videoLoadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                videoLoadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return videoLoadingView;
        }

        /**
         * Does nothing when no video is shown; otherwise it removes the view, hides the container
         * and then tells the stored callback.
         */
        @Override
        public void onHideCustomView() {
            if (customView == null)
                return;
            // Hide the custom view.
            customView.setVisibility(View.GONE);
            // Remove the custom view from its container.
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
        }

        /**
         * Below 100 the bar is shown and set, so 40 shows the bar at 40; at 100 it is hidden.
         */
        @Override
        @Deprecated
        public void onProgressChanged(WebView webView, int i) {
            if (i == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);
            }
            super.onProgressChanged(webView, i);
        }

        @Override
        @Deprecated
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            videoContainer.setVisibility(View.GONE);
            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }
            videoContainer.addView(view);
            customView = view;
            WebUrlContentActivity.this.customViewCallback = customViewCallback;
            videoContainer.setVisibility(View.VISIBLE);
        }

    }
}
