/*
 * Shows a wiki article in a WebView, with a thin progress bar over the page, a tap-to-retry fail
 * image and full-screen video support. The URL and post id come from start's extras. onCreate
 * loads the page and either reports a read event through EventPost when the network is up, or
 * swaps the WebView for the fail image. WikiWebViewClient switches between page and fail image and
 * routes certain product links to DevDetailsActivity. VideoWebChromeClient shares customView,
 * customViewCallback and videoContainer with the activity, so the back key can close a playing
 * video first.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;

public class WikiPreViewWebActivity extends BaseActivity implements View.OnClickListener{
  private WebView webView;
  private TextView backButton;
  private FrameLayout videoContainer;
  private View customView,loadingView;
  private WebChromeClient.CustomViewCallback customViewCallback;
  private VideoWebChromeClient chromeClient;
  private ImageView failView;
  private ProgressBar progressBar;
  private String wikiUrl,postId;
  private EventPost eventPost;

  /**
   * Returns the named query value of the URL, or "" when either argument is empty;
   * Uri.getQueryParameter gives null if the name is absent.
   */
  private String getQueryParam(String url,String name){
    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)){
      Uri uri = Uri.parse(url);
      return uri.getQueryParameter(name);
    }else {
      return "";
    }
  }

  public static void start(Context context,String wikiUrl,String postId){
    Intent intent = new Intent(context,WikiPreViewWebActivity.class);
    intent.putExtra("wikiUrl",wikiUrl);
    intent.putExtra("postId",postId);
    context.startActivity(intent);
  }

  private void initViews() {
    // Horizontal bar 10 pixels high at the WebView's top left, added as a child of the WebView so
    // it overlays the page; VideoWebChromeClient drives its progress.
    progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);
    progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,10,0,0));
    backButton = (TextView) findViewById(R.id.wiki_back_btn);
    backButton.setOnClickListener(this);
    webView = (WebView) findViewById(R.id.wiki_webView);
    webView.addView(progressBar);
    videoContainer = (FrameLayout) findViewById(R.id.wiki_video_view);
    failView = (ImageView) findViewById(R.id.wiki_fail);
    failView.setOnClickListener(this);
    chromeClient = new VideoWebChromeClient(this);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSaveFormData(true);
    webSettings.setGeolocationEnabled(true);
    webSettings.setGeolocationDatabasePath("/data/data/com.healthcareinc.asthmanagerdoc/databases/");
    webSettings.setDomStorageEnabled(true);
    webSettings.setUserAgentString(CommonUtils.buildUserAgent(webSettings.getUserAgentString(),this));
    webView.setWebChromeClient(chromeClient);
    webView.setWebViewClient(new WikiWebViewClient());
    webView.loadUrl(wikiUrl);
  }

  private void initData(){
    eventPost = new EventPost();
    postId = getIntent().getStringExtra("postId");
    wikiUrl = getIntent().getStringExtra("wikiUrl");
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id){
      case R.id.wiki_back_btn:
        finish();
        break;
      case R.id.wiki_fail:
        if (NetworkUtils.isNetworkAvailable(this)){
          showLoading();
          failView.setVisibility(View.GONE);
          webView.loadUrl(wikiUrl);
        }else {
          showToastRes(R.string.network_error_text);
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wiki_preview_layout);
    initData();
    initViews();
    // The page was already requested in initViews. This branch only chooses between showing
    // loading and reporting the read, or hiding the WebView behind the fail image.
    if (NetworkUtils.isNetworkAvailable(this)){
      showLoading();
      eventPost.consultReadEvent(postId,"-1");
    }else {
      webView.setVisibility(View.GONE);
      failView.setVisibility(View.VISIBLE);
      showToastRes(R.string.network_error_text);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    webView.loadUrl("about:blank");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Acts only on the first back press (repeat count 0). It closes a full-screen video if one is
    // showing and consumes the key; otherwise it blanks the page and finishes.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
      if (chromeClient.isCustomViewShowing()){
        chromeClient.onHideCustomView();
        return true;
      }else {
        webView.loadUrl("about:blank");
        finish();
        return false;
      }
    }else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    webView.onPause();
    // Replacing the page with a blank one leaves nothing running while paused; onResume reloads
    // wikiUrl, so each return to the screen loads the article again from the start.
    webView.loadUrl("about:blank");
  }

  @Override
  protected void onResume() {
    super.onResume();
    webView.onResume();
    webView.loadUrl(wikiUrl);
  }

  /**
   * webview client
   */
  public class WikiWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Reveals the WebView only if it was hidden and the fail image is not showing, so a page
      // finishing after an error does not cover the fail image.
      if (webView.getVisibility() == View.GONE && failView.getVisibility() != View.VISIBLE){
        webView.setVisibility(View.VISIBLE);
      }
      dismissLoadingIfShowing();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // Swaps the error page for a blank one and shows the fail image, whose tap handler retries
      // when the network is available.
      webView.loadUrl("about:blank");
      webView.setVisibility(View.GONE);
      failView.setVisibility(View.VISIBLE);
      dismissLoadingIfShowing();
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // For example, a link ending "mobile-pay/html/product_list_111.htm?callNativeCode=7" opens
      // DevDetailsActivity with "7". A link "...?callNativeCode=1&productId=42" outside that page
      // opens it with "42". Returning true keeps the WebView from loading either one; any other
      // URL returns false and loads normally.
      if (url.contains("mobile-pay/html/product_list_111.htm?callNativeCode")){
        DevDetailsActivity.start(WikiPreViewWebActivity.this, getQueryParam(url, "callNativeCode"));
      } else if (url.contains("callNativeCode=1") && url.contains("productId=") && !url.contains("mobile-pay/html/product_list_111.htm?")){
        DevDetailsActivity.start(WikiPreViewWebActivity.this, getQueryParam(url, "productId"));
      }else {
        return false;
      }
      return true;
    }
  }

  /**
   * video web chrome client
   */
  public class VideoWebChromeClient extends WebChromeClient {
    private Context context;
    public VideoWebChromeClient(Context context) {
      this.context = context;
    }

    /**
     * A non-null customView means a full-screen video view is currently inside videoContainer.
     */
    public boolean isCustomViewShowing(){
      return customView != null;
    }

    @Override
    public View getVideoLoadingProgressView() {
      if(loadingView == null){
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(R.layout.video_loading_progress,null);
      }
      return loadingView;
    }

    /**
     * Detaches the full-screen view, hides the container and tells the WebView through the saved
     * callback that it is gone; does nothing when no view is showing.
     */
    @Override
    public void onHideCustomView() {
      if (customView == null){
        return;
      }
      customView.setVisibility(View.GONE);
      videoContainer.removeView(customView);
      customView = null;
      videoContainer.setVisibility(View.GONE);
      customViewCallback.onCustomViewHidden();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // At 100 the bar is hidden; any lower value makes it visible again for the next load and
      // sets its progress.
      if (newProgress == 100){
        progressBar.setVisibility(View.GONE);
      }else {
        if (progressBar.getVisibility() == View.GONE){
          progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(newProgress);
      }
      super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      // If a custom view is already showing, the new one is refused at once through its callback.
      // Otherwise it is added to videoContainer and its callback is kept for onHideCustomView.
      videoContainer.setVisibility(View.GONE);
      if (customView != null){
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
