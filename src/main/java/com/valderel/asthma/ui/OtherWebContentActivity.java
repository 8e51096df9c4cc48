/*
 * Displays a web page given by URL. A thin progress bar is drawn over the top of the WebView, a
 * tap-to-retry image covers load failures, and full-screen video is supported. start builds the
 * launching intent. onCreate normalises the URL in initData, then configures and loads the WebView
 * in initViews. PageWebViewClient keeps http and https navigation inside this view and swaps in
 * the retry image on errors. VideoChromeClient drives the progress bar and moves full-screen video
 * views into videoContainer. Both inner classes read and write the activity's fields directly, so
 * initViews must finish before any page callback runs.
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

public class OtherWebContentActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleBar;
    private TextView titleBackButton;
    private WebView webView;
    /**
     * Normalised target address. It is empty when the extra had an unsupported form, and then
     * nothing is loaded at start.
     */
    private String url;
    private ProgressBar progressBar;
    private FrameLayout videoContainer;
    /**
     * The full-screen video view now shown, or null. VideoChromeClient.isCustomViewShowing tests
     * exactly this field, and the back-key handling depends on it.
     */
    private View customView;
    /**
     * Kept so onHideCustomView can tell the WebView that full-screen mode has ended.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private VideoChromeClient chromeClient;
    private View loadingView;
    private ImageView failImage;

    /**
     * The extra key "otherWebUrl" must match the key read in initData.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, OtherWebContentActivity.class);
        intent.putExtra("otherWebUrl", url);
        context.startActivity(intent);
    }

    private void initData() {
        // Registration with SharedHolder is paired with unregister in onDestroy.
        SharedHolder.getSharedInstance().register(this);

        Intent intent = getIntent();
        String webUrl = intent.getStringExtra("otherWebUrl").trim();
        if (webUrl.startsWith("www.")) {
            url = "http://" + webUrl;
        } else if (webUrl.startsWith("https://") || webUrl.startsWith("http://")) {
            url = webUrl;
        } else {
            url = "";
        }
    }

    private void initViews() {
        // The bar is added as a child of the WebView with absolute layout params, 10 pixels high
        // at position (0, 0), so it overlays the top edge of the page.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
        titleBar = (RelativeLayout) findViewById(R.id.other_web_content_title);
        titleBackButton = (TextView) titleBar.findViewById(R.id.title_noBtn_back);
        titleBackButton.setOnClickListener(this);
        videoContainer = (FrameLayout) findViewById(R.id.other_web_video_view);
        webView = (WebView) findViewById(R.id.other_web_content_view);
        webView.addView(progressBar);
        failImage = (ImageView) findViewById(R.id.other_web_fail);
        failImage.setOnClickListener(this);
        chromeClient = new VideoChromeClient(this);

        WebSettings settings = webView.getSettings();
        // setMixedContentMode exists only from Lollipop on. Compatibility mode lets an https page
        // load some http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true); // 保存表单数据
        settings.setGeolocationEnabled(true); // 启用地理定位
        settings.setGeolocationDatabasePath("/data/data/com.valderel.asthma/databases/");
        settings.setDomStorageEnabled(true);
        String oldUserAgent = settings.getUserAgentString();
        // CommonUtils.buildUserAgent receives the WebView's default agent string, and its result
        // replaces that string for every request made by this view.
        String newUserAgent = CommonUtils.buildUserAgent(oldUserAgent, this);
        settings.setUserAgentString(newUserAgent);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new PageWebViewClient());
        // An empty url means initData rejected the address. The page is not loaded and an
        // invalid-address toast (地址非法) is shown instead.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            showToast("地址非法");
        }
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
                // Loading about:blank replaces the current page with an empty one as the activity
                // closes. The back-key path below does the same.
                webView.loadUrl("about:blank");
                break;
            case R.id.other_web_fail:
                // Retry is refused while offline, so the retry image stays visible and only a
                // toast appears.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToastRes(R.string.network_error_text);
                    return;
                }
                webView.loadUrl(url);
                failImage.setVisibility(View.GONE);
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_web_layout);
        initData();
        initViews();

        // When offline at start, the page is hidden and the retry image is shown at once. The load
        // started in initViews still runs, and onPageFinished keeps the view hidden while the
        // retry image is visible.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
            showToastRes(R.string.network_error_text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is also paused and resumed alongside the activity in onPause and onResume.
        webView.onPause();
        SharedHolder.getSharedInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled here. Open full-screen video is
        // closed first and the key is consumed. Otherwise the page is blanked and the activity
        // finishes, returning false so the key is not marked as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (chromeClient.isCustomViewShowing()) {
                chromeClient.onHideCustomView();
                return true;
            } else {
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    public class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // Re-shows the view that onCreate hid, unless the retry image is shown.
            if (webView.getVisibility() == View.GONE && failImage.getVisibility() != View.VISIBLE)
                webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // An error blanks the page, hides the WebView and shows the retry image. The image's
            // click handler later reloads url and hides the image again.
            Logger.d("error code is " + errorCode + " desc is " + description + " failingUrl is " + failingUrl);
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means the WebView never navigates by itself. http and
            // https links are loaded explicitly into this same view, and any other scheme, such as
            // tel: or mailto:, is dropped.
            if (url != null && (url.startsWith("https://") || url.startsWith("http://"))) {
                view.loadUrl(url);
            }
            return true;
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
            // Inflated once on first request, then reused for every later video that asks for a
            // loading view.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }

        @Override
        public void onHideCustomView() {
            if (customView == null)
                return;

            // The view is detached and the field cleared before the callback runs, so
            // isCustomViewShowing is already false when the WebView reacts.
            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value, for example 40 during a later load, makes
            // it visible again and moves it to that position.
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
            // Only one full-screen view is allowed at a time. A second request while one is
            // showing is refused by reporting it hidden straight away, and the new view is not
            // added.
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
