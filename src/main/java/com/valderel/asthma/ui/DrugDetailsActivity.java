/*
 * Shows a web page in a WebView, with a loading overlay, a progress percentage and an error panel;
 * the URL and title arrive through start(). PageWebViewClient shows the overlay when a page starts
 * and arms a 30-second timeout. A finished page cancels the timeout, hides the overlay and injects
 * scripts that hide header elements, while a load error or the timeout shows the error panel.
 * shouldOverrideUrlLoading turns certain schemes and query markers into native screens instead of
 * loads. ProgressChromeClient updates the percentage text and also hides the overlay once progress
 * reaches 100.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.R;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.widget.LoadBarDrawable;

public class DrugDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private TextView titleText;
    private WebView webView;
    private ProgressChromeClient chromeClient;

    private RelativeLayout loadingOverlay;
    private TextView loadingPercent;
    private RelativeLayout errorLayout;
    private ImageView retryButton;

    /**
     * Starting page from the intent; it is loaded again on retry and when navigation reaches the
     * two addresses checked in onPageStarted.
     */
    private String url = "";
    private String title = "商品详情页";

    private Boolean weixinInstalled;
    /**
     * Set by a load error or by the timeout, and cleared when a page starts; onPageFinished hides
     * the error panel only while this is false.
     */
    private boolean timedOut = false;

    /**
     * 30 seconds, counted from each onPageStarted.
     */
    private final long timeoutMillis = 30 * 1000;
    /**
     * Created with the activity on the main thread, so its messages change views on the UI thread;
     * message 1 means the load timed out.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                timedOut = true;
                loadingOverlay.setVisibility(View.GONE);
                if (errorLayout.getVisibility() != View.VISIBLE) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Posted with the timeout delay from onPageStarted and removed in onPageFinished; it only
     * sends message 1, so the timeout handling stays in handleMessage.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timeoutHandler.sendEmptyMessage(1);
        }
    };

    private ImageView loadingImage;
    private RelativeLayout contentLayout;
    private LoadBarDrawable loadingDrawable;

    /**
     * Returns an empty string when the URL or the key is empty; otherwise it returns the decoded
     * query value, which Uri gives as null when the key is absent.
     */
    private String getQueryParam(String url, String key) {
        String TmpParams = "";
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key))
            return TmpParams;
        Uri uri = Uri.parse(url);
        TmpParams = uri.getQueryParameter(key);
        return TmpParams;
    }

    /**
     * Entry point for other screens; readIntentExtras reads back both extras under the same keys.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, DrugDetailsActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private void initData() {
        readIntentExtras();

        weixinInstalled = CommonUtils.isWeChatInstalled(this);
        chromeClient = new ProgressChromeClient(this);
    }

    private void readIntentExtras() {
        if (this.getIntent() != null) {
            // A missing extra yields null and replaces the default value.
            url = this.getIntent().getStringExtra("url");
            title = this.getIntent().getStringExtra("title");
        }
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.drugstore_back_btn);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.drugstore_title_text);

        View closeButton = this
                .findViewById(R.id.drugstore_close_btn);
        closeButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.drugstore_web);

        loadingOverlay = (RelativeLayout) findViewById(R.id.drugstore_loading_out);
        loadingOverlay.setOnClickListener(this);
        loadingOverlay.setEnabled(false);

        loadingPercent = (TextView) findViewById(R.id.drugstore_loading_number);
        errorLayout = (RelativeLayout) findViewById(R.id.drugstore_loading_error);
        retryButton = (ImageView) errorLayout
                .findViewById(R.id.pharmacy_loading_error_btn);
        retryButton.setOnClickListener(this);

        loadingImage = (ImageView) findViewById(R.id.drugstore_loading);
        contentLayout = (RelativeLayout) findViewById(R.id.drugstore_parent_view);


        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSaveFormData(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setGeolocationDatabasePath("/data/data/com.valderel.asthma/databases/");
        webSettings.setDomStorageEnabled(true);

        // The custom agent is built from the WebView's default string before that default is
        // replaced.
        Logger.d("agent is " + CommonUtils.buildUserAgent(webSettings.getUserAgentString(), this));
        webSettings.setUserAgentString(CommonUtils.buildUserAgent(webSettings.getUserAgentString(), this));

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(url);

        startLoadingAnimation();
    }

    /**
     * Sets up the spinner drawable fully before start(); its colors come from a resource array.
     */
    private void startLoadingAnimation() {

        loadingDrawable = new LoadBarDrawable(this, contentLayout);
        loadingImage.setImageDrawable(loadingDrawable);

        int[] colors = getResources().getIntArray(R.array.load_bar_colors);
        loadingDrawable.setColorSchemeColors(colors);
        loadingDrawable.updateSizes(1);
        loadingDrawable.setAlpha(0xFF);
        loadingDrawable.setStartEndTrim(0f, 1f);
        loadingDrawable.setArrowScale(1f);
        loadingDrawable.setProgressRotation(1f);
        loadingDrawable.showArrow(false);
        loadingDrawable.start();

    }

    @Override
    public void onClick(View v) {

        // Back steps through WebView history when there is any; close, or back with no history,
        // finishes the activity.
        switch (v.getId()) {
            case R.id.drugstore_close_btn:
            case R.id.drugstore_back_btn: {
                if (webView.canGoBack() && v.getId() == R.id.drugstore_back_btn) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            }
            case R.id.pharmacy_loading_error_btn: {
                // Retry reloads the current page when offline or when there is history; otherwise
                // it loads the starting URL from scratch.
                if (!NetworkUtils.isNetworkAvailable(this) || webView.canGoBack()) {
                    webView.reload();
                } else {
                    webView.removeAllViews();
                    webView.loadUrl(url);
                }
            }
            default: {
            }
        }
    }

    public class PageWebViewClient extends WebViewClient {

        /**
         * Runs after each page load: on product pages it patches the scroll handler, then hides
         * headers by script, cancels the timeout and hides the overlay a second later.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logger.d("onPageFinished out url is " + url);

            // On product pages, after 400 ms, it installs a scroll handler that starts the
            // description load once the page is near the bottom and turns product links into
            // no-ops.
            if (url.contains("http://m.111.com.cn/product")) {

                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String jsString = "";
                        jsString = "javascript:"
                                + "myScroll.options.onScrollMove = function(){"
                                + "var aa = document.getElementById('hasloadedDesc');"
                                + "if(this.y <= this.maxScrollY+60 && aa.getAttribute('value')!= 'true'){"
                                + "aa.setAttribute('value','true',null);"
                                + "ajaxLoadDescData(); }"
                                + "var as = document.getElementsByTagName('a');"
                                + "for(var i=0; i<as.length;i++){"
                                + "if(as[i].href.indexOf('product')!=-1){"
                                + "as[i].setAttribute('href','javascript:void(0);',null); "
                                + " } }" + "}";
                        webView.loadUrl(jsString);
                    }
                }, 400);
            }
            String jsStringO = "";
            // Hides page headers found by id or class, one after another, reusing the navBar,
            // tempPage and barID variables.
            jsStringO += "javascript:navBar = document.getElementById('gHeader');";
            jsStringO += "navBar.style.setProperty('display','none',null);";
            jsStringO += "navBar = document.getElementsByClassName('header-left-img')[0];";
            jsStringO += "navBar.style.setProperty('display','none',null);";
            jsStringO += "tempPage = document.getElementById('selectAddress');";
            jsStringO += "navBar = tempPage.getElementsByTagName('header')[0];";
            jsStringO += "navBar.style.setProperty('display','none',null);";
            jsStringO += "tempPage = document.getElementsByClassName('order_page')[0];";
            jsStringO += "navBar = tempPage.getElementsByTagName('header')[0];";
            jsStringO += "navBar.style.setProperty('display','none',null);";
            jsStringO += "barID = document.getElementById('selectPay');";
            jsStringO += "navBar  =  barID.getElementsByTagName('header')[0];";
            jsStringO += "navBar.style.setProperty('display','none',null);";
            jsStringO += "barID = document.getElementById('useAccount');";
            jsStringO += "navBar  =  barID.getElementsByTagName('header')[0];";
            jsStringO += "navBar.style.setProperty('display','none',null);";
            jsStringO += "barID = document.getElementById('selectVoucher');";
            jsStringO += "navBar  =  barID.getElementsByTagName('header')[0];";
            jsStringO += "navBar.style.setProperty('display','none',null);";
            jsStringO += "barID = document.getElementById('selectPayPage');";
            jsStringO += "navBar  =  barID.getElementsByTagName('header')[0];";
            jsStringO += "navBar.style.setProperty('display','none',null);";

            webView.loadUrl(jsStringO);

            // Cancels the pending timeout so that a finished page does not later show the error
            // panel.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingOverlay.setVisibility(View.GONE);
                }
            }, 1000);

            // Hides the error panel only when no error or timeout has been recorded since this
            // page started.
            if (!timedOut) {
                if (errorLayout.getVisibility() != View.GONE) {
                    errorLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Arms the timeout for this load; each page start posts another copy, and
            // removeCallbacks in onPageFinished clears all pending copies.
            timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
            timedOut = false;

            Logger.d("onPageStarted url is " + url);
            loadingOverlay.setVisibility(View.VISIBLE);

            if (url.contains("http://passport.m.111.com.cn/sso/login.action")
                    || url.equals("http://m.111.com.cn/")) {
                // Navigation to either of these two addresses is replaced by a load of the
                // starting URL.
                webView.loadUrl(DrugDetailsActivity.this.url);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Marks the load as failed so that onPageFinished keeps the error panel, then swaps
            // the overlay for the panel.
            timedOut = true;

            loadingOverlay.setVisibility(View.GONE);
            if (errorLayout.getVisibility() != View.VISIBLE) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true keeps the WebView from loading the URL itself; false lets it load
            // normally.
            Logger.d("shouldOverrideUrlLoading url is " + url);

            if (url.startsWith("weixin://")) {
                // weixin links go to the system only when the app was found installed, and
                // otherwise show a toast; both cases stop the WebView.
                if (weixinInstalled) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    showToast("请安装微信");
                }
                return true;
            } else if (url.startsWith("alipays://"))
                return true;
            else if (url.contains("mobile-pay/html/product_list_111.htm?callNativeCode")) {
                // The product-list path with callNativeCode opens the native detail screen with
                // that code; later branches exclude this path so it is matched only here.
                String categoryStr = getQueryParam(url, "callNativeCode");
                DevDetailsActivity.start(DrugDetailsActivity.this, categoryStr);
                return true;
            } else if (url.contains("callNativeCode=1") && url.contains("productId=")
                    && !url.contains("mobile-pay/html/product_list_111.htm?")) {
                // A callNativeCode=1 link with a productId opens the same detail screen with the
                // product id.
                String categoryStr = getQueryParam(url, "productId");
                DevDetailsActivity.start(DrugDetailsActivity.this, categoryStr);
                return true;
            } else if (url.contains("callNativeCode=2") && !url.contains("mobile-pay/html/product_list_111.htm?")) {
                // A callNativeCode=2 link opens the drug list screen.
                openActivity(MoreDrugActivity.class);
                return true;
            }
            return false;
        }
    }

    public class ProgressChromeClient extends WebChromeClient {

        @SuppressWarnings("unused")
        private Context context;

        public ProgressChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Updates the percentage on each callback; at 100 it hides the overlay after a second,
            // like the matching step in onPageFinished.
            loadingPercent.setText(String.valueOf(newProgress) + "%");
            if (newProgress == 100) {
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingOverlay.setVisibility(View.GONE);
                    }
                }, 1000);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_details);
        initData();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused with the activity and resumed in onResume.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

}
