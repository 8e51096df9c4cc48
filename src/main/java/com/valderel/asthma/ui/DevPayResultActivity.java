/*
 * Shows the outcome of a device purchase payment: either a success page with order, product, price
 * and delivery details, or a failure page. Callers launch it through one of two static starters,
 * which pack the details into intent extras. onCreate reads those extras into fields, binds the
 * views, then picks a layout from the status code. On success it also posts a
 * FinishBuyDevOttoModel on the shared bus and reports the order through EventPost, so the extras
 * must already be read when showPayResult runs.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.FinishBuyDevOttoModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.SharedHolder;

public class DevPayResultActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Outcome code: 1 means success and any other value means failure. It stays 1 when the intent
     * has no status extra, so a bare launch shows the success page.
     */
    private int status = 1;

    private String orderId;
    private String orderTime;
    private String productImg;
    private String productName;
    private String price;
    private String consignee; // 收货人姓名
    private String phoneNum; // 手机号
    private String address; // 地址
    private String remark; // 备注

    private TextView backBtn; // 顶部返回
    private TextView titleTv; // 顶部title

    private RelativeLayout failLayout;
    private RelativeLayout successLayout;

    // 支付成功
    private TextView orderIdTv; // 订单号
    private TextView orderTimeTv; // 下单时间

    private TextView nameTv; // 收货人姓名
    private TextView phoneTv; // 手机号
    private TextView addressTv; // 地址

    // 商品信息
    private ImageView productImgView; // 商品图片
    private TextView productNameTv; // 商品名称
    private TextView price1Tv; // 商品价格
    private TextView price1PennyTv; // 商品价格 小数点
    private TextView price2Tv; // 应付金额
    private TextView price2PennyTv; // 应付金额 小数点
    private TextView remarkTv; // 备注

    /**
     * Sets only status 2, so every detail field stays null and the failure page shows no order
     * data.
     */
    public static void startFailResult(Context context) {
        Intent intent = new Intent(context, DevPayResultActivity.class);
        intent.putExtra("status", 2);
        context.startActivity(intent);
    }
    /**
     * The extra keys written here must match those read in readIntentExtras. Consignee, phone and
     * address use the keys consigneeStr, phoneNumStr and addressStr, the same strings
     * DevSubmitOrderActivity uses as preference keys.
     */
    public static void startSuccessResult(Context context, String orderId, String orderTime, String productImg, String productName, String price, String consignee, String phoneNum, String address, String remark) {
        Intent intent = new Intent(context, DevPayResultActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderTime", orderTime);
        intent.putExtra("productImg", productImg);
        intent.putExtra("productName", productName);
        intent.putExtra("price", price);
        intent.putExtra("consigneeStr", consignee);
        intent.putExtra("phoneNumStr", phoneNum);
        intent.putExtra("addressStr", address);
        intent.putExtra("status", 1);
        intent.putExtra("remark", remark);
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if(intent != null) {
            // A missing extra leaves its string field null, which showSuccessView treats as empty
            // and skips.
            status = intent.getIntExtra("status", 1);
            orderId = intent.getStringExtra("orderId");
            orderTime = intent.getStringExtra("orderTime");
            productImg = intent.getStringExtra("productImg");
            productName = intent.getStringExtra("productName");
            price = intent.getStringExtra("price");
            consignee = intent.getStringExtra("consigneeStr");
            phoneNum = intent.getStringExtra("phoneNumStr");
            address = intent.getStringExtra("addressStr");
            remark = intent.getStringExtra("remark");
        }
    }
    

    private void initViews() {
        setContentView(R.layout.pay_result_layout);

        backBtn = (TextView) findViewById(R.id.title_back);
        backBtn.setOnClickListener(this);
        // The back button starts hidden and only showFailView makes it visible, so from the
        // success page the user leaves through the pay_result_success button.
        backBtn.setVisibility(View.GONE);
        titleTv = (TextView) findViewById(R.id.title_textView);

        failLayout = (RelativeLayout) findViewById(R.id.pay_result_fail_rl);
        findViewById(R.id.pay_result_fail_btn).setOnClickListener(this);

        successLayout = (RelativeLayout) findViewById(R.id.pay_result_success_rl);
        orderIdTv = (TextView) findViewById(R.id.pay_result_order_id_tv);
        orderTimeTv = (TextView) findViewById(R.id.pay_result_order_id_time_tv);

        nameTv = (TextView) findViewById(R.id.pay_result_name_tv);
        phoneTv = (TextView) findViewById(R.id.pay_result_phone_tv);
        addressTv = (TextView) findViewById(R.id.pay_result_address__tv);

        productImgView = (ImageView) findViewById(R.id.pay_result_img);
        productNameTv = (TextView) findViewById(R.id.pay_result_name);
        price1Tv = (TextView) findViewById(R.id.pay_result_price1);
        price1PennyTv = (TextView) findViewById(R.id.pay_result_price1_penny);
        price2Tv = (TextView) findViewById(R.id.pay_result_price2);
        price2PennyTv = (TextView) findViewById(R.id.pay_result_price2_penny);
        remarkTv = (TextView) findViewById(R.id.pay_result_remark_tv);

        findViewById(R.id.pay_result_success).setOnClickListener(this);
        findViewById(R.id.pay_result_call_phone).setOnClickListener(this);
    }
    
    private void showPayResult() {
        if(status == 1) {
            showSuccessView();

            // Any bus subscriber still registered, such as DevSubmitOrderActivity.finishThisPage,
            // receives this event built with 0; the order id is then passed with 1 to
            // deviceOrderControlEvent.
            SharedHolder.getSharedInstance().post(new FinishBuyDevOttoModel(0));
            EventPost eventPost = new EventPost();
            eventPost.deviceOrderControlEvent(orderId, 1);
        } else {
            showFailView();
        }
    }

    private void showSuccessView() {
        backBtn.setVisibility(View.GONE);
        titleTv.setText("支付完成");
        failLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);

        // Each field is set only when non-empty, so a null or empty extra leaves the layout's
        // default text in place.
        if(!TextUtils.isEmpty(orderId)) {
            orderIdTv.setText("订单号:  "+orderId);
        }
        if(!TextUtils.isEmpty(orderTime)) {
            orderTimeTv.setText("下单时间:  "+orderTime);
        }
        if(!TextUtils.isEmpty(productImg)) {
            Picasso.with(this).load(productImg).into(productImgView);
        }
        if(!TextUtils.isEmpty(productName)) {
            productNameTv.setText(productName);
        }

        // The same price fills both the item price and the amount payable, split by CommonUtils
        // into an integer part and a fractional part shown in separate views.
        if(!TextUtils.isEmpty(price)) {
            price1Tv.setText(CommonUtils.getIntegerPart(price));
            price1PennyTv.setText(CommonUtils.getFractionalPart(price));
            price2Tv.setText(CommonUtils.getIntegerPart(price));
            price2PennyTv.setText(CommonUtils.getFractionalPart(price));
        }

        if(!TextUtils.isEmpty(consignee)) {
            nameTv.setText(consignee);
        }
        if(!TextUtils.isEmpty(phoneNum)) {
            phoneTv.setText(phoneNum);
        }
        if(!TextUtils.isEmpty(address)) {
            addressTv.setText(address);
        }

        if(!TextUtils.isEmpty(remark)){
            remarkTv.setText(remark);
        }
    }

    private void showFailView() {
        backBtn.setVisibility(View.VISIBLE);
        titleTv.setText("支付失败");
        failLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back, fail and success buttons all just finish; the call button opens the phone
        // dialog instead.
        if (id == R.id.title_back) {
            finish();
        } else if (id == R.id.pay_result_fail_btn) {
            finish();
        } else if (id == R.id.pay_result_success) {
            finish();
        } else if (id == R.id.pay_result_call_phone) {
            CommonUtils.showCallPhoneDialog(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: extras must be read and views bound before showPayResult uses both.
        readIntentExtras();
        initViews();

        showPayResult();
    }
}
