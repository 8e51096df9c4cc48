/*
 * Plays a lesson video inside a WebView from a URL passed in the launching intent. A thin progress
 * bar sits over the page, and a fail image takes the page's place when the network is missing or
 * loading fails. onCreate reads the extras, configures the WebView and loads the URL. onResume
 * loads the URL again, while onPause and onDestroy load about:blank so playback stops off screen.
 * The two inner clients share the activity's views: PreviewWebViewClient toggles the page and the
 * fail image, and FullscreenChromeClient drives the progress bar and moves fullscreen video into
 * videoContainer.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;

public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener {
	private FrameLayout videoContainer;
	private WebView webView;
	private TextView backButton;
	private String videoUrl, postId;
	private FullscreenChromeClient chromeClient;
	private ImageView failView;
	private ProgressBar progressBar;
	private EventPost eventPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_preview_layout);

		// readIntentExtras must come first, because initWebView ends by loading videoUrl.
		readIntentExtras();
		initWebView();

		// When offline, the page is swapped for the fail image, which onClick later treats as a
		// retry button. When online, the read event for postId is posted and the loading indicator
		// is shown until onPageFinished or onReceivedError dismisses it.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			webView.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
			loadFailed = true;
			showToastRes(R.string.network_error_text);
		} else {
			eventPost.consultReadEvent(postId, "-1");
			showLoading();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.loadUrl("about:blank");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Held-key repeats fall through to the default handling. While a video is fullscreen, back
		// only leaves fullscreen and consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			if (chromeClient.isCustomViewShowing()){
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
	protected void onPause(){
		super.onPause();
		webView.onPause();
		// Blanking the page stops the video and its sound while paused; onResume then reloads
		// videoUrl from scratch.
		webView.loadUrl("about:blank");
	}

	@Override
	protected void onResume(){
		super.onResume();
		webView.onResume();
		webView.loadUrl(videoUrl);
	}

	private void initWebView(){
		// A horizontal bar 10 pixels high, placed at 0,0 inside the WebView so it overlays the top
		// edge of the page.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));

		backButton = (TextView) findViewById(R.id.video_back_btn);
		backButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.video_webView);
		webView.addView(progressBar);
		videoContainer = (FrameLayout) findViewById(R.id.video_video_view);

		failView = (ImageView) findViewById(R.id.video_fail);
		failView.setOnClickListener(this);

		chromeClient = new FullscreenChromeClient(this);

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setLoadWithOverviewMode(true);
		ws.setSaveFormData(true);
		ws.setJavaScriptEnabled(true);
		ws.setGeolocationEnabled(true);
		ws.setGeolocationDatabasePath("/data/data/com.example.sample/databases/");
		ws.setDomStorageEnabled(true);
		ws.setUserAgentString(CommonUtils.buildUserAgent(ws.getUserAgentString(), this));

		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new PreviewWebViewClient());

		webView.loadUrl(videoUrl);
	}

	private boolean loadFailed = false;

	public class PreviewWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps link navigation inside this WebView.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissLoadingIfShowing();

			// The about:blank load that follows onReceivedError also ends here, but the fail image
			// is visible then, so the page stays hidden. After a retry from onClick the fail image
			// is gone, and the next finished load shows the page again.
			if (webView.getVisibility() == View.GONE && failView.getVisibility() != View.VISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			webView.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
			webView.loadUrl("about:blank");
			dismissLoadingIfShowing();
		}

	}

	public class FullscreenChromeClient extends WebChromeClient {
		private Context context;

		public FullscreenChromeClient(Context context){
			this.context = context;
		}

		private View customView;
		private CustomViewCallback customViewCallback;
		private View loadingView;

		@Override
		public void onProgressChanged(WebView wv, int progress) {
			// At 100 the bar hides; any lower value shows it again and sets the level, so each new
			// load restarts it.
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			}
			super.onProgressChanged(wv, progress);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second fullscreen request while one is already attached is declined through its
			// callback, and the container stays hidden. Otherwise the view and its callback are
			// kept for onHideCustomView.
			videoContainer.setVisibility(View.GONE);
			if (this.customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			videoContainer.addView(view);
			this.customView = view;
			this.customViewCallback = callback;
			videoContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public View getVideoLoadingProgressView(){
			// The view is inflated once, and the same instance is returned on later calls.
			if (this.loadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				this.loadingView = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return this.loadingView;
		}

		@Override
		public void onHideCustomView(){
			// Does nothing when not fullscreen. Clearing customView makes isCustomViewShowing
			// false, and the callback tells the WebView that fullscreen has ended.
			if (customView == null) {
				return;
			}

			customView.setVisibility(View.GONE);
			videoContainer.removeView(customView);
			customView = null;
			videoContainer.setVisibility(View.GONE);
			customViewCallback.onCustomViewHidden();
		}

		public boolean isCustomViewShowing() {
			return (customView != null);
		}
	}

	private void readIntentExtras(){
		eventPost = new EventPost();
		postId = getIntent().getStringExtra("postId");
		videoUrl = getIntent().getStringExtra("lessionUrl");
	}

	/**
	 * The extra keys must match the ones read in readIntentExtras.
	 */
	public static void start(Context context, String url, String postId) {
		Intent intent = new Intent(context, VideoPreviewActivity.class);
		intent.putExtra("lessionUrl", url);
		intent.putExtra("postId", postId);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.video_back_btn:
				finish();
				break;
			case R.id.video_fail:
				// When offline, the tap only shows the toast and the fail image stays. Otherwise
				// the page remains hidden until onPageFinished reveals it.
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showToastRes(R.string.network_error_text);
					return;
				}

				showLoading();
				failView.setVisibility(View.GONE);
				webView.loadUrl(videoUrl); // 重新加载出错页面
				break;
		}
	}

}
