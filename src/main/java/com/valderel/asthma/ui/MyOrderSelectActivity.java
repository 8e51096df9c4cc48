/*
 * Lets the user choose between device orders and pharmacy orders, and shows a badge with each
 * kind's unpaid order count. Every time the screen resumes, onResume sends message 0 to the
 * handler, which fetches both counts from the API. updateOrderPoints then updates the two badges
 * from the response. The user id is read in onCreate, before the first resume, and is shared by
 * every fetch.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.NotPayOrderCountData;
import com.valderel.asthma.util.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOrderSelectActivity extends BaseActivity implements View.OnClickListener {
    private TextView backButton;
    private TextView titleText;
    private RelativeLayout titleLayout;

    private RelativeLayout drugOrderButton;
    private RelativeLayout deviceOrderButton;
    private TextView drugOrderPoint;
    private TextView deviceOrderPoint;
    private String userId;

    /**
     * Message 0 starts a new count fetch; it is sent from onResume, so the badges refresh each
     * time the screen comes back into view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadNotPayCount(userId);
                    break;
            }

        }
    };

    /**
     * Applies the same rule to each badge: 1 to 99 shows the number (e.g. 5 shows "5"), above 99
     * shows "99+" (e.g. 150), and 0 or below hides the badge.
     */
    private void updateOrderPoints(int devNotPayNum, int oneNotPayNum) {
        Logger.d("oneNotPayNum is " + oneNotPayNum + " devNotPayNum " + devNotPayNum);
        if (devNotPayNum>0 && devNotPayNum<100) {
            deviceOrderPoint.setText(String.valueOf(devNotPayNum));
            if (deviceOrderPoint.getVisibility() == View.GONE) {
                deviceOrderPoint.setVisibility(View.VISIBLE);
            }
        } else if (devNotPayNum > 99) {
            deviceOrderPoint.setText("99+");
            if (deviceOrderPoint.getVisibility() == View.GONE) {
                deviceOrderPoint.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceOrderPoint.getVisibility() == View.VISIBLE) {
                deviceOrderPoint.setVisibility(View.GONE);
            }
        }

        if (oneNotPayNum > 0 && oneNotPayNum < 100) {
            drugOrderPoint.setText(String.valueOf(oneNotPayNum));
            if (drugOrderPoint.getVisibility() == View.GONE) {
                drugOrderPoint.setVisibility(View.VISIBLE);
            }
        } else if (oneNotPayNum > 99) {
            drugOrderPoint.setText("99+");
            if (drugOrderPoint.getVisibility() == View.GONE) {
                drugOrderPoint.setVisibility(View.VISIBLE);
            }
        } else {
            // Hides the drug badge directly, not only when it is visible; for a badge that is
            // already hidden the result is the same.
            drugOrderPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Only a successful response with errorCode 0 changes the badges; any other response, or a
     * failure, leaves them as they were.
     */
    private void loadNotPayCount(String userId) {
        ApiClient.getInstance(this).fetchNotPayOrderCount(userId, new Callback<NotPayOrderCountData>() {
            @Override
            public void onResponse(Call<NotPayOrderCountData> call, Response<NotPayOrderCountData> response) {
                if (response.isSuccessful()) {
                    NotPayOrderCountData data = response.body();
                    int errorCode = CommonUtils.parseInt(data.errorCode);
                    if (errorCode == 0) {
                        // A count that is null or not numeric is read as -1, which hides its badge.
                        int devNotPayNum = CommonUtils.parseInt(data.selfNotPayOrderNumber);
                        int oneNotPayNum = CommonUtils.parseInt(data.notPayOrderNumber111);
                        updateOrderPoints(devNotPayNum, oneNotPayNum);
                    }
                }
            }

            @Override
            public void onFailure(Call<NotPayOrderCountData> call, Throwable t) {
            }
        });
    }


    /**
     * Runs before the first onResume, so the user id is set before the handler first fetches the
     * counts.
     */
    private void initData() {
        userId = userInfo.getUserId();
    }

    private void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.select_order_title);
        backButton = (TextView) titleLayout.findViewById(R.id.title_noBtn_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) titleLayout.findViewById(R.id.title_noBtn_textView);
        titleText.setText(R.string.select_order_title);

        drugOrderButton = (RelativeLayout) findViewById(R.id.select_drug_order_btn);
        drugOrderButton.setOnClickListener(this);
        deviceOrderButton = (RelativeLayout) findViewById(R.id.select_device_order_btn);
        deviceOrderButton.setOnClickListener(this);
        drugOrderPoint = (TextView) findViewById(R.id.select_drug_order_point);
        deviceOrderPoint = (TextView) findViewById(R.id.select_device_order_point);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_noBtn_back:
                finish();
                break;
            case R.id.select_device_order_btn:
                // Each button opens its order list; returning from it resumes this screen and
                // refetches the counts.
                openActivity(MyDeviceOrderActivity.class);
                break;
            case R.id.select_drug_order_btn:
                openActivity(MyDrugstoreOrderActivity.class);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_order_layout);
        initData();
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(0);
    }
}
