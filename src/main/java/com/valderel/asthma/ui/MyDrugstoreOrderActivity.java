/*
 * Shows the user's pharmacy orders in a WebView whose address is first fetched from the API, and
 * hides or reworks parts of the loaded pages with injected JavaScript. onCreate wires the views
 * and WebView clients, then initData asks the API for the order page URL and loads it.
 * MyWebViewClient arms a 30-second timeout at each page start and cancels it at page finish,
 * switching between the loading overlay, the page and the error layout. The flags loadFailed and
 * loadError, set by the API callbacks and the WebView callbacks, tell the retry button whether to
 * re-request the URL or reload the page. orderStatus, read from each finished page's URL, decides
 * whether back closes the screen or steps back through the WebView history.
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
import android.view.KeyEvent;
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
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.DrugstoreOrderAndAddress;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ScreenUtils;
import com.valderel.asthma.widget.LoadBarDrawable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyDrugstoreOrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView backButton;
    private TextView titleText;
    private RelativeLayout titleLayout;
    private WebView webView;

    /**
     * Set only by a successful API response; the WebView redirects login and site-root pages back
     * to it.
     */
    private String orderUrl;
    private String userId = "";

    private RelativeLayout errorLayout;
    private ImageView errorButton;

    private RelativeLayout loadingLayout;
    private TextView loadingNumber;
    private ImageView loadingImage;

    private RelativeLayout orderParent;
    private ImageView loadingView;

    private LoadBarDrawable loadingDrawable;

    /**
     * True once the current page load has failed or timed out; reset at each page start so a later
     * successful finish can hide the error layout.
     */
    private boolean loadError = false;
    /**
     * True when fetching the order URL from the API failed, as opposed to a page load failing; the
     * retry button checks it to pick between re-requesting and reloading.
     */
    private boolean loadFailed = false;

    private Boolean wechatInstalled;

    /**
     * 30 * 1000 = 30000 ms, the delay before timeoutRunnable shows the error layout.
     */
    private final long timeout = 30 * 1000;
    /**
     * Stays -1 until a page finishes; values 0 to 4 make goBack close the screen.
     */
    private int orderStatus = -1;


    /**
     * Screen capture taken after each page is shown, then displayed in loadingImage at the next
     * page start as a placeholder over the reload.
     */
    private Bitmap loadingBitmap;
    /**
     * Message 0 schedules the screen capture, and message 1 is the load timeout; both run on the
     * main thread, so they can touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The 400 ms delay gives the revealed page time to draw before it is captured.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingBitmap = ScreenUtils.captureScreen(MyDrugstoreOrderActivity.this, ScreenUtil.getInstance(MyDrugstoreOrderActivity.this).dpToPx(48));
                        }
                    }, 400);
                    break;

                case 1:
                    loadError = true;
                    if (loadingImage.getVisibility() != View.GONE) {
                        loadingImage.setVisibility(View.GONE);
                    }
                    if (loadingLayout.getVisibility() != View.GONE) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    if (errorLayout.getVisibility() != View.VISIBLE) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    /**
     * Posted by onPageStarted and removed by onPageFinished, so it fires only if a page has not
     * finished within the timeout.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Reads the orderStatus query parameter, e.g. "...?orderStatus=2" gives 2; an empty URL gives
     * -1 without parsing.
     */
    private int parseOrderStatus(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        Uri uri = Uri.parse(url);
        String status = uri.getQueryParameter("orderStatus");
        return CommonUtils.parseInt(status);
    }

    /**
     * Drives the loading, page and error views through each page load, redirects login pages back
     * to the order page, and intercepts payment-app URL schemes.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Updated for every finished page, so the last page shown decides how back behaves.
            orderStatus = parseOrderStatus(url);
            Logger.d("onPageFinished is " + url);
            // Hide the site header and disable the product links
            if (url.contains("http://my.m.111.com.cn/ucenter/orderDetail.action?orderId=")) {
                // On the order detail page the script runs after 1000 ms, and the page is revealed
                // at 1200 ms, after it has run.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:document.getElementById('gHeader').style.setProperty('display','none',null);"
                                +"tempArray = document.getElementsByClassName('pro_name');"
                                + "tempArray = document.getElementsByClassName('pro_name');$.each(tempArray,function(i, item){var tempVar = item.getElementsByTagName('a')[0];tempVar.setAttribute('href','javascript:void(0);',null);})");
                    }
                }, 1000);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingLayout();
                        loadingImage.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(0);
                    }
                }, 1200);
            } else {
                webView.loadUrl("javascript:document.getElementById('gHeader').style.setProperty('display','none',null);"
                        + "tempArray = document.getElementsByClassName('pro_name');"
                        + "tempArray = document.getElementsByClassName('pro_name');$.each(tempArray,function(i, item){var tempVar = item.getElementsByTagName('a')[0];tempVar.setAttribute('href','javascript:void(0);',null);})");
                // Other pages get the script right away and are shown after 200 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingLayout();
                        loadingImage.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(0);
                    }
                }, 200);
            }
            // Replace the footer logo image
            webView.loadUrl("javascript:tempVar = document.getElementsByClassName('f_logo')[0];"
                    + "if(tempVar !=undefined)tempVar = tempVar.getElementsByTagName('img')[0];"
                    + "if(tempVar !=undefined)tempVar.setAttribute('src','http://static.appvendor.example/index/201606141821421.png',null);");

            // The error layout is hidden only if no error was reported since this page started; a
            // page that finishes after an error still shows it.
            if (!loadError) {
                if (errorLayout.getVisibility() != View.GONE) {
                    errorLayout.setVisibility(View.GONE);
                }
            }

            // Cancels the pending timeout so it cannot show the error layout over a page that has
            // finished.
            handler.removeCallbacks(timeoutRunnable);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap
                favicon) {
            super.onPageStarted(view, url, favicon);
            // Each start posts another timeout; only the finish of a page removes them.
            handler.postDelayed(timeoutRunnable, timeout);
            loadError = false;
            loadingLayout.setVisibility(View.VISIBLE);

            loadingImage.setVisibility(View.VISIBLE);
            if (loadingBitmap != null) {
                loadingImage.setImageBitmap(loadingBitmap);
            }

            // Login and site-root pages are not shown; the WebView goes straight to the order URL
            // instead.
            if (url.contains("http://passport.m.111.com.cn/sso/login.action")
                    || url.equals("http://m.111.com.cn/")) {
                webView.loadUrl(orderUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            loadError = true;
            if (loadingImage.getVisibility() != View.GONE) {
                loadingImage.setVisibility(View.GONE);
            }
            if (loadingLayout.getVisibility() != View.GONE) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (errorLayout.getVisibility() != View.VISIBLE) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("weixin://")) {
                if (wechatInstalled) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    showToast("请安装微信");
                    return true;
                }
            } else if (url.startsWith("alipays://")) {
                return true;
            } else if (url.contains("intent://" + "platformapi/startapp?")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Shows load progress as a percentage and hides the loading overlay once progress reaches 100.
     */
    public class WebProgressClient extends WebChromeClient {
        private Context context;

        public WebProgressClient(Context context) {
            this.context = context;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            loadingNumber.setText(String.valueOf(newProgress) + "%");
            if (newProgress >= 100) {
                if (loadingLayout.getVisibility() != View.GONE) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Fetches the order page URL for the given shop code and user. On errorCode 0 it loads the
     * URL; on an error code, an unsuccessful HTTP response or a network failure it sets loadFailed
     * and swaps the loading overlay for the error layout.
     */
    private void requestOrder(String shopCode, String userId) {
        ApiClient.getInstance(this).fetchDrugstoreOrder(shopCode, userId, new Callback<DrugstoreOrderAndAddress>() {
            @Override
            public void onResponse(Call<DrugstoreOrderAndAddress> call, Response<DrugstoreOrderAndAddress> response) {
                if (response.isSuccessful()) {
                    DrugstoreOrderAndAddress data = response.body();
                    int errorCode = CommonUtils.parseInt(data.errorCode);
                    if (errorCode == 0) {
                        loadFailed = false;
                        orderUrl = data.orderMngUrl;
                        Logger.d("my order url " + data.orderMngUrl);
                        webView.loadUrl(orderUrl);
                    } else {
                        loadFailed = true;
                        if (loadingLayout.getVisibility() != View.GONE) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        // The early return only skips showing an error layout that is already
                        // visible.
                        if (errorLayout.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadFailed = true;
                    if (loadingLayout.getVisibility() != View.GONE) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    if (errorLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<DrugstoreOrderAndAddress> call, Throwable t) {
                loadFailed = true;
                if (loadingLayout.getVisibility() != View.GONE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (errorLayout.getVisibility() != View.VISIBLE) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Runs after initView, because the API response loads into the WebView that initView sets up.
     */
    private void initData() {
        userId = userInfo.getUserId();
        wechatInstalled = CommonUtils.isWeChatInstalled(this);
        requestOrder("111", userId);
    }

    private void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.my_drugstore_title);
        backButton = (TextView) findViewById(R.id.title_noBtn_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_noBtn_textView);
        titleText.setText("药房订单");

        loadingLayout = (RelativeLayout) findViewById(R.id.my_drugstore_loading_out);
        loadingLayout.setOnClickListener(this);
        loadingLayout.setEnabled(false);

        errorLayout = (RelativeLayout) findViewById(R.id.my_drugstore_error_layout);
        errorButton = (ImageView) errorLayout.findViewById(R.id.pharmacy_loading_error_btn);
        errorButton.setOnClickListener(this);
        loadingNumber = (TextView) findViewById(R.id.my_drugstore_loading_number);

        loadingImage = (ImageView) findViewById(R.id.my_drugstore_loading_image);


        orderParent = (RelativeLayout) findViewById(R.id.my_drugstore_order_parent);
        loadingView = (ImageView) findViewById(R.id.my_drugstore_loading);

        webView = (WebView) findViewById(R.id.my_drugstore_web);
        // The drawing cache is enabled here, probably to support the screen capture taken after
        // each page is shown.
        webView.setDrawingCacheEnabled(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        String userAgent = settings.getUserAgentString();
        userAgent = CommonUtils.buildUserAgent(userAgent, this);
        settings.setUserAgentString(userAgent);
        // Geolocation permission data is kept in the app's own databases directory.
        settings.setGeolocationDatabasePath("/data/data/com.valderel.asthma/databases/");
        settings.setDomStorageEnabled(true);

        // The custom user agent, JavaScript and DOM storage settings are all in place before the
        // clients are set and any URL is loaded.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebProgressClient(this));
        startLoadingAnimation();
    }

    /**
     * Starts a spinning, arrowless progress drawable in loadingView, coloured from the
     * load_bar_colors array.
     */
    private void startLoadingAnimation() {
        loadingDrawable = new LoadBarDrawable(this, orderParent);
        loadingView.setImageDrawable(loadingDrawable);
        int[] colors = getResources().getIntArray(R.array.load_bar_colors);
        loadingDrawable.setColorSchemeColors(colors);
        loadingDrawable.updateSizes(1);
        loadingDrawable.setAlpha(255);
        loadingDrawable.setStartEndTrim(0f, 1f);
        loadingDrawable.setArrowScale(1f);
        loadingDrawable.setProgressRotation(1f);
        loadingDrawable.showArrow(false);
        loadingDrawable.start();
    }

    /**
     * On pages whose orderStatus is 0 to 4 (e.g. orderStatus=3) back closes the screen even if the
     * WebView has history; otherwise it steps back one page, or closes when there is nothing to go
     * back to.
     */
    private void goBack() {
        if (orderStatus >= 0 && orderStatus <= 4) {
            finish();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void hideLoadingLayout() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_noBtn_back:
                goBack();
                break;
            case R.id.pharmacy_loading_error_btn:
                // An API failure is retried only with a user id and a network; without a user id
                // the tap does nothing.
                if (loadFailed) {
                    if (!TextUtils.isEmpty(userId)) {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            requestOrder("111", userId);
                        } else {
                            showToast("暂无网络");
                        }
                    }
                } else {
                    // With a network and no history, the WebView starts over from the order URL;
                    // in every other case it reloads the current page.
                    if (NetworkUtils.isNetworkAvailable(this) && !webView.canGoBack()) {
                        webView.removeAllViews();
                        webView.loadUrl(orderUrl);
                    } else {
                        webView.reload();
                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_drugstore_order);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The captured placeholder bitmap is recycled here because no later page start will
        // display it.
        super.onDestroy();
        if (loadingBitmap != null) {
            loadingBitmap.recycle();
            loadingBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key is handled, routed through goBack, and
        // super.onKeyDown is not called for it; held repeats and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


}
