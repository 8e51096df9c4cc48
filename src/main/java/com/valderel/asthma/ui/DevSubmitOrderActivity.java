/*
 * Collects delivery details for a single device purchase, applies an optional four-character
 * discount code, and creates the order on the server before handing off to the payment screen. The
 * product arrives through intent extras set by startWithProduct, and the user comes from the
 * inherited userInfo. Consignee, phone, address and remark are restored from and saved back to
 * preferences so they carry over between visits. Submitting validates the form, stores it, then
 * calls fetchSingleOrderCreate; a returned order id opens DevPayActivity and closes this screen.
 * The activity stays registered on the shared bus from onCreate to onDestroy so a
 * FinishBuyDevOttoModel event can close it.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.DiscountCodeData;
import com.valderel.asthma.beans.SingleOrderCreateFromData;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ottomodel.FinishBuyDevOttoModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.SharedHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DevSubmitOrderActivity extends BaseActivity implements View.OnClickListener {

    // 用户
    private String userId;
    private String nickname;

    // 商品数据
    private String productId;
    private String productImg;
    private String productName;
    private String productDes;
    private String price;

    // 购买表单
    private String consignee; // 收货人姓名
    private String phoneNum; // 手机号
    private String address; // 地址
    private String remark; // 备注

    /**
     * Holds the code only while the input is exactly four characters; any other length resets it
     * to an empty string. It stays null if the field was never edited, and submitOrder sends
     * whatever value it holds.
     */
    private String discountCode; // 优惠码

    private TextView titleTv;

    private EditText consigneeEt; // 收货人姓名
    private EditText phoneEt; // 手机号
    private EditText addressEt; // 地址
    private EditText remarkEt; // 备注

    // 商品信息
    private ImageView productImgView; // 商品图片
    private TextView productNameTv; // 商品名称
    private TextView price1Tv; // 商品价格
    private TextView price1PennyTv; // 商品价格 小数点
    private TextView price2Tv; // 应付金额
    private TextView price2PennyTv; // 应付金额 小数点

    private TextView submitBtn; // 提交订单

    // 优惠码
    private EditText discountCodeEdit;
    private TextView discountCodeTipTv;
    private ImageView discountCodeImg;
    private TextView productPriceTv;
    private TextView discountPriceTv;
    /**
     * Stops several hide callbacks from stacking up while the discount tip is already visible.
     */
    private boolean tipShowing = false;

    /**
     * Does no message work; it is used only for postDelayed to hide the discount tip.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Price is passed as a string and later split into integer and fractional display parts.
     */
    public static void startWithProduct(Context context, String productId, String productImg, String productName, String productDes, String price) {
        Intent intent = new Intent(context, DevSubmitOrderActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("productImg", productImg);
        intent.putExtra("productName", productName);
        intent.putExtra("productDes", productDes);
        intent.putExtra("price", price);
        context.startActivity(intent);
    }

    // 查询优惠码折扣
    private void queryDiscount(String couponId, String goodsId) {
        // Only a successful response with errorCode 0 changes the screen. A non-successful
        // response, another error code or a request failure leaves the displayed prices as they
        // were, with no message.
        ApiClient apiClient = ApiClient.getInstance(this);
        apiClient.fetchDiscountCode(couponId, goodsId, new Callback<DiscountCodeData>() {
            @Override
            public void onResponse(Call<DiscountCodeData> call, Response<DiscountCodeData> response) {
                if(response.isSuccessful()) {
                    DiscountCodeData discountCodeData = response.body();
                    int errorCode = CommonUtils.parseInt(discountCodeData.errorCode);
                    if(errorCode == 0) {
                        String discountPriceStr = discountCodeData.couponMoney;
                        // A coupon amount that is empty or does not parse to more than 0 counts as
                        // a wrong code and only shows a toast.
                        if(!TextUtils.isEmpty(discountPriceStr) && CommonUtils.parseInt(discountPriceStr) > 0) {
                            productPriceTv.setText("￥"+CommonUtils.getIntegerPart(price) + CommonUtils.getFractionalPart(price));
                            discountPriceTv.setText("-￥"+CommonUtils.getIntegerPart(discountPriceStr)+ CommonUtils.getFractionalPart(discountPriceStr));

                            // The payable amount is an integer difference. For price 100 and
                            // coupon 30 it is 70, shown as the integer and fractional parts of
                            // "70". For coupon 120 the result is -20, which is not positive, so
                            // the else branch shows 0 and .01.
                            int payPriceInt = CommonUtils.parseInt(price) - CommonUtils.parseInt(discountPriceStr);
                            if(payPriceInt > 0) {
                                price2Tv.setText(CommonUtils.getIntegerPart(String.valueOf(payPriceInt)));
                                price2PennyTv.setText(CommonUtils.getFractionalPart(String.valueOf(payPriceInt)));
                            } else {
                                price2Tv.setText("0");
                                price2PennyTv.setText(".01");
                            }
                        } else {
                            showToast("优惠码错误");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DiscountCodeData> call, Throwable throwable) {
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if(intent != null) {
            productId = intent.getStringExtra("productId");
            productImg = intent.getStringExtra("productImg");
            productName = intent.getStringExtra("productName");
            productDes = intent.getStringExtra("productDes");
            price = intent.getStringExtra("price");
        }
    }

    private void initViews() {
        findViewById(R.id.title_back).setOnClickListener(this);
        titleTv = (TextView)findViewById(R.id.title_textView);
        titleTv.setText("订单");

        consigneeEt = (EditText) findViewById(R.id.buy_dev_consignee_et);
        phoneEt = (EditText) findViewById(R.id.buy_dev_phone_num_et);
        addressEt = (EditText) findViewById(R.id.buy_dev_details_et);
        remarkEt = (EditText) findViewById(R.id.buy_dev_remark_et);

        productImgView = (ImageView) findViewById(R.id.buy_dev_img);
        productNameTv = (TextView) findViewById(R.id.buy_dev_name);
        price1Tv = (TextView) findViewById(R.id.buy_dev_price1);
        price1PennyTv = (TextView) findViewById(R.id.dev_details_price1_penny);
        price2Tv = (TextView) findViewById(R.id.buy_dev_price2);
        price2PennyTv = (TextView) findViewById(R.id.dev_details_price2_penny);

        submitBtn = (TextView) findViewById(R.id.buy_dev_to_submit);
        submitBtn.setOnClickListener(this);

        // 优惠码
        discountCodeImg = (ImageView) findViewById(R.id.discount_code_img);
        discountCodeImg.setOnClickListener(this);

        discountCodeTipTv = (TextView) findViewById(R.id.discount_code_tip_text);
        productPriceTv = (TextView) findViewById(R.id.buy_dev_product_price);
        discountPriceTv = (TextView) findViewById(R.id.buy_dev_discount_price);

        discountCodeEdit = (EditText) findViewById(R.id.discount_code_edit);
        discountCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A query fires each time the text reaches exactly four characters, for example on
                // typing the fourth character. Any other length clears the code, shows a zero
                // discount and restores the full price as the amount payable.
                if(s.length() == 4) {
                    discountCode = s.toString();
                    queryDiscount(discountCode, productId);
                } else {
                    discountCode = "";
                    discountPriceTv.setText("￥0");
                    price2Tv.setText(CommonUtils.getIntegerPart(price));
                    price2PennyTv.setText(CommonUtils.getFractionalPart(price));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Preference values fill only the inputs whose stored value is non-empty, while the product
     * image, name and prices come from the intent fields.
     */
    private void restoreFormData() {
        // 用户信息
        userId = userInfo.getUserId();
        nickname = userInfo.getNickname();

        // SharedPreference
        consignee = (String) PrefsUtil.get(this, "consigneeStr", "");
        phoneNum = (String) PrefsUtil.get(this, "phoneNumStr", "");
        address = (String) PrefsUtil.get(this, "addressStr", "");
        remark = (String) PrefsUtil.get(this, "remarkStr", "");

        if(!TextUtils.isEmpty(consignee)) {
            consigneeEt.setText(consignee);
        }
        if(!TextUtils.isEmpty(phoneNum)) {
            phoneEt.setText(phoneNum);
        }
        if(!TextUtils.isEmpty(address)) {
            addressEt.setText(address);
        }
        if(!TextUtils.isEmpty(remark)) {
            remarkEt.setText(remark);
        }

        if(!TextUtils.isEmpty(productImg)) {
            Picasso.with(this).load(productImg).into(productImgView);
        }
        if(!TextUtils.isEmpty(productName)) {
            productNameTv.setText(productName);
        }

        if(!TextUtils.isEmpty(price)) {
            price1Tv.setText(CommonUtils.getIntegerPart(price));
            price1PennyTv.setText(CommonUtils.getFractionalPart(price));
            price2Tv.setText(CommonUtils.getIntegerPart(price));
            price2PennyTv.setText(CommonUtils.getFractionalPart(price));

            // The combined price label used in the discount breakdown starts at the full price.
            productPriceTv.setText("￥"+CommonUtils.getIntegerPart(price) + CommonUtils.getFractionalPart(price));
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing one toast. Only when all
     * pass are the four fields saved, remark included even if empty, and the order submitted.
     */
    private void validateForm() {
       consignee = consigneeEt.getText().toString().trim();
       phoneNum = phoneEt.getText().toString().trim();
       address = addressEt.getText().toString().trim();
       remark = remarkEt.getText().toString().trim();

       if(TextUtils.isEmpty(consignee)) {
           showToast("请输入收件人姓名");
       } else if(TextUtils.isEmpty(phoneNum)) {
           showToast("请输入合法的手机");
       } else if(phoneNum.length() != 11){
           showToast("请输入合法的手机");
       } else if(!CommonUtils.matchesRegex(phoneNum, "^((1[3456789][0-9])|(15[^4,\\D])|(18[0,1-9]))\\d{8}$")) {
           showToast("请输入合法的手机");
        } else if (TextUtils.isEmpty(address)) {
           showToast("请输入合法收货地址");
       } else if(address.length() < 6) {
           showToast("请输入合法收货地址");
       } else  if(TextUtils.isEmpty(productId)) {
           showToast("请返回,重新点击购买");
       } else {
           // SharedPreference保存表单数据
           PrefsUtil.put(this, "consigneeStr", consignee);
           PrefsUtil.put(this, "phoneNumStr", phoneNum);
           PrefsUtil.put(this, "addressStr", address);
           PrefsUtil.put(this, "remarkStr", remark);

           submitOrder();
       }
    }

    /**
     * Shows the loading indicator before the request; both callbacks dismiss it at their end.
     */
    private void submitOrder() {
        showLoading();
        ApiClient apiClient = ApiClient.getInstance(this);
        apiClient.fetchSingleOrderCreate(productId, userId, nickname, "1", productName, productDes, consignee,
                phoneNum, address, "", "", discountCode, remark,new Callback<SingleOrderCreateFromData>() {
            @Override
            public void onResponse(Call<SingleOrderCreateFromData> call, Response<SingleOrderCreateFromData> response) {
                if(response.isSuccessful()) {
                    SingleOrderCreateFromData singleOrderFromData = response.body();

                    int errorCode = CommonUtils.parseInt(singleOrderFromData.errorCode);
                    String amount = singleOrderFromData.amount;
                    // A non-zero error code shows the server's message when it has one, otherwise
                    // a generic retry message.
                    if(errorCode != 0 ) {
                        String errorMsg = singleOrderFromData.errorMsg;
                        showToast(TextUtils.isEmpty(errorMsg) ? "下单失败,请重试" :
                                singleOrderFromData.errorMsg);
                    } else {
                        // 跳转到支付页
                        String orderId = singleOrderFromData.orderId;

                        // Only a non-empty order id moves on: DevPayActivity gets the id and
                        // product image, and this screen finishes, so going back from payment
                        // skips the form.
                        if(!TextUtils.isEmpty(orderId)) {
                            DevPayActivity.launch(DevSubmitOrderActivity.this, orderId, productImg);
                            DevSubmitOrderActivity.this.finish();
                        } else {
                            showToast("订单号为空,请重试");
                        }
                    }
                } else {
                    showToast("下单失败,请重试");
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<SingleOrderCreateFromData> call, Throwable throwable) {
                // A failure reports a network problem only when NetworkUtils says the network is
                // unavailable; otherwise it shows the generic retry text.
                showToast(NetworkUtils.isNetworkAvailable(DevSubmitOrderActivity.this) ? "下单失败,请重试" : "网络异常");
                dismissLoadingIfShowing();
            }
        });
    }

    // 收到结束事件时关闭当前activity
    @Subscribe
    public void finishThisPage(FinishBuyDevOttoModel model) {
        // Finishes for a FINISH_ACTIVITY of 0 or 1 and ignores other values; the pay result screen
        // posts a model built with 0 after a successful payment.
        int tag = model.FINISH_ACTIVITY;
        if(tag == 0 || tag == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buy_dev_to_submit) { // 提交订单按钮
            validateForm();
        } else if (id == R.id.discount_code_img) {
            // Shows the code tip for 3000 ms. Taps while it is visible are ignored until the
            // delayed runnable hides it and clears the flag.
            if(tipShowing) return;
            tipShowing = true;
            discountCodeTipTv.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipShowing = false;
                    discountCodeTipTv.setVisibility(View.INVISIBLE);
                }
            }, 3000);
        } else if (id == R.id.title_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_dev_layout);
        // Registration here pairs with unregister in onDestroy, so the page can still be closed by
        // bus events while it is stopped.
        SharedHolder.getSharedInstance().register(this);

        readIntentExtras();
        initViews();
        // restoreFormData must come last, since it fills views bound by initViews with product
        // data read by readIntentExtras.
        restoreFormData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // SharedPreference保存表单数据
        consignee = consigneeEt.getText().toString().trim();
        phoneNum = phoneEt.getText().toString().trim();
        address = addressEt.getText().toString().trim();
        remark = remarkEt.getText().toString().trim();
        // Unlike validateForm, only non-empty inputs are saved here, so clearing a field before
        // leaving keeps the previously stored value.
        if(!TextUtils.isEmpty(consignee)) {
            PrefsUtil.put(this, "consigneeStr", consignee);
        }
        if(!TextUtils.isEmpty(phoneNum)) {
            PrefsUtil.put(this, "phoneNumStr", phoneNum);
        }
        if(!TextUtils.isEmpty(address)) {
            PrefsUtil.put(this, "addressStr", address);
        }
        if(!TextUtils.isEmpty(remark)) {
            PrefsUtil.put(this, "remarkStr", remark);
        }
    }
}
