/*
 * Shows one wiki article in a WebView, with a title bar, like and share counters, a tap-to-retry
 * image and a container for full-screen web video. onCreate runs initData, which reads the wiki id
 * and starting counts from the intent, registers on the event bus and opens a loading dialog. It
 * then runs initViews, which wires the views and both WebView clients, and finally loadWikiDetail,
 * which fetches the article URL, counts and share payload and loads the URL. The loading dialog
 * closes when the page finishes, on a load error, on a failed or rejected fetch, or at once when
 * there is no network. A like tap updates the count, posts a bus event and calls the server; each
 * share event from the bus bumps the share count and reports it.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.beans.WikiDetailFromData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ShareOttoModel;
import com.valderel.asthma.ottomodel.WebZanOttoModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.ShareHelper;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.ThumbCommentView;
import com.umeng.socialize.UMShareAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WikiWebViewActivity extends BaseActivity implements View.OnClickListener {

    private String wikiId;
    private RelativeLayout titleLayout;
    private TextView backView, titleView, shareButton;

    private FrameLayout videoContainer;
    private ImageView failView;
    private LinearLayout shareLikeLayout;
    private int pageSize = 10, pageIndex = 1;
    private ShareHelper shareHelper;
    private EventPost eventPost;
    private ProgressBar progressBar;
    private VideoChromeClient chromeClient;
    /**
     * These start from intent extras, are replaced by server values after a successful fetch, and
     * are raised by one locally on each like tap or share event.
     */
    private int zanNum = 0, shareTimes = 0;
    private ThumbCommentView likeView, shareView;

    private WebView webView;
    /**
     * 用来记录网页需要显示的URL地址
     */
    private String wikiUrl;
    /**
     * Saved from onShowCustomView so onHideCustomView can tell the WebView its full-screen view
     * was removed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * 网页视频缓冲进度条
     */
    private View loadingProgressView;
    /**
     * 网页视频的自定义布局
     */
    private View customView;

    private BaseDialog progressDialog;

    /**
     * Share payload from the last successful fetch; it is null until then, and the share tap shows
     * an error toast while it is null.
     */
    private TopShareData shareData;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int id = msg.what;
        }
    };

    /**
     * load wiki detail info
     *
     * @param wikiId wiki id
     */
    private void loadWikiDetail(String wikiId) {
        // An HTTP success still needs errorCode to parse to 0. Otherwise the server message is
        // toasted and the fail image stays hidden, while an HTTP error reveals the fail image so
        // the user can tap to retry.
        ApiClient.getInstance(this).fetchWikiDetail(wikiId, new Callback<WikiDetailFromData>() {
            @Override
            public void onResponse(Call<WikiDetailFromData> call, Response<WikiDetailFromData> response) {
                if (response.isSuccessful()) {
                    WikiDetailFromData mData = response.body();
                    if (CommonUtils.parseInt(mData.errorCode) == 0) {
                        wikiUrl = mData.wikiUrl;
                        // If either parse throws, the rest of the success path still runs, and any
                        // count not yet parsed keeps its earlier value.
                        try {
                            zanNum = CommonUtils.parseInt(mData.zanNum);
                            shareTimes = CommonUtils.parseInt(mData.shareTimes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        shareData = mData.shareExtra;

                        // The loading dialog is not closed here but in onPageFinished or
                        // onReceivedError of WikiWebViewClient.
                        webView.loadUrl(wikiUrl);

                        String title = mData.shareExtra.getTitle();
                        String desc = mData.shareExtra.getDesc();
                        String shareImgUrl = mData.shareExtra.getImgUrl();
                        String shareUrl = mData.shareExtra.getUrl();

                        titleView.setText(title);

                        // Negative counts display as "0": zanNum -1 shows "0", and zanNum 5 shows
                        // "5".
                        likeView.setTcText(zanNum > -1 ? String.valueOf(zanNum) : "0");
                        shareView.setTcText(shareTimes > -1 ? String.valueOf(shareTimes) : "0");
                    } else {
                        Logger.w("get wiki detail is : " + mData.errorMsg);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showToast(mData.errorMsg);
                    }
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    failView.setVisibility(View.VISIBLE);
                    showToastRes(R.string.network_error_text);
                }
            }

            // A transport failure only closes the dialog and toasts. Unlike the HTTP-error branch,
            // it does not reveal the fail image.
            @Override
            public void onFailure(Call<WikiDetailFromData> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showToastRes(R.string.network_error_text);
            }
        });
    }

    /**
     * like wiki
     *
     * @param wikiId wiki id
     */
    private void postLike(String wikiId) {
        // The reply is ignored; the counter was already raised in onClick before this request is
        // sent.
        ApiClient.getInstance(this).likeWiki(wikiId, new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

            }
        });
    }

    /**
     * Must run before initViews, which reads zanNum and shareTimes for the counter text, and
     * before loadWikiDetail, which needs wikiId. The dialog opened here is closed by the load
     * paths.
     */
    private void initData() {
        eventPost = new EventPost();
        eventPost.busRegister(this);
        shareHelper = new ShareHelper(this);
        wikiId = getIntent().getStringExtra("wikiId");
        // These intent counts are shown until the server answers with its own values.
        zanNum = CommonUtils.parseInt(getIntent().getStringExtra("zanNum"));
        shareTimes = CommonUtils.parseInt(getIntent().getStringExtra("shareTimes"));
        progressDialog = DialogFactory.showLoadingDialog(this);
        chromeClient = new VideoChromeClient(this);
    }

    private void initViews() {
        // A thin horizontal bar, 10 px tall at x 0, y 0 inside the WebView (AbsoluteLayout params
        // take width, height, x, y), driven by VideoChromeClient.onProgressChanged.
        progressBar = new ProgressBar(WikiWebViewActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));

        titleLayout = (RelativeLayout) findViewById(R.id.wiki_title);
        backView = (TextView) titleLayout.findViewById(R.id.share_title_back);
        backView.setOnClickListener(this);
        titleView = (TextView) titleLayout.findViewById(R.id.share_title_textView);
        shareButton = (TextView) titleLayout.findViewById(R.id.share_title_btn);
        shareButton.setOnClickListener(this);
        // The title-bar share button is hidden, so sharing goes through the bottom share view.
        shareButton.setVisibility(View.GONE);

        shareLikeLayout = (LinearLayout) findViewById(R.id.wiki_share_like);
        shareView = (ThumbCommentView) shareLikeLayout.findViewById(R.id.bottom_share_view);
        likeView = (ThumbCommentView) shareLikeLayout.findViewById(R.id.bottom_like_view);
        shareView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        shareView.setTcResource(R.mipmap.video_content_share);
        likeView.setTcResource(R.mipmap.video_like_icon);
        // Zero or negative counts show "0"; for example, shareTimes 3 shows "3".
        shareView.setTcText(shareTimes > 0 ? String.valueOf(shareTimes) : "0");
        likeView.setTcText(zanNum > 0 ? String.valueOf(zanNum) : "0");

        failView = (ImageView) findViewById(R.id.wiki_list_fail);
        failView.setOnClickListener(this);

        videoContainer = (FrameLayout) findViewById(R.id.video_view);

        webView = (WebView) findViewById(R.id.wiki_web);
        webView.addView(progressBar);

        chromeClient = new VideoChromeClient(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);


        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // CommonUtils.buildUserAgent builds the new agent string from the WebView's default one.
        settings.setUserAgentString(CommonUtils.buildUserAgent(settings.getUserAgentString(), this));
        settings.setGeolocationDatabasePath("/data/data/com.valderel.asthma/databases/");
        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(chromeClient);

        webView.setWebViewClient(new WikiWebViewClient());
    }

    /**
     * Keeps link navigation inside this WebView and switches between the page and the fail image.
     */
    public class WikiWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true stops links from leaving for an
            // external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is shown again only if it was hidden and no error is displayed. After
            // onReceivedError loads about:blank, that page's finish leaves the WebView hidden
            // because the fail image is visible.
            if (webView.getVisibility() == View.GONE && failView.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        //Notify the host application that a loading error has occurred.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The blank page replaces the WebView's own error page; the WebView is hidden and the
            // fail image shown, and tapping that image retries the fetch.
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Moves the view that the WebView offers for full-screen video into videoContainer, supplies a
     * video loading view, and drives the top progress bar.
     */
    public class VideoChromeClient extends WebChromeClient {

        private Context context;

        public VideoChromeClient(Context context) {
            this.context = context;
        }

        /**
         * 全屏播放配置
         */
        @Override
        public void onShowCustomView(View view,
                                     CustomViewCallback callback) {
            videoContainer.setVisibility(View.GONE);
            // Only one full-screen view is held at a time, so a second request is refused at once
            // through its callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            videoContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and then reused for every later call.
            if (loadingProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingProgressView;
        }

        /**
         * onKeyDown uses this to decide whether Back should leave full screen or close the screen.
         */
        public boolean isCustomViewShowing() {
            return customView != null;
        }

        @Override
        public void onHideCustomView() {
            // Clearing customView lets a later onShowCustomView be accepted; the saved callback
            // then tells the WebView the view is gone.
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
            // newProgress runs from 0 to 100. At 100 the bar is hidden and message 1 is sent to
            // messageHandler; below 100 the bar is made visible and set, so 40 shows a 40% bar.
            if (newProgress == 100) {
                messageHandler.sendEmptyMessage(1);
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Reports one share to the server; the reply is ignored, since shareEvent already raised the
     * local count.
     */
    private void postShareCount() {
        ApiClient.getInstance(this).shareWiki(new Callback<CommonData>() {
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
        // Forwards results to the share SDK so it can finish share flows that returned from other
        // apps.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_title_back://返回
                this.finish();
                break;
            // Retry works only with a network. It opens a fresh loading dialog, hides the fail
            // image and fetches the article again.
            case R.id.wiki_list_fail:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    progressDialog = DialogFactory.showLoadingDialog(this);
                    failView.setVisibility(View.GONE);
                    loadWikiDetail(wikiId);
                } else {
                    showToastRes(R.string.network_error_text);
                }
                break;
            case R.id.bottom_share_view:
                if (shareData != null) {
                    shareHelper.showShareDialog(this, shareData);
                } else {
                    showToastRes(R.string.share_error);
                }
                break;
            case R.id.bottom_like_view:
                // Each tap adds one locally. The bus event carries zanType 0, the wiki id and the
                // new count so subscribers can mirror it.
                zanNum++;
                WebZanOttoModel model = new WebZanOttoModel();
                model.setZanType(0);
                model.setWikiId(wikiId);
                model.setZanNum(String.valueOf(zanNum));
                eventPost.postObject(model);

                likeView.setTcText(String.valueOf(zanNum));
                //传到服务器进行请求点赞
                postLike(wikiId);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wiki_web_layout);

        initData();
        initViews();

        // With no network the fetch is skipped, the fail image is shown for retry, and the dialog
        // opened in initData is dismissed.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadWikiDetail(wikiId);
        } else {
            failView.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with busRegister in initData so shareEvent stops receiving events after the screen
        // is gone.
        eventPost.busUnregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press (repeat count 0) is handled here. It exits full-screen video
        // and consumes the key if video is showing, and otherwise finishes the screen; repeated
        // presses go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (chromeClient.isCustomViewShowing()) {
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
        // Pauses the WebView together with the activity.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        webView.onResume();
        // wikiUrl is empty until the first successful fetch, so the first resume after onCreate
        // loads nothing. Later resumes, such as after the share dialog, reload the page.
        if (!TextUtils.isEmpty(wikiUrl)) {
            webView.loadUrl(wikiUrl);
        }
    }

    /**
     * Called by the bus for each ShareOttoModel posted while this screen is registered. It raises
     * the share count by one, shows it and reports it to the server.
     */
    @Subscribe
    public void shareEvent(ShareOttoModel shareOttoModel) {
        shareTimes++;
        shareView.setTcText(String.valueOf(shareTimes));

        postShareCount();
    }
}
