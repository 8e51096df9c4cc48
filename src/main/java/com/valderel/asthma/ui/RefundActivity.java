/*
 * Screen for asking a refund on one order. The order id arrives through start(), the user types a
 * reason, and submit first checks the reason is not empty, then asks for confirmation in a dialog.
 * Confirming calls the refund API behind a loading dialog. A zero error code posts RefundOttoModel
 * on the shared bus, sends a device order event with code 4 and closes. The listed non-zero codes
 * toast the server message, any other code toasts a generic failure, and a network failure toasts
 * a network error.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.RefundData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.RefundOttoModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.BaseDialog;

import retrofit2.Callback;

public class RefundActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton; //返回按钮
    private TextView titleText; //标题
    private TextView submitButton; //提交按钮
    private TextView orderNoText; //订单号

    private EditText reasonEdit; //输入框

    private String userId;
    private String orderId;

    private BaseDialog progressDialog;

    /**
     * Passes the order id as the "orderId" extra that initData reads back.
     */
    public static void start(Context context, String orderId) {
        Intent starter = new Intent(context, RefundActivity.class);
        starter.putExtra("orderId", orderId);
        context.startActivity(starter);
    }

    /**
     * 提交退款请求
     *
     * @param userId  用户Id
     * @param orderNo 订单号
     * @param reason  退款理由
     */
    private void submitRefund(String userId, String orderNo, String reason) {
        // Kept in a field so either callback can dismiss it when the request ends.
        progressDialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance(this).fetchRefund(userId, orderNo, reason, new Callback<RefundData>() {
            @Override
            public void onResponse(retrofit2.Call<RefundData> call, retrofit2.Response<RefundData> response) {
                // The body is read only when response.isSuccessful() holds. The loading dialog is dismissed
                // in either case.
                if (response.isSuccessful()) {
                    RefundData refundData = response.body();
                    // errorCode comes back as text and is turned into an int by
                    // CommonUtils.parseInt before the switch.
                    int resultInt = CommonUtils.parseInt(refundData.errorCode);
                    switch (resultInt) {
                        // Codes 4114 to 4118 and the 4010/4122 group below are handled the same
                        // way: the server's own errorMsg is shown.
                        case 4114:
                        case 4115:
                        case 4116:
                        case 4117:
                        case 4118:
                            showToast(refundData.errorMsg);
                            break;
                        case 4010:
                        case 4122:
                            showToast(refundData.errorMsg);
                            break;
                        case 0:
                            // Success runs in this order: notify listeners on the bus, send the
                            // device order event with code 4 for this order, then close the
                            // screen.
                            SharedHolder.getSharedInstance().post(new RefundOttoModel());
                            new EventPost().deviceOrderControlEvent(orderId, 4);
                            finish();
                            break;
                        default:
                            // Any code not listed falls here with a fixed failure message.
                            showToast("退款失败");
                            break;
                    }
                }
                // Dismissal runs for every response, successful or not, and checks both null and
                // isShowing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<RefundData> call, Throwable t) {
                showToast("网络异常");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void initData() {
        // userInfo is the inherited user record; its id is sent with the refund request.
        userId = userInfo.getUserId();
        orderId = getIntent().getStringExtra("orderId");
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.refund_title_back);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.refund_title_textView);
        titleText.setText(R.string.refund_title_text);

        submitButton = (TextView) findViewById(R.id.refund_submit_btn);
        submitButton.setOnClickListener(this);

        reasonEdit = (EditText) findViewById(R.id.refund_edit);
        orderNoText = (TextView) findViewById(R.id.refund_order_no);
        // The order label is filled only when an id was passed; otherwise the layout's text stays.
        if (!TextUtils.isEmpty(orderId)) {
            orderNoText.setText("申请退款订单号：" + orderId);
        }
    }

    /**
     * 显示确认对话框
     */
    private void showConfirmDialog() {
        final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.refund_ok_dialog, null);
        ((TextView) view.findViewById(R.id.refund_ok_cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) view.findViewById(R.id.refund_ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The reason is read when the user confirms, so edits made while the dialog is
                // open are included.
                String current = reasonEdit.getText().toString();
                submitRefund(userId, orderId, current);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.refund_submit_btn:
                // An empty reason blocks the confirm dialog and shows a prompt instead.
                if (TextUtils.isEmpty(reasonEdit.getText().toString())) {
                    showToast("请先填写退款理由");
                    return;
                }
                showConfirmDialog();
                break;
            case R.id.refund_title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_layout);
        // initData runs first because initViews uses orderId for the label.
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
