/*
 * Shows a web page, either a video page or a task's wiki page, in a WebView with a share button
 * and fullscreen video support. initExtras picks the mode. With a task id extra, it starts a
 * once-per-second counter, shows a loading dialog and fetches the task, whose response supplies
 * the page URL, share data and wiki id. Without one, it reads the video URL, title and share data
 * from the intent, and initViews loads that URL. FullscreenChromeClient moves the page's
 * fullscreen view into videoContainer and drives the overlaid progress bar, and onPause blanks the
 * page while onResume reloads videoUrl.
 */
package com.valderel.asthma.ui;

import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.GetWikiTaskFromData;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.ShareHelper;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.BaseDialog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

public class TaskWikiWebActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView shareButton;
    private TextView titleText;
    private String videoUrl;
    private WebView webView;
    private View customView;
    private ProgressBar progressBar;
    private FrameLayout videoContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FullscreenChromeClient chromeClient;
    private View loadingView;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
        }
    };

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
    private String contentTitle;
    private String taskId;
    private BaseDialog progressDialog;
    //分享时的数据对象
    private TopShareData shareData;
    private ShareHelper shareHelper;
    private String wikiId;
    private long startTime;
    private long endTime;
    private int watchState;
    /**
     * Seconds since task mode started. The timer task increments it on the timer's own thread, and
     * onKeyDown reads it.
     */
    private int elapsedSeconds;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * When the HTTP call succeeds and the error code parses to 0, this stores the share data and
     * wiki id and loads the returned URL. The loading dialog is closed after every response,
     * successful or not, and on failure. progressDialog is created only in task mode, which is the
     * only path that calls this method.
     */
    private void loadWikiTask(String taskId) {
        ApiClient.getInstance(this).fetchWikiTask(taskId, new Callback<GetWikiTaskFromData>() {
            @Override
            public void onResponse(Call<GetWikiTaskFromData> call, Response<GetWikiTaskFromData> response) {
                if(response.isSuccessful()) {
                    GetWikiTaskFromData taskWiki = response.body();
                    if(CommonUtils.parseInt(taskWiki.errorCode) == 0) {
                        shareData = taskWiki.shareExtra;
                        if(shareData != null) {
                            String title = !TextUtils.isEmpty(shareData.getTitle()) ? shareData.getTitle() : "";
                            String desc = !TextUtils.isEmpty(shareData.getDesc()) ? shareData.getDesc() : "";
                        }
                        wikiId=taskWiki.wikiId;

                        webView.loadUrl(taskWiki.url);
                    }
                }
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<GetWikiTaskFromData> call, Throwable t) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The SharedHolder registration here is paired with unregister in onDestroy. Task mode
     * schedules the counter with no delay and a 1000 ms period, so the first run sets
     * elapsedSeconds to 1 at once, and the count passes 5 about five seconds in.
     */
    private void initExtras() {
        shareHelper = new ShareHelper(this);
        SharedHolder.getSharedInstance().register(this);
        taskId = getIntent().getStringExtra(AppConstants.EXTRA_TASK_ID);
        if(!TextUtils.isEmpty(taskId)) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    elapsedSeconds++;
                }
            };
            timer.schedule(timerTask, 0, 1000);
            progressDialog = DialogFactory.showLoadingDialog(this);
            loadWikiTask(taskId);
        } else {
            // Video mode takes the page and share data straight from the intent. "video_data" must
            // hold a serialized TopShareData, or the cast fails.
            videoUrl = getIntent().getStringExtra(AppConstants.EXTRA_VIDEO_URL);
            contentTitle = getIntent().getStringExtra(AppConstants.EXTRA_VIDEO_TITLE);
            shareData = (TopShareData) getIntent().getSerializableExtra("video_data");
        }
    }

    private void initViews() {
        // The horizontal progress bar is created in code, 10 px tall at the top-left through
        // AbsoluteLayout params. It is added as a child of the WebView so it lies over the page.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
        titleLayout = (RelativeLayout) findViewById(R.id.video_content_title);
        backButton = (TextView) titleLayout.findViewById(R.id.share_title_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) titleLayout.findViewById(R.id.share_title_textView);
        shareButton = (TextView) titleLayout.findViewById(R.id.share_title_btn);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        videoContainer = (FrameLayout) findViewById(R.id.video_view);
        webView = (WebView) findViewById(R.id.video_content_view);

        webView.addView(progressBar);
        chromeClient = new FullscreenChromeClient(this);
        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        String userAgent = webSettings.getUserAgentString();
        userAgent = CommonUtils.buildUserAgent(userAgent, this);
        webSettings.setUserAgentString(userAgent); // UA
        webSettings.setGeolocationDatabasePath("/data/data/com.valderel.asthma/databases/");
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new PlainWebViewClient());
        // Only video mode loads a page and sets the title here. In task mode videoUrl is empty,
        // and the page is loaded when the loadWikiTask response arrives.
        if(!TextUtils.isEmpty(videoUrl)) {
            webView.loadUrl(videoUrl);
            titleText.setText(R.string.title_video_teach_text);
        }
    }

    /**
     * Both are null in video mode, hence the checks. Cancelling the Timer also ends its background
     * thread.
     */
    private void cancelTimers() {
        if(timer != null)
            timer.cancel();
        if(timerTask != null)
            timerTask.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_title_back:
                finish();
                webView.loadUrl("about:blank");
                break;
            case R.id.share_title_btn:
                // Share data is missing in task mode until the task response arrives, or when the
                // intent carried none. In those cases a toast is shown instead of the dialog.
                if(shareData == null) {
                    showToastRes(R.string.share_error);
                    return;
                }

                shareHelper.showShareDialog(TaskWikiWebActivity.this, shareData);
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_content_layout);
        initExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {

        // Blanking the page stops whatever it is playing, and cancelling the timer stops the
        // counter.
        super.onDestroy();
        endTime = System.currentTimeMillis();
        webView.loadUrl("about:blank");
        cancelTimers();
        SharedHolder.getSharedInstance().unregister(this);
    }

    /**
     * Works on the activity's customView, customViewCallback, videoContainer, progressBar and
     * loadingView fields. isCustomViewShowing lets onKeyDown tell whether a fullscreen view is up.
     */
    public class FullscreenChromeClient extends WebChromeClient {
        private Context context;

        public FullscreenChromeClient(Context context) {
            this.context = context;
        }

        public boolean isCustomViewShowing() {
            return customView != null;
        }

        @Override
        public void onHideCustomView() {
            // Returns at once when nothing is shown. Otherwise it removes the view, hides the
            // container and calls the saved callback so the WebView can return to inline playback.
            if (customView == null)return;
            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows the bar again if it was hidden and
            // sets its progress, so the bar reappears for each new load.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The container is hidden first. A second fullscreen request while one is showing is
            // refused: the new view is reported as hidden straight away, and the first stays in
            // place.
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

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once, with the activity as context, and returned for every later request.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }
    }

    public class PlainWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled. If a fullscreen video is showing, it is
        // closed and the key is consumed. Otherwise the page is blanked. In task mode, once more
        // than 5 seconds have passed and watchState is 0, the key is consumed without finishing,
        // so the activity stays open on the blank page; in any other case the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (chromeClient.isCustomViewShowing()) {
                chromeClient.onHideCustomView();
                return true;
            }
            webView.loadUrl("about:blank");
            if(!TextUtils.isEmpty(taskId) && watchState == 0 && elapsedSeconds > 5) {
                return true;
            }

            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        // Blanking the page on pause stops its playback while the activity is hidden.
        super.onPause();
        webView.onPause();
        webView.loadUrl("about:blank");
    }

    @Override
    protected void onResume() {
        // startTime records each return to the foreground. videoUrl is reloaded because onPause
        // blanked the page. On first launch this runs after onCreate, so in video mode the URL is
        // loaded a second time.
        super.onResume();
        startTime = System.currentTimeMillis();
        webView.onResume();
        webView.loadUrl(videoUrl);
    }
}
