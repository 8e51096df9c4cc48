/*
 * Shows one order and lets the user ask for a refund. start passes the order id, product image URL
 * and status code as extras. onCreate registers with the bus, reads the extras, binds the views
 * and renders once from intent data alone, then fetches the order from ApiClient and renders again
 * with the server's fields. refreshViews maps orderStatus to the status text, the tip and whether
 * the cancel icon or the express section shows. The status comes only from the intent or from a
 * RefundOttoModel event, which sets it to 4, re-renders and shows a dialog.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.OrderDetailFromData;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ottomodel.RefundOttoModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.BaseDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DevOrderDetailsActivity extends BaseActivity implements OnClickListener {
	private String orderId;
	// 默认为-1 ,1为待发货、2为已发货、3为已收货、4为申请退款、5为已退款
	private int orderStatus = -1;
	private String createdAt;
	private String title;
	private String amount;
	private String receiveName;
	private String receivePhone;
	private String receiveAddress;
	private String express;
	private String expressNo;
	private String orderRemark;
	/**
	 * Comes only from the intent extra; the server reply does not change it.
	 */
	private String productImageUrl;
	
	private TextView titleText;
	private ImageView cancelIcon;
	private RelativeLayout cancelLayout;
	private TextView orderIdText;
	private TextView orderTimeText;
	private TextView statusText;
	private TextView receiverNameText;
	private TextView receiverPhoneText;
	private TextView receiverAddressText;
	private TextView remarkText;
	private RelativeLayout expressLayout;
	private TextView expressNameText;
	private TextView expressIdText;
	private ImageView productImage;
	private TextView productName;
	private TextView priceText;
	private TextView priceFenText;
	private TextView originalPriceText;
	private TextView originalPriceFenText;
	private TextView tipsText;
	
	public static void start(Context context, String orderId, String productImg, int status) {
		Intent intent = new Intent(context, DevOrderDetailsActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("mProductImg", productImg);
		intent.putExtra("status",status);
		context.startActivity(intent);
	}

	/**
	 * A missing status extra gives -1, which refreshViews treats as no status, leaving the status
	 * and tip texts unchanged.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("orderId");
			productImageUrl = intent.getStringExtra("mProductImg");
			orderStatus = intent.getIntExtra("status",-1);
		}
	}

	private void initViews(){
		findViewById(R.id.title_back).setOnClickListener(this);

		titleText = (TextView)findViewById(R.id.title_textView);
		titleText.setText("订单详情");

		cancelIcon = (ImageView)findViewById(R.id.order_details_cancel_iv);
		cancelIcon.setOnClickListener(this);
		cancelLayout = (RelativeLayout)findViewById(R.id.order_details_to_cancel_rl);
		cancelLayout.setOnClickListener(this);
		findViewById(R.id.order_details_to_cancel).setOnClickListener(this);
		orderIdText = (TextView)findViewById(R.id.order_details_order_id_tv);
		orderTimeText = (TextView)findViewById(R.id.order_details_order_id_time_tv);
		statusText = (TextView)findViewById(R.id.order_details_order_id_status_tv);
		receiverNameText = (TextView)findViewById(R.id.order_details_name_tv);
		receiverPhoneText = (TextView)findViewById(R.id.order_details_phone_tv);
		receiverAddressText = (TextView)findViewById(R.id.order_details_address__tv);
		remarkText = (TextView)findViewById(R.id.order_details_remark_tv);
		expressLayout = (RelativeLayout)findViewById(R.id.order_details_express_rl);
		expressNameText = (TextView)findViewById(R.id.order_details_express_name_tv);
		expressIdText = (TextView)findViewById(R.id.order_details_express_id_tv);
		
		productImage = (ImageView)findViewById(R.id.order_details_img);
		productName = (TextView)findViewById(R.id.order_details_name);
		priceText = (TextView)findViewById(R.id.order_details_price1);
		priceFenText = (TextView)findViewById(R.id.order_details_price1_penny);
		originalPriceText = (TextView)findViewById(R.id.order_details_price2);
		originalPriceFenText = (TextView)findViewById(R.id.order_details_price2_penny);
		tipsText = (TextView)findViewById(R.id.order_details_tips);
		findViewById(R.id.dev_order_details_call_phone_tv).setOnClickListener(this);
	}

	/**
	 * Called three times: before the fetch, with only intent data; after a successful fetch; and
	 * after a refund event. Empty fields keep what the view already shows, so a later call never
	 * blanks text set earlier.
	 */
	private void refreshViews(){
		if (!TextUtils.isEmpty(orderId)){
			orderIdText.setText("订单号:  "+orderId);
		}
		if (!TextUtils.isEmpty(createdAt)){
			orderTimeText.setText("下单时间:  "+createdAt);
		}
		// Both sections are hidden first so each call starts clean. Status 1 then reveals the
		// cancel icon and status 2 the express details; every other status leaves both hidden.
		cancelIcon.setVisibility(View.GONE);
		expressLayout.setVisibility(View.GONE);

		if (orderStatus != -1){
			if (orderStatus == 1){
				statusText.setText("待发货");
				tipsText.setText(getText(R.string.dev_order_details_status_1));
				cancelIcon.setVisibility(View.VISIBLE);

			}else if (orderStatus ==2){
				statusText.setText("已发货");
				tipsText.setText(getText(R.string.dev_order_details_status_2));
				expressLayout.setVisibility(View.VISIBLE);

			}else if (orderStatus ==3){
				statusText.setText("已收货");
				tipsText.setText(getText(R.string.dev_order_details_status_3));

			}else if (orderStatus ==4){
				statusText.setText("已申请退款");
				tipsText.setText(getText(R.string.dev_order_details_status_4));

			}else if (orderStatus ==5){
				statusText.setText("已退款");
				tipsText.setText(getText(R.string.dev_order_details_status_5));

			}
		}

		if (!TextUtils.isEmpty(express)){
			expressNameText.setText(express);
		}
		if (!TextUtils.isEmpty(expressNo)){
			expressIdText.setText(expressNo);
		}

		if (!TextUtils.isEmpty(productImageUrl)){
			Picasso.with(this).load(productImageUrl).into(productImage);
		}
		if (!TextUtils.isEmpty(title)){
			productName.setText(title);
		}
		// The same amount fills both the current and the original price views, each split into
		// integer and fractional parts by CommonUtils.
		if (!TextUtils.isEmpty(amount)){
			priceText.setText(CommonUtils.getIntegerPart(amount));
			priceFenText.setText(CommonUtils.getFractionalPart(amount));
			originalPriceText.setText(CommonUtils.getIntegerPart(amount));
			originalPriceFenText.setText(CommonUtils.getFractionalPart(amount));
		}

		if (!TextUtils.isEmpty(receiveName)){
			receiverNameText.setText(receiveName);
		}
		if (!TextUtils.isEmpty(receivePhone)){
			receiverPhoneText.setText(receivePhone);
		}
		if (!TextUtils.isEmpty(receiveAddress)){
			receiverAddressText.setText(receiveAddress);
		}
		if (!TextUtils.isEmpty(orderRemark)){
			remarkText.setText(orderRemark);
		}
	}

	/**
	 * Builds a new dialog on each call. OK only dismisses it, while the call button opens the
	 * phone dialog and leaves this one open.
	 */
	private void showRefundDialog(){
		final BaseDialog dialog = new BaseDialog(DevOrderDetailsActivity.this,R.style.commonDialogStyleNoBg);
		View view = View.inflate(DevOrderDetailsActivity.this,R.layout.dialog_refund_layout,null);
		TextView okButton = (TextView)view.findViewById(R.id.dialog_refund_ok_tv);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView callPhoneButton = (TextView)view.findViewById(R.id.refund_call_phone_tv);
		callPhoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.showCallPhoneDialog(DevOrderDetailsActivity.this);
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Only onFailure shows a toast. An unsuccessful HTTP reply or a non-zero errorCode is silent
	 * and keeps the earlier values and views.
	 */
	private void loadOrderDetail(){
		showLoading();
		ApiClient client = ApiClient.getInstance(DevOrderDetailsActivity.this);
		client.fetchOrderDetail(orderId,new Callback<OrderDetailFromData>() {
			@Override
			public void onResponse(Call<OrderDetailFromData> call, Response<OrderDetailFromData> response) {
				if (response.isSuccessful()){
					OrderDetailFromData data = response.body();
					if (CommonUtils.parseInt(data.errorCode)==0){
						createdAt = data.createdAt;
						title = data.title;
						amount = data.amount;
						receiveName = data.receiveName;
						receivePhone = data.receivePhone;
						receiveAddress = data.receiveAddr;
						express = data.express;
						expressNo = data.expressNo;
						orderRemark = data.orderRemark;
						refreshViews();
					}
				}
				// Reached on every onResponse path, so the loading dialog closes even when nothing
				// was applied.
				dismissLoadingIfShowing();
			}

			@Override
			public void onFailure(Call<OrderDetailFromData> call, Throwable error) {
				showToast(NetworkUtils.isNetworkAvailable(DevOrderDetailsActivity.this)?"获取订单详情失败":"网络异常");
				dismissLoadingIfShowing();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each tap on the icon toggles the refund panel between shown and hidden.
			case R.id.order_details_cancel_iv: {
				if (cancelLayout.getVisibility() != View.VISIBLE) {
					cancelLayout.setVisibility(View.VISIBLE);
				} else {
					cancelLayout.setVisibility(View.GONE);
					// 取消退款
				}
				break;
			}
			// Tapping the panel itself just hides it, leaving the order unchanged.
			case R.id.order_details_to_cancel_rl: {
				cancelLayout.setVisibility(View.GONE);
				// 取消退款
				break;
			}
			// Hides the panel and opens RefundActivity for this order. The status here changes
			// only when a RefundOttoModel event arrives later.
			case R.id.order_details_to_cancel: {
				cancelLayout.setVisibility(View.GONE);
				// 去申请退款
				RefundActivity.start(DevOrderDetailsActivity.this, orderId);
				break;
			}
			case R.id.title_back://返回
				finish();
				break;
			case R.id.dev_order_details_call_phone_tv:
				CommonUtils.showCallPhoneDialog(DevOrderDetailsActivity.this);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_order_details_layout);
		// Registration must precede any refund event so refund can receive it; onDestroy undoes
		// it.
		SharedHolder.getSharedInstance().register(this);
		readIntentExtras();
		initViews();
		// Renders intent data at once, before loadOrderDetail's reply arrives.
		refreshViews();
		loadOrderDetail();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedHolder.getSharedInstance().unregister(this);
	}
	
	/**
	 * Sets the status to 4 locally without a new fetch, so the refund status and tip show. Because
	 * only status 1 shows the cancel icon, a further refund can't be started from here.
	 */
	@Subscribe
	public void refund(RefundOttoModel model){
		orderStatus = 4;
		refreshViews();
		showRefundDialog();
	}

}
