/*
 * Shows a single fixed wiki page about peak expiratory flow in a WebView, with a loading dialog
 * while it loads. When the device is offline, or the page fails to load, a failure image replaces
 * the WebView. Tapping that image reloads the page if the network is available. The WebView is
 * paused and resumed along with the activity.
 */
package com.valderel.asthma.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.view.BaseDialog;

public class DairyPEFActivity extends BaseActivity {

	private WebView webView;
	private TextView titleBack;
	private TextView titleText;
	private WebSettings webSettings;
	private BaseDialog loadingDialog;
	private ImageView webFailView;
	/**
	 * The page loaded on start and on every retry.
	 */
	private String url = "https://wiki.example/asthma-app/html/wiki.htm?id=8010175";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dairy_pef_layout);
		webView = (WebView) findViewById(R.id.dairy_pef_webview);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_textView);
		webFailView=(ImageView)findViewById(R.id.dairy_web_fail);
		webFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(DairyPEFActivity.this)) {
					showToastRes(R.string.network_error_text);
					return;
				}
				loadingDialog = DialogFactory.showLoadingDialog(DairyPEFActivity.this);
				webFailView.setVisibility(View.GONE);
				webView.loadUrl(url);
			}
		});
		initWebView();
		// The load has already started in initWebView; offline, the failure image is shown at
		// once.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToastRes(R.string.network_error_text);
			webView.setVisibility(View.GONE);
			webFailView.setVisibility(View.VISIBLE);
		}
	}

	private void initWebView() {
		titleText.setText("峰流速PEF");
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DairyPEFActivity.this.finish();
			}
		});
		loadingDialog = DialogFactory.showLoadingDialog(this);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Network images stay blocked until onPageFinished, so the page text can appear first.
		webSettings.setBlockNetworkImage(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webSettings.setBlockNetworkImage(false);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// The WebView is shown again only if it is hidden and no failure is on screen.
				if (webView.getVisibility() == View.GONE && webFailView.getVisibility() != View.VISIBLE) {
					webView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Replaces the failed page with a blank one before hiding it.
				webView.loadUrl("about:blank");
				webView.setVisibility(View.GONE);
				webFailView.setVisibility(View.VISIBLE);
			}

			// Keeps links inside this WebView instead of opening another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Newer SDKs call onPause directly; older ones reach it by reflection, and any
			// exception is only logged.
			if (Build.VERSION.SDK_INT > 11) {
				webView.onPause();
			} else {
				webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (Build.VERSION.SDK_INT > 11) {
				webView.onResume();
			} else {
				webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
