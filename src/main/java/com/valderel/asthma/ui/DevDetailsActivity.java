/*
 * Shows one product's details and lets the user go on to buy it. onCreate registers with the
 * SharedHolder bus, reads productId or productNo from the launch intent, binds the views and asks
 * ApiClient for the product. A successful reply goes through showProduct, which fills the fields
 * and views and loads the detail page into the WebView only when detailUrl is non-empty. Scrolling
 * that page recolours the title bar, and the buy button hands the stored product fields to
 * DevSubmitOrderActivity. A FinishBuyDevOttoModel event with FINISH_ACTIVITY 0 closes the screen,
 * and onDestroy unregisters from the bus.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.ProductDetailData;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ottomodel.FinishBuyDevOttoModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.CustomWebView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DevDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView backText;
	private TextView titleText;
	private RelativeLayout titleBgLayout;
	private TextView priceText;
	private TextView priceFenText;
	private TextView oldPriceText;
	private TextView oldPriceFenText;
	private TextView buyButton;
	private CustomWebView webView;
	private WebSettings webSettings;
	private BaseDialog progressDialog;

	/**
	 * Either key may identify the product; readIntentExtras turns a missing extra into "" so the
	 * TextUtils checks and the request always get a string.
	 */
	private String productNo = "";
	private String productId = "";
	private String priceOrigin = "";
	private String currentPrice = "";
	private String productName = "";
	private String productImage = "";
	private String description = "";
	private String stock = "";
	private String detailUrl = "";
	/**
	 * Set from the server; showProduct treats "2" as unavailable.
	 */
	private String status = "";

	/**
	 * Only productId is put in the intent, so productNo ends up "" in readIntentExtras.
	 */
	public static void start(Context context, String productId) {
		Intent intent = new Intent(context, DevDetailsActivity.class);
		intent.putExtra("productId", productId);
		context.startActivity(intent);
	}

	/**
	 * Only productNo is put in the intent, so productId ends up "" until showProduct sets it from
	 * the server reply.
	 */
	public static void startByNo(Context context, String productNo){
		Intent i = new Intent(context,DevDetailsActivity.class);
		i.putExtra("productNo",productNo);
		context.startActivity(i);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			productId = intent.getStringExtra("productId");
			productNo = intent.getStringExtra("productNo");
			if (productId ==null){
				productId ="";
			}
			if (productNo==null){
				productNo ="";
			}
		}
	}

	private void initViews(){
		backText = (TextView)findViewById(R.id.title_back);
		backText.setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.title_textView);
		titleBgLayout = (RelativeLayout)findViewById(R.id.dev_details_title_bg);
		priceText = (TextView)findViewById(R.id.dev_details_price);
		priceFenText = (TextView)findViewById(R.id.dev_details_price_penny);
		oldPriceText = (TextView)findViewById(R.id.dev_details_old_price);
		oldPriceFenText = (TextView)findViewById(R.id.dev_details_old_price_penny);
		buyButton = (TextView)findViewById(R.id.dev_details_to_buy);
		buyButton.setOnClickListener(this);
		webView = (CustomWebView)findViewById(R.id.dev_details_webview);
	}

	private void loadData(){
		loadProductDetail(productId,productNo);
	}

	/**
	 * Overwrites productId with the server's id, so a screen opened by number still sends an id to
	 * the order screen. A status of "2" disables the buy button with the out-of-stock label. Any
	 * other status, empty or null included, enables it. Empty name or price strings leave their
	 * views as they were.
	 */
	private void showProduct(ProductDetailData detailData){
		productId = detailData.id;
		priceOrigin = detailData.priceOrigin;
		currentPrice = detailData.price;
		productName = detailData.name;
		productImage = detailData.avatarImg;
		description = detailData.describe;
		detailUrl = detailData.detailUrl;
		stock = detailData.stock;
		status = detailData.status;
		if (!TextUtils.isEmpty(status) && status.equals("2")){
			buyButton.setEnabled(false);
			buyButton.setText("缺货");
		}else {
			buyButton.setEnabled(true);
			buyButton.setText("立即购买");
		}
		if (!TextUtils.isEmpty(productName)){
			titleText.setText(productName);
		}
		if (!TextUtils.isEmpty(priceOrigin)){
			oldPriceText.setText(CommonUtils.getIntegerPart(priceOrigin));
			oldPriceFenText.setText(CommonUtils.getFractionalPart(priceOrigin));
		}
		if (!TextUtils.isEmpty(currentPrice)){
			priceText.setText(CommonUtils.getIntegerPart(currentPrice));
			priceFenText.setText(CommonUtils.getFractionalPart(currentPrice));
		}
		if (!TextUtils.isEmpty(detailUrl)){
			initWebView();
		}
	}

	/**
	 * showLoading is called first, and every callback path dismisses the dialog again. A response
	 * counts as success only when CommonUtils.parseInt gives 0 for errorCode.
	 */
	private void loadProductDetail(String productId,String productNo){
		showLoading();
		ApiClient client = ApiClient.getInstance(this);
		client.fetchProductDetail(productId,productNo,new Callback<ProductDetailData>(){
			@Override
			public void onResponse(Call<ProductDetailData> call, Response<ProductDetailData> response) {
				if (response.isSuccessful()){
					ProductDetailData data = response.body();
					// HTTP success alone is not enough: a non-zero errorCode in the body shows the
					// same failure toast as an HTTP error.
					if (CommonUtils.parseInt(data.errorCode)==0){
						showProduct(data);
					}else{
						showToast("获取商品信息失败");
					}
				}else{
					showToast("获取商品信息失败");
				}
				// Runs after both the success and the error branches, so the dialog from
				// showLoading is closed whatever the body held.
				dismissLoadingIfShowing();
			}

			@Override
			public void onFailure(Call<ProductDetailData> call, Throwable error) {
				// Shows the generic failure text when a network is available and the network-error
				// text when it is not.
				showToast(NetworkUtils.isNetworkAvailable(DevDetailsActivity.this)?"获取商品信息失败":"网络异常");
				dismissLoadingIfShowing();
			}
		});
	}

	private void initWebView() {
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Network images stay blocked until onPageFinished lifts the block, so the page text
		// renders first.
		webSettings.setBlockNetworkImage(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		String userAgent = webSettings.getUserAgentString();
		// The default WebView agent string is passed through CommonUtils.buildUserAgent before the
		// page is requested.
		String newUserAgent = CommonUtils.buildUserAgent(userAgent,this);
		webSettings.setUserAgentString(newUserAgent);
		webView.setOnCustomScroolChangeListener(new CustomWebView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt){
				// Offsets above 1200 are ignored, so the bar keeps whatever colour it reached
				// last.
				int scrollY = Math.abs(webView.getScrollY());
				if (scrollY < 0 || scrollY > 1200){
					return;
				}
				// Alpha is a third of the offset, clamped to 255. A scroll of 300 gives 100, and
				// 1200 gives 400, clamped to 255.
				int value = scrollY / 3;
				if (value >= 255) {
					value = 255;
				} else if (value <= 0) {
					value = 0;
				}
				// Below alpha 100 (offsets under 300), the bar is still mostly transparent, so the
				// dark back icon and theme text colours are used. From 100 up, white ones are
				// used.
				if (value < 100){
					Drawable backawable = getResources().getDrawable(R.mipmap.back_black);
					// setCompoundDrawables draws with the drawable's own bounds, so they must be
					// set first or the icon has no size.
					backawable.setBounds(0, 0,backawable.getMinimumWidth(), backawable.getMinimumHeight());
					backText.setCompoundDrawables(backawable, null, null, null);
					backText.setTextColor(getResources().getColor(R.color.title_back_text_color));
					titleText.setTextColor(getResources().getColor(R.color.title_text_color));
				}else{
					Drawable backawable = getResources().getDrawable(R.mipmap.back_icon_white);
					backawable.setBounds(0, 0,backawable.getMinimumWidth(), backawable.getMinimumHeight());
					backText.setCompoundDrawables(backawable, null, null, null);
					backText.setTextColor(getResources().getColor(R.color.white));
					titleText.setTextColor(getResources().getColor(R.color.white));
				}
				// title bar fades in as the page scrolls down
				titleBgLayout.setBackgroundColor(Color.argb(value, 45, 166, 251));
			}
		});

		webView.loadUrl(detailUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Lifts the image block set in initWebView now that the page has loaded.
				webSettings.setBlockNetworkImage(false);
				// Shares progressDialog with showLoading, so a dialog still showing is closed when
				// the page finishes.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			// keep navigation inside this WebView
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	/**
	 * Called by the bus this activity registers with in onCreate. Any other FINISH_ACTIVITY value
	 * leaves the screen open.
	 */
	@Subscribe
	public void finishThisPage(FinishBuyDevOttoModel finishModel){
		if (finishModel.FINISH_ACTIVITY == 0){
			finish();
		}
	}


	// shows the loading dialog, creating it on first use
	@Override
	public void showLoading(){
		if (progressDialog ==null){
			progressDialog = DialogFactory.showLoadingDialog(this);
		}else{
			progressDialog.show();
		}
	}

	@Override
	public void dismissLoadingIfShowing(){
		if (progressDialog ==null){
		}else{
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back://返回
			finish();
			break;
		case R.id.dev_details_to_buy://去购买
			// With neither key known, pressing buy repeats the detail request instead of opening
			// the order screen.
			if(TextUtils.isEmpty(productId) && TextUtils.isEmpty(productNo)){
				loadProductDetail(productId,productNo);
				return;
			}
			if (TextUtils.isEmpty(productId) && TextUtils.isEmpty(productNo)){
				showToast("产品id不能为空");
			}else{
				// Passes the values stored by showProduct. Fields showProduct never filled are
				// still "".
				DevSubmitOrderActivity.startWithProduct(this,productId,productImage,productName,description,currentPrice);
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_details_layout);
		// Registering before the request lets finishThisPage receive events for the whole life of
		// the screen.
		SharedHolder.getSharedInstance().register(this);
		readIntentExtras();
		initViews();
		// Depends on readIntentExtras having set both keys and on initViews having bound the views
		// that showProduct writes to.
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loading a blank page stops the product page when the screen is destroyed.
		webView.loadUrl("about:blank");
		SharedHolder.getSharedInstance().unregister(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the activity's pause and resume to the WebView so its page follows the
		// activity's lifecycle.
		webView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}
}
