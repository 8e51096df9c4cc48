/*
 * Shows the user's drugstore delivery-address page in a WebView, behind a native title bar. On
 * create it asks the API for the address management URL for the current user, then loads that URL
 * while a loading overlay with a percentage and an animated bar covers the screen. The WebView
 * client, the chrome client and a shared Handler switch between three layers: the loading overlay,
 * the error layout and the WebView itself. The Handler also runs a 30-second load timeout and a
 * delayed screen capture. requestFailed and loadFailed record which stage failed, so the error
 * button knows whether to repeat the API call or reload the page.
 */
package com.valderel.asthma.ui;

import android.content.Context;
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

public class MyDrugstoreAddressActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView titleText;

    private RelativeLayout loadingLayout;// 动画页面

    private RelativeLayout errorLayout;// 出错页面
    private ImageView errorButton;

    private WebView webView;// webview

    private ImageView loadingImage;// webview 初始化图片


    private TextView loadingPercent;
    private ImageView loadingBar;
    private RelativeLayout orderParent;
    private LoadBarDrawable loadBarDrawable;


    /**
     * Filled from userInfo on create; onClick repeats the API call only when this is non-empty.
     */
    private String userId = "";

    /**
     * Screen capture taken 400 ms after a page finishes; set as loadingImage's picture when the
     * next page starts, and recycled in onDestroy.
     */
    private Bitmap loadingBitmap;
    /**
     * Set by a WebView error or by the timeout message and cleared at each page start; while true,
     * onPageFinished leaves the error layout visible.
     */
    private boolean loadFailed = false;
    /**
     * Set on any failure of the address URL request; nothing here resets it, so after one failure
     * the error button keeps choosing the API retry branch.
     */
    private boolean requestFailed = false;

    /**
     * Holds only the path of the last finished page, produced by extractPath, and goBack compares
     * it with addressListPath.
     */
    private String currentUrl = "";
    /**
     * Address management URL from the API; it is loaded first, on retries with no history, and
     * after the two fixed login or home URLs.
     */
    private String addressUrl;

    private final String addressListPath = "/ucenter/addressList.action";// h5 我的收货地址页地址


    // 30s超时未加载出页面
    private final long timeoutMillis = 30 * 1000;

    private String extractPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "-1";
        }
        Uri uri = Uri.parse(url);
        return uri.getPath();
    }

    /**
     * Shows the overlay, then calls the API asynchronously. A successful HTTP response whose
     * errorCode parses to 0 loads addressMngUrl. A non-zero code, an unsuccessful status or a
     * transport failure sets requestFailed and swaps the overlay for the error layout.
     */
    private void loadAddressList(String userType, String userId) {
        this.loadingLayout.setVisibility(View.VISIBLE);
        ApiClient.getInstance(this).fetchDrugstoreAddress(userType, userId, new Callback<DrugstoreOrderAndAddress>() {
            @Override
            public void onResponse(Call<DrugstoreOrderAndAddress> call, Response<DrugstoreOrderAndAddress> response) {
                if (response.isSuccessful()) {
                    DrugstoreOrderAndAddress addressAndOrder = response.body();
                    int code = CommonUtils.parseInt(addressAndOrder.errorCode);
                    if (code == 0) {
                        Logger.d("my address url " + addressAndOrder.addressMngUrl);
                        addressUrl = addressAndOrder.addressMngUrl;
                        // Loading the page hands control to the WebView callbacks, which hide the
                        // overlay once the page finishes.
                        webView.loadUrl(addressUrl);

                    } else {
                        requestFailed = true;

                        if (loadingLayout.getVisibility() != View.GONE) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        if (errorLayout.getVisibility() != View.VISIBLE) {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    requestFailed = true;
                    if (loadingLayout.getVisibility() != View.GONE) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    if (errorLayout.getVisibility() != View.VISIBLE) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<DrugstoreOrderAndAddress> call, Throwable t) {
                requestFailed = true;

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
     * Must run after initViews, because loadAddressList and its callback use loadingLayout,
     * errorLayout and webView; userId is kept for the error-button retry.
     */
    private void loadUserAddresses() {
        userId = userInfo.getUserId();
        loadAddressList("111", userId);
    }

    private void initViews() {
        titleLayout = (RelativeLayout) this
                .findViewById(R.id.my_drugstore_title);
        backButton = (TextView) this.findViewById(R.id.title_noBtn_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) this.findViewById(R.id.title_noBtn_textView);
        titleText.setText("我的收货地址");

        loadingImage = (ImageView) findViewById(R.id.my_drugstore_loading_image);


        loadingLayout = (RelativeLayout) findViewById(R.id.my_drugstore_loading_out);
        loadingLayout.setOnClickListener(this);
        // Registered as a click target but disabled, and onClick has no branch for its id.
        loadingLayout.setEnabled(false);

        errorLayout = (RelativeLayout) this
                .findViewById(R.id.my_drugstore_error_layout);
        // The retry button is looked up inside errorLayout; onClick checks for its id.
        errorButton = (ImageView) errorLayout
                .findViewById(R.id.pharmacy_loading_error_btn);
        errorButton.setOnClickListener(this);

        loadingPercent = (TextView) this.findViewById(R.id.my_drugstore_loading_number);
        orderParent = (RelativeLayout) this.findViewById(R.id.my_drugstore_order_parent);
        loadingBar = (ImageView) this.findViewById(R.id.my_drugstore_loading);
        webView = (WebView) this.findViewById(R.id.my_drugstore_web);

        // webview的设置
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 决定网页内容如何在WebView中显示
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);// 保存表单数据
        settings.setJavaScriptEnabled(true);// 启用javascript
        settings.setGeolocationEnabled(true);// 启用地理定位
        //设置UserAgent
        String ua = CommonUtils.buildUserAgent(settings.getUserAgentString(), this);
        settings.setUserAgentString(ua);
        settings.setGeolocationDatabasePath("/data/data/com.valderel.asthma/databases/");
        settings.setDomStorageEnabled(true);

        // Both clients are inner classes because they switch this activity's overlay, error layout
        // and timeout fields.
        webView.setWebViewClient(new LoadingWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient(this));

        // Started here, so the bar is already animating during the API call, before any page
        // starts.
        startLoadingBar();
    }

    private void startLoadingBar() {
        // The drawable is tied to orderParent and shown in loadingBar, coloured from the
        // load_bar_colors array, with a full 0 to 1 trim and no arrow, then started.
        loadBarDrawable = new LoadBarDrawable(this, orderParent);
        loadingBar.setImageDrawable(loadBarDrawable);
        int[] colorSet = getResources().getIntArray(R.array.load_bar_colors);
        loadBarDrawable.setColorSchemeColors(colorSet);
        loadBarDrawable.updateSizes(1);
        loadBarDrawable.setAlpha(255);
        loadBarDrawable.setStartEndTrim(0f, 1f);
        loadBarDrawable.setArrowScale(1f);
        loadBarDrawable.setProgressRotation(1f);
        loadBarDrawable.showArrow(false);
        loadBarDrawable.start();
    }

    /**
     * On the address list page the screen closes even if WebView history remains; elsewhere it
     * steps back and closes only with no history. Example: list, then edit page, Back returns to
     * the list, and a second Back closes.
     */
    private void goBack() {
        if (currentUrl != null && currentUrl.equals(addressListPath)) {
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }


    private void hideLoadingLayout() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The error button retries whichever stage failed. When requestFailed is set, it repeats
        // the API call if a userId is stored and a network is available, and otherwise shows a
        // toast. When it is not set, the page itself is retried.
        int i = v.getId();
        if (i == R.id.pharmacy_loading_error_btn) {
            if (requestFailed) {
                if (!TextUtils.isEmpty(userId)) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        loadAddressList("111", userId);
                    } else {
                        showToast("暂无网络");
                    }
                }
            } else {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // With no history, the page is requested again from addressUrl. Otherwise the
                    // current page is reloaded.
                    if (!webView.canGoBack()) {
                        // Child views are cleared before addressUrl is loaded afresh.
                        webView.removeAllViews();
                        webView.loadUrl(addressUrl);
                    } else {
                        webView.reload();
                    }
                } else {
                    // Without a network the page is still reloaded, and no toast is shown in this
                    // branch.
                    webView.reload();
                }
            }
        } else if (i == R.id.title_noBtn_back) {
            goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and loadUserAddresses needs
        // those views ready.
        this.setContentView(R.layout.my_drugstore_order);

        initViews();
        loadUserAddresses();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The capture's pixels are released once the screen is gone.
        if (this.loadingBitmap != null) {
            this.loadingBitmap.recycle();
            this.loadingBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called for Back, so only goBack decides whether the screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 接收webview加载进度的变化
     */
    public class ProgressChromeClient extends WebChromeClient {
        private Context context;

        public ProgressChromeClient(Context ctx) {
            context = ctx;
        }

        /**
         * Writes the percentage, e.g. 45 gives "45%". At 100 it hides the overlay and the
         * placeholder image, but the WebView is made visible only by onPageFinished's delayed
         * task.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            loadingPercent.setText(String.valueOf(newProgress) + "%");
            if (newProgress == 100) {
                if (loadingLayout.getVisibility() != View.GONE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (loadingImage.getVisibility() != View.GONE) {
                    loadingImage.setVisibility(View.GONE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 处理 web view 状态
     */
    public class LoadingWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView load every link itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        /**
         * The flag set here keeps onPageFinished's delayed task from hiding the error layout again
         * for this load.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);

            loadFailed = true;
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
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //页面开始加载隐藏webview
            webView.setVisibility(View.GONE);
            // Each new page clears the failure flag, so an error on a previous page doesn't keep
            // the error layout up.
            loadFailed = false;

            // Arms the 30-second timeout. onPageFinished removes every pending copy; otherwise
            // timeoutTask sends message 1 and the error layout appears.
            handler.postDelayed(timeoutTask, timeoutMillis);

            loadingLayout.setVisibility(View.VISIBLE);// 加载动画显示
            loadingImage.setVisibility(View.VISIBLE);
            if (loadingBitmap != null) {
                loadingImage.setImageBitmap(loadingBitmap);
            }

            // These two fixed URLs are sent back to addressUrl while the loading overlay stays up.
            if (url.contains("http://passport.m.111.com.cn/sso/login.action") || url.equals("http://m.111.com.cn/")) {
                webView.loadUrl(addressUrl);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d("url is ------ " + url);

            handler.removeCallbacks(timeoutTask);
            currentUrl = extractPath(url);

            // Hides the page element with id gHeader through a javascript: URL.
            webView.loadUrl("javascript:document.getElementById('gHeader').style.setProperty('display','none',null)");
            // After 100 ms the WebView is shown and the overlay hidden. The error layout is hidden
            // only if no error or timeout happened during this load, and message 0 then schedules
            // a screen capture.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);// webview显示
                    // 过100毫秒之后再隐藏加载动画
                    loadingImage.setVisibility(View.GONE);
                    // 加载成功则隐藏加载页面

                    hideLoadingLayout();

                    if (!loadFailed) {
                        if (errorLayout.getVisibility() != View.GONE) {
                            errorLayout.setVisibility(View.GONE);
                        }
                    }

                    handler.sendEmptyMessage(0);
                }
            }, 100);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there.
     * Message 0 schedules a capture 400 ms later for the next page start, and message 1 is the
     * timeout path, which repeats the onReceivedError steps.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadingBitmap = ScreenUtils.captureScreen(MyDrugstoreAddressActivity.this, ScreenUtil.getInstance(MyDrugstoreAddressActivity.this).dpToPx(48));
                        }
                    }, 400);
                    break;

                case 1:
                    loadFailed = true;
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
     * Posted by each onPageStarted and removed in onPageFinished; it only forwards message 1, so
     * the timeout's view changes run in the handler.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);// 超过30s发送消息
        }
    };
}
