/*
 * Opens a full-screen web page whose address arrives as the "welcomeUrl" extra set by start, with
 * a single button that closes the screen. initViews reads the extra and sets up the WebView with
 * JavaScript, DOM storage, geolocation and a user agent that CommonUtils builds from the default
 * one. It then loads the page, and onResume and onDestroy forward lifecycle calls to the WebView.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.valderel.asthma.R;
import com.valderel.asthma.util.CommonUtils;

public class WelcomeByWxActivity extends BaseActivity {
  private WebView webView;
  private Button welcomeButton;
  private String welcomeUrl;

  /**
   * Launch the screen through this method so the extra key matches the one initViews reads; a null
   * URL is passed on unchanged.
   */
  public static void start(Context context, String welcomeUrl) {
    Intent intent = new Intent(context, WelcomeByWxActivity.class);
    intent.putExtra("welcomeUrl", welcomeUrl);
    context.startActivity(intent);
  }

  private void initViews() {
    welcomeUrl = getIntent().getStringExtra("welcomeUrl");
    webView = (WebView) findViewById(R.id.welcome_web);
    welcomeButton = (Button) findViewById(R.id.welcome_btn);
    welcomeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    settings.setLoadWithOverviewMode(true);
    settings.setSaveFormData(true);
    settings.setJavaScriptEnabled(true);
    settings.setGeolocationEnabled(true);
    // Passes the WebView's current user agent into CommonUtils, so the value it returns can keep
    // the stock browser identification instead of replacing it outright.
    settings.setUserAgentString(CommonUtils.buildUserAgent(settings.getUserAgentString(),this));
    settings.setGeolocationDatabasePath("/data/data/com.valderel.asthma/databases/");
    settings.setDomStorageEnabled(true);
    webView.loadUrl(welcomeUrl);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.welcome_wx_layout);
    initViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    webView.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    webView.onResume();
  }
}
