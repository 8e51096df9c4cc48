/*
 * Shows one device order, lets the buyer pay for it through Ping++ or cancel it, and then confirms
 * the payment result with the server. onCreate reads the order id and image from the Intent, draws
 * what it has, and then loads the full order details. Submitting payment fetches a charge and a
 * payId, and Ping++ reports back through onActivityResult. A status query then opens the result
 * screen, a five-second waiting dialog, or an "unknown result" dialog, and these can repeat in a
 * loop. The activity is registered on the shared Otto bus, and the orderCancelled flag decides
 * whether a finish event closes the page at once.
 */
package com.valderel.asthma.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.GetPayResultFromData;
import com.valderel.asthma.beans.OrderCartCancelFromData;
import com.valderel.asthma.beans.OrderDetailFromData;
import com.valderel.asthma.beans.SubmitPayFromData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.FinishBuyDevOttoModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.RoundProgressBar;
import com.pingplusplus.android.Pingpp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

public class DevPayActivity extends BaseActivity
        implements View.OnClickListener {

    private TextView titleText;
    private ImageView cancelImage;
    private RelativeLayout cancelLayout;

    private TextView orderIdText;
    private TextView orderTimeText;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private TextView remarkText;

    private ImageView deviceImage;
    private TextView deviceNameText;
    /**
     * Two price rows, price1Text/price1Penny and price2/price2Penny, both show the same amount.
     * showOrderInfo splits it into integer and fractional text for each row.
     */
    private TextView price1Text;
    private TextView price1Penny;
    private TextView price2;
    private TextView price2Penny;
    /**
     * These two views act as a two-way selector. onClick restyles both so that only the tapped one
     * looks selected, and sets payType to match.
     */
    private TextView aliPayText;
    private TextView wChatPayText;

    /**
     * productImg  产品图片
     */
    private String productImg;

    /**
     * payId   支付id
     */
    private String payId;

    /**
     * payType  支付方式   1--支付宝   2--微信
     */
    private String payType = "1";
    /**
     * orderId   订单编号
     */
    private String orderId;

    /**
     * createdAt  下单时间
     */
    private String createdAt;

    /**
     * deviceName 设备名称
     */
    private String deviceName;

    /**
     * amount 设备金额
     */
    private String amount;

    /**
     * receiveName  收货人姓名
     */
    private String receiveName;

    /**
     * receivePhone 收货人电话
     */
    private String receivePhone;

    /**
     * receiveAddr 收货人地址
     */
    private String receiveAddr;

    /**
     * orderRemark 买家留言
     */
    private String orderRemark;

    /**
     * orderCancelled 订单已被取消
     */
    private boolean orderCancelled = false;


    /**
     * 开始购买的入口方法
     */
    public static void launch(Context mContext, String mOrderId, String mProductImg) {

        // The extra keys "orderId" and "productImg" must match the keys that readIntentExtras
        // reads back.
        Intent starter = new Intent(mContext, DevPayActivity.class);
        starter.putExtra("orderId", mOrderId);
        starter.putExtra("productImg", mProductImg);
        mContext.startActivity(starter);
    }


    /**
     * 读取入参值并赋值
     */
    private void readIntentExtras() {

        // If the extras are missing, orderId and productImg stay null, and showOrderInfo then
        // leaves their views unchanged.
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra("orderId");
            productImg = intent.getStringExtra("productImg");
        }
    }

    /**
     * 初始化各界面ui显示
     */
    private void bindViews() {

        // The title back button finishes the page directly, with no confirmation.
        findViewById(R.id.title_back).setOnClickListener(this);
        this.titleText = (TextView) findViewById(R.id.title_textView);
        titleText.setText("订单详情");

        this.cancelImage = (ImageView) findViewById(R.id.dev_pay_cancel_iv);
        cancelImage.setOnClickListener(this);

        // The overlay starts hidden or shown as the layout sets it. onClick toggles it from the
        // cancel icon and hides it when it is tapped.
        this.cancelLayout = (RelativeLayout) findViewById(R.id.buy_dev_to_cancel_rl);
        cancelLayout.setOnClickListener(this);
        findViewById(R.id.buy_dev_to_cancel).setOnClickListener(this);

        this.orderIdText = (TextView) findViewById(R.id.dev_pay_order_id_tv);
        this.orderTimeText = (TextView) findViewById(R.id.dev_pay_order_id_time_tv);
        this.nameText = (TextView) findViewById(R.id.dev_pay_name_tv);
        this.phoneText = (TextView) findViewById(R.id.dev_pay_phone_tv);
        this.addressText = (TextView) findViewById(R.id.dev_pay_address__tv);
        this.remarkText = (TextView) findViewById(R.id.dev_pay_remark_tv);

        // These views make up the product card that showOrderInfo fills once the order details
        // arrive.
        this.deviceImage = (ImageView) findViewById(R.id.buy_dev_img);
        this.deviceNameText = (TextView) findViewById(R.id.buy_dev_name);
        this.price1Text = (TextView) findViewById(R.id.buy_dev_price1);
        this.price1Penny = (TextView) findViewById(R.id.buy_dev_price1_penny);
        this.price2 = (TextView) findViewById(R.id.buy_dev_price2);
        this.price2Penny = (TextView) findViewById(R.id.buy_dev_price2_penny);

        this.aliPayText = (TextView) findViewById(R.id.buy_dev_ali_pay);
        aliPayText.setOnClickListener(this);

        this.wChatPayText = (TextView) findViewById(R.id.buy_dev_w_chat_pay);
        wChatPayText.setOnClickListener(this);

        findViewById(R.id.buy_dev_to_cancel).setOnClickListener(this);
        findViewById(R.id.buy_dev_to_submit).setOnClickListener(this);
    }

    /**
     * 显示订单信息
     */
    private void showOrderInfo() {

        // showOrderInfo runs twice. From onCreate only orderId and productImg are set, so the
        // other views keep their layout text. After loadOrderDetail succeeds, every field is
        // filled. Each empty check keeps the earlier text instead of blanking it.
        if (!TextUtils.isEmpty(orderId))
            orderIdText.setText("订单号:  " + orderId);

        if (!TextUtils.isEmpty(createdAt))
            orderTimeText.setText("下单时间:  " + createdAt);

        // Picasso shows the placeholder colour until the image loads into deviceImage.
        if (!TextUtils.isEmpty(productImg))
            Picasso.with(DevPayActivity.this).load(productImg)
                    .placeholder(R.color.invalidate_color).into(deviceImage);

        if (!TextUtils.isEmpty(deviceName))
            deviceNameText.setText(deviceName);

        // The same amount fills both price rows, so they always match.
        if (!TextUtils.isEmpty(amount)) {

            price1Text.setText(CommonUtils.getIntegerPart(amount));
            price1Penny.setText(CommonUtils.getFractionalPart(amount));
            price2.setText(CommonUtils.getIntegerPart(amount));
            price2Penny.setText(CommonUtils.getFractionalPart(amount));
        }

        if (!TextUtils.isEmpty(receiveName))
            nameText.setText(receiveName);

        if (!TextUtils.isEmpty(receivePhone))
            phoneText.setText(receivePhone);

        if(!TextUtils.isEmpty(receiveAddr))
            addressText.setText(receiveAddr);

        // The blank line does not end the if: setText below runs only when a remark exists.
        if(!TextUtils.isEmpty(orderRemark))

            remarkText.setText("买家留言  " + orderRemark);
    }


    /**
     * 获取当前订单详情
     */
    private void loadOrderDetail() {

        // The loading indicator covers the request and is dismissed on every response and failure
        // path.
        showLoading();
        ApiClient.getInstance(DevPayActivity.this).fetchOrderDetail(orderId, new Callback<OrderDetailFromData>() {
            @Override
            public void onResponse(Call<OrderDetailFromData> apiCall, Response<OrderDetailFromData> apiResponse) {

                // Fields update only on a successful HTTP response whose errorCode parses to 0.
                // Any other result leaves the page as it was, with no message.
                if (apiResponse.isSuccessful()) {

                    OrderDetailFromData mData = apiResponse.body();
                    int errorCode = CommonUtils.parseInt(mData.errorCode);
                    if (errorCode == 0) {
                        deviceName = mData.title;
                        amount = mData.amount;
                        receiveName = mData.receiveName;
                        receivePhone = mData.receivePhone;
                        receiveAddr = mData.receiveAddr;
                        createdAt = mData.createdAt;
                        orderRemark = mData.orderRemark;

                        // This redraw fills the views left unset by the first showOrderInfo call
                        // in onCreate.
                        showOrderInfo();

                    }
                }

                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<OrderDetailFromData> apiCall, Throwable throwable) {

                // The toast tells a general failure apart from having no network at all.
                String errorText = NetworkUtils.isNetworkAvailable(DevPayActivity.this) ?
                        "获取订单详情失败" : "网络异常";
                showToast(errorText);
                dismissLoadingIfShowing();
            }
        });
    }

    /**
     * 取消当前订单
     */
    private void cancelOrder(){

        // This runs only from the OK button of the confirmation dialog.
        showLoading();
        ApiClient.getInstance(DevPayActivity.this).fetchOrderCartCancel(orderId, new Callback<OrderCartCancelFromData>() {
            @Override
            public void onResponse(Call<OrderCartCancelFromData> apiCall, Response<OrderCartCancelFromData> apiResponse) {

                if (apiResponse.isSuccessful()) {

                    OrderCartCancelFromData mData = apiResponse.body();
                    int errorCode = CommonUtils.parseInt(mData.errorCode);
                    switch (errorCode) {

                        case 0:

                            // The flag must be set before the post. Otto delivers the event
                            // synchronously to finishThisPage in this activity, which would
                            // otherwise finish the page before the done dialog could appear.
                            orderCancelled = true;
                            // Code 0 also reaches any other subscriber on the shared bus that
                            // handles FinishBuyDevOttoModel.
                            SharedHolder.getSharedInstance().post(new FinishBuyDevOttoModel(0));

                            // 删除完成
                            EventPost eventPost = new EventPost();
                            eventPost.deviceOrderControlEvent(orderId, 99);
                            // The done dialog closes itself and finishes this page after one
                            // second.
                            showCancelDoneDialog();
                            break;

                        // Code 4101 (order not found) and code 4110 (already cancelled) only show
                        // a toast, so the page stays open.
                        case 4101:
                            showToast("订单不存在");
                            break;

                        case 4110:
                            showToast("订单已取消");
                            break;

                        default:
                            showToast("取消订单失败");
                    }
                } else {

                    // A non-successful HTTP response gives the same toast as the default error
                    // code.
                    showToast("取消订单失败");
                }

                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<OrderCartCancelFromData> apiCall, Throwable throwable) {

                String errorText = NetworkUtils.isNetworkAvailable(DevPayActivity.this) ?
                        "取消订单失败" : "网络异常";
                showToast(errorText);

                dismissLoadingIfShowing();
            }
        });
    }

    /**
     * 显示是否要取消当前订单的确认框
     */
    private void showCancelConfirmDialog() {

        // OK dismisses the dialog and then calls cancelOrder. Cancel only dismisses it, leaving
        // the order untouched.
        final BaseDialog dialog = new BaseDialog(DevPayActivity.this, R.style.commonDialogStyleNoBg);

        View dialoView = View.inflate(DevPayActivity.this, R.layout.dev_pay_dialog_cancel_layout, null);
        TextView ok = (TextView) dialoView.findViewById(R.id.dev_details_ok_tv);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelOrder();
            }
        });

        TextView cancel = (TextView) dialoView.findViewById(R.id.dev_details_cancel_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.setContentView(dialoView);
        dialog.show();
    }

    /**
     * 取消完成后 的onComplete结果的显示框
     */
    private void showCancelDoneDialog() {

        // The dialog has no buttons; only the delayed task below removes it.
        final BaseDialog dialog = new BaseDialog(DevPayActivity.this, R.style.commonDialogStyleNoBg);
        View dialoView = View.inflate(DevPayActivity.this, R.layout.dev_pay_dialog_cancel_over_layout, null);
        dialog.setContentView(dialoView);
        dialog.show();

        // The Handler uses the looper of the calling thread. Here that is the main thread, because
        // Retrofit on Android delivers callbacks there. The page closes 1000 ms after the dialog
        // appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Any exception from dismiss or finish is printed rather than rethrown.
                        try {

                            dialog.dismiss();
                            finish();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * Otto calls this because the activity registers itself on the shared bus in onCreate.
     */
    @Subscribe
    public void finishThisPage(FinishBuyDevOttoModel mOttoModel) {

        int closeCode = mOttoModel.FINISH_ACTIVITY;
        // Only FINISH_ACTIVITY values 0, 1 and 2 close the page; any other value is ignored.
        if (closeCode == 0 ||
                closeCode == 1 ||
                closeCode == 2) {

            // After a successful cancel, the page is left open here so the done dialog can finish
            // it.
            if (!orderCancelled)
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 支付页面返回处理
        dismissLoadingIfShowing();
        // Only a Ping++ payment request that returns RESULT_OK leads to a server query. Any other
        // request code or result code shows the unknown-result dialog instead.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK) {
            data.getExtras().getString("pay_result");
            // The server, not the Ping++ reply, decides the outcome, using the payId saved in
            // submitPayment.
            queryPayResultAndWait();
        } else {

            showUnknownPayDialog();
        }
    }

    /**
     * This dialog offers three actions: wait again, give up and close the page, or open the call
     * dialog from the tips text.
     */
    private void showUnknownPayDialog() {

        View mUnKnownView = View.inflate(DevPayActivity.this, R.layout.dev_pay_dialog_unknown_layout, null);
        final BaseDialog dialog = new BaseDialog(DevPayActivity.this, R.style.fullScreenDialogStyle);

        TextView okPay = (TextView) mUnKnownView.findViewById(R.id.dev_pay_ok_tv);
        okPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Waiting again restarts the five-second dialog, which ends in
                // queryPayResultAndShowUnknown. That can lead back to this dialog, so the loop
                // runs until a definite status arrives or the user gives up.
                showWaitPayResultDialog();
                dialog.dismiss();
            }
        });

        TextView cancelPay = (TextView) mUnKnownView.findViewById(R.id.dev_pay_cancel_tv);
        cancelPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Posting code 0 reaches finishThisPage, and since orderCancelled is false there,
                // this page finishes.
                SharedHolder.getSharedInstance().post(new FinishBuyDevOttoModel(0));
            }
        });

        TextView unknownTips = (TextView) mUnKnownView.findViewById(R.id.dev_pay_content_tips);
        unknownTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtils.showCallPhoneDialog(DevPayActivity.this);
            }
        });

        dialog.setContentView(mUnKnownView);
        dialog.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.title_back:
                finish();
                break;

            // payType "1" and "2" are sent as-is to fetchSubmitPay.
            case R.id.buy_dev_ali_pay:
                payType = "1";

                aliPayText.setTextColor(getResources().getColor(R.color.pay_text_color_sel));
                aliPayText.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.buy_dev_layout_pay_sel));

                wChatPayText.setTextColor(getResources().getColor(R.color.pay_text_color_nor));
                wChatPayText.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.buy_dev_layout_pay_nor));

                break;

            case R.id.buy_dev_w_chat_pay:
                payType = "2";

                wChatPayText.setTextColor(getResources().getColor(R.color.pay_text_color_sel));
                wChatPayText.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.buy_dev_layout_pay_sel));

                aliPayText.setTextColor(getResources().getColor(R.color.pay_text_color_nor));
                aliPayText.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.buy_dev_layout_pay_nor));
                break;

            case R.id.buy_dev_to_submit:

                // The WeChat install check applies only when payType is "2"; Alipay submits
                // without any check.
                if ("2".equals(payType) && !CommonUtils.isWeChatInstalled(DevPayActivity.this)) {

                    showToast("请安装微信或者选用其他付款方式");
                    return;
                }

                submitPayment();
                break;

            // The cancel icon toggles the cancel overlay between VISIBLE and GONE.
            case R.id.dev_pay_cancel_iv:

                if (cancelLayout.getVisibility() != View.VISIBLE) {
                    cancelLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.buy_dev_to_cancel_rl:

                cancelLayout.setVisibility(View.GONE);
                break;

            // The overlay is hidden before the confirmation dialog opens, so it does not stay
            // visible behind it.
            case R.id.buy_dev_to_cancel:

                cancelLayout.setVisibility(View.GONE);
                showCancelConfirmDialog();
                break;
        }
    }


    /**
     * 点击提交按钮，发起支付，
     */
    private void submitPayment() {
        // The network is checked before the loading indicator, so an offline tap shows only a
        // toast.
        if (!NetworkUtils.isNetworkAvailable(DevPayActivity.this)) {
            showToast("请检查网络连接!");
            return;
        }

        showLoading();
        ApiClient.getInstance(DevPayActivity.this).fetchSubmitPay(orderId, payType, new Callback<SubmitPayFromData>() {
            @Override
            public void onResponse(Call<SubmitPayFromData> apiCall, Response<SubmitPayFromData> apiResponse) {

                if (apiResponse.isSuccessful()) {
                    SubmitPayFromData mData = apiResponse.body();
                    int errorCode = CommonUtils.parseInt(mData.errorCode);
                    // payId is stored for the later status queries. Pingpp.createPayment starts
                    // the payment flow, and its result returns through onActivityResult with
                    // Pingpp.REQUEST_CODE_PAYMENT.
                    if (errorCode == 0) {
                        payId = mData.payId;
                        String chargeItem = (String) mData.chargeItem;
                        Pingpp.createPayment(DevPayActivity.this, chargeItem);
                    } else {
                        String errorMsg = mData.errorMsg;
                        // The server's errorMsg is preferred, and the generic text is used only
                        // when it is empty.
                        String errorText = TextUtils.isEmpty(errorMsg) ? "支付失败" : errorMsg;
                        showToast(errorText);
                    }
                } else {
                    String errorText = "支付失败";
                    showToast(errorText);
                }

                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<SubmitPayFromData> apiCall, Throwable throwable) {
                String errorText = NetworkUtils.isNetworkAvailable(DevPayActivity.this) ? "支付失败" : "网络异常";
                showToast(errorText);
                dismissLoadingIfShowing();
            }
        });
    }

    /**
     * 主动查询支付结果接口
     */
    private void queryPayResultAndWait() {
        // This query runs right after Ping++ reports RESULT_OK. If the status is unclear, it falls
        // back to the waiting dialog rather than the unknown dialog.
        showLoading();
        ApiClient.getInstance(DevPayActivity.this).fetchPayResult(payId, new Callback<GetPayResultFromData>() {
            @Override
            public void onResponse(Call<GetPayResultFromData> apiCall, Response<GetPayResultFromData> apiResponse) {

                if (apiResponse.isSuccessful()) {
                    GetPayResultFromData mData = apiResponse.body();
                    int errorCode = CommonUtils.parseInt(mData.errorCode);
                    if (errorCode == 0) {
                        String payStatus = mData.payStatus;
                        // The checks run in order: payStatus "1" means success, payStatus "2"
                        // means failure, and otherwise orderStatus "1" still means success. For
                        // example, payStatus "" with orderStatus "1" opens the success screen, and
                        // both empty lead to waiting.
                        if (!TextUtils.isEmpty(payStatus) && "1".equals(payStatus)) {
                            // The success screen receives the cached order fields gathered from
                            // the Intent and the detail response.
                            DevPayResultActivity.startSuccessResult(DevPayActivity.this,
                                    orderId, createdAt, productImg, deviceName, amount,
                                    receiveName, receivePhone, receiveAddr, orderRemark);
                        } else if (!TextUtils.isEmpty(payStatus) && "2".equals(payStatus)) {
                            DevPayResultActivity.startFailResult(DevPayActivity.this);
                        } else {
                            // 未返回明确的支付结果，等待回调
                            String orderStatus = mData.orderStatus;
                            if (!TextUtils.isEmpty(orderStatus) && "1".equals(orderStatus)) {
                                DevPayResultActivity.startSuccessResult(DevPayActivity.this,
                                        orderId, createdAt, productImg, deviceName, amount,
                                        receiveName, receivePhone, receiveAddr, orderRemark);
                            } else {
                                showWaitPayResultDialog();
                            }
                        }
                    } else {
                        // 未返回明确的支付结果，等待回调
                        showWaitPayResultDialog();
                    }
                } else {
                    // 未返回明确的支付结果，等待回调
                    showWaitPayResultDialog();
                }

                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<GetPayResultFromData> apiCall, Throwable throwable) {
                // Even on a network failure the user is sent to wait, because the payment may
                // still complete.
                String errorText = NetworkUtils.isNetworkAvailable(DevPayActivity.this) ? "获取支付结果失败" : "网络异常";
                showToast(errorText);
                // 未返回明确的支付结果，等待回调
                showWaitPayResultDialog();
                dismissLoadingIfShowing();
            }
        });
    }

    /**
     * This has the same decision tree as queryPayResultAndWait, but an unclear result shows the
     * unknown-result dialog. It runs only when the waiting dialog's countdown ends.
     */
    private void queryPayResultAndShowUnknown() {
        showLoading();
        ApiClient.getInstance(DevPayActivity.this).fetchPayResult(payId, new Callback<GetPayResultFromData>() {
            @Override
            public void onResponse(Call<GetPayResultFromData> apiCall, Response<GetPayResultFromData> apiResponse) {

                if (apiResponse.isSuccessful()) {
                    GetPayResultFromData mData = apiResponse.body();
                    int errorCode = CommonUtils.parseInt(mData.errorCode);
                    if (errorCode == 0) {
                        String payStatus = mData.payStatus;
                        if (!TextUtils.isEmpty(payStatus) && "1".equals(payStatus)) {
                            DevPayResultActivity.startSuccessResult(DevPayActivity.this,
                                    orderId, createdAt, productImg, deviceName, amount,
                                    receiveName, receivePhone, receiveAddr, orderRemark);
                        } else if (!TextUtils.isEmpty(payStatus) && "2".equals(payStatus)) {
                            DevPayResultActivity.startFailResult(DevPayActivity.this);
                        } else {
                            // 未返回明确的支付结果
                            String orderStatus = mData.orderStatus;
                            if (!TextUtils.isEmpty(orderStatus) && "1".equals(orderStatus)) {
                                DevPayResultActivity.startSuccessResult(DevPayActivity.this,
                                        orderId, createdAt, productImg, deviceName, amount,
                                        receiveName, receivePhone, receiveAddr, orderRemark);
                            } else {
                                showUnknownPayDialog();
                            }
                        }
                    } else {
                        // 未返回明确的支付结果
                        showUnknownPayDialog();
                    }
                } else {
                    // 未返回明确的支付结果
                    showUnknownPayDialog();
                }

                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<GetPayResultFromData> apiCall, Throwable throwable) {
                String errorText = NetworkUtils.isNetworkAvailable(DevPayActivity.this) ? "获取支付结果失败" : "网络异常";
                showToast(errorText);
                // 未返回明确的支付结果
                showUnknownPayDialog();
                dismissLoadingIfShowing();
            }
        });
    }

    /**
     * 创建并展示等待支付结果回调的对话框
     */
    public void showWaitPayResultDialog() {
        // The full-screen waiting dialog shows a round progress bar that fills over about five
        // seconds, and then triggers a second status query.
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenWhiteDialogStyle);
        View inflate = View.inflate(this, R.layout.dialog_wait_pay_result_layout, null);
        final RoundProgressBar progressBar = (RoundProgressBar) inflate.findViewById(R.id.dialog_wait_time_pb);
        // Touching outside the dialog, tapping back and the back key all fail to close it, so only
        // the countdown ends it.
        dialog.setCanceledOnTouchOutside(false);
        // 屏蔽按键操作
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 禁用BACK键
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(inflate);
        dialog.show();

        // Each call creates a new Timer and resets progress to 0, so every wait restarts from an
        // empty bar.
        progressTimer = new Timer();
        progress = 0;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timer thread only posts work; progress is read and changed on the UI
                        // thread inside this runnable.
                        progressBar.setProgress(progress);
                        progress++;
                        // Worked example: ticks run every 50 ms starting at 0 ms. The 100th tick,
                        // at about 4950 ms, sets the bar to 99 and raises progress to 100, which
                        // stops the timer, closes the dialog and runs the final query.
                        if (progress >= 100) {
                            // 进度完成，停止计数
                            if (progressTimer != null) {
                                progressTimer.cancel();
                            }
                            dialog.dismiss();
                            queryPayResultAndShowUnknown();
                        }
                    }
                });
            }
        };
        // There is no initial delay, and there are 50 ms between runs.
        progressTimer.schedule(timerTask, 0, 50);
    }

    /**
     * progressTimer and progress are set up only in showWaitPayResultDialog.
     */
    private Timer progressTimer;

    private int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_pay_layout);

        // Registering first means bus finish events can reach this page while it loads.
        SharedHolder.getSharedInstance().register(this);
        readIntentExtras();
        bindViews();
        // This first showOrderInfo call shows the order id and image from the Intent before the
        // network request returns.
        showOrderInfo();
        loadOrderDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the shared bus from delivering finish events to a destroyed
        // activity.
        SharedHolder.getSharedInstance().unregister(this);
    }
}
