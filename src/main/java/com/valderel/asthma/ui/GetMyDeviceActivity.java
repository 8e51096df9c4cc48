/*
 * Shows the device type passed in the intent extra "devType", with an add button and a
 * product-details button. setupDeviceView maps the three handled type codes to a title, an image
 * and a product key; any other code leaves the title as the layout sets it and the key empty. The
 * activity registers with the shared event holder in onCreate and unregisters in onDestroy. While
 * registered, it closes itself when a bind-success event arrives and closes its sync dialog when a
 * sync-status event arrives.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.ottomodel.BindDevMacOttoModel;
import com.valderel.asthma.ottomodel.SyncStatusOtto;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.util.ToastUtil;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.GetDeviceView;

public class GetMyDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Dismissed on any sync-status event if it is showing.
     */
    private BaseDialog syncDialog;

    private GetDeviceView deviceView;
    private TextView backText;
    private TextView titleText;

    /**
     * Stays -1 when the intent has no "devType" extra, and is then passed on unchanged to
     * BindDevActivity.
     */
    private int devType = -1;
    /**
     * Product key passed to DevDetailsActivity; it is empty for unhandled device types.
     */
    private String deviceKey = "";

    private SyncStatusHolder bleManager;

    private void initData() {
        // Must run before setupDeviceView, which branches on devType.
        devType = getIntent().getIntExtra("devType", -1);
        bleManager = SyncStatusHolder.getInstance(this);
    }

    private void setupDeviceView() {
        backText = (TextView) findViewById(R.id.get_my_dev_back);
        backText.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.get_my_dev_title_text);
        deviceView = (GetDeviceView) findViewById(R.id.get_my_device_view);
        deviceView.setMyOnclick(this);
        // Only codes 10, 30 and 40 are handled; each sets the same button text, its own image code
        // and its own product key.
        if (devType == 10) {
            titleText.setText("准纳器");
            deviceView.setBindBtnText("立即添加");
            deviceView.setDefImage(10);
            deviceKey = "SLDNo";
        } else if (devType == 30) {
            titleText.setText("峰速仪");
            deviceView.setBindBtnText("立即添加");
            deviceView.setDefImage(30);
            deviceKey = "YJYNo";
        } else if (devType == 40) {
            titleText.setText("雾化器");
            deviceView.setBindBtnText("立即添加");
            deviceView.setDefImage(40);
            deviceKey = "WHQNo";
        }
    }

    /**
     * Finishes this screen once a bind completes, so the user goes back past it.
     */
    @Subscribe
    public void bindDevSuccess(BindDevMacOttoModel result) {
        finish();
    }

    @Subscribe
    public void bleSyncUpdateEvent(SyncStatusOtto notice) {
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Binding is blocked while a connection or a sync is in progress, with a toast instead
            // of opening BindDevActivity.
            case R.id.get_dev_bind_btn:
                // 立即绑定
                if ((bleManager.getConnectState() == SyncStatusHolder.ConnectState.CONNECTING) ||
                        (bleManager.getSyncState() == SyncStatusHolder.SyncState.SYNCING)) {
                    ToastUtil.showToast(this, R.string.syncing_dialog_content_text);
                    return;
                }

                // enterType 0 and the device type tell BindDevActivity how it was opened and which
                // device to bind.
                Intent bindDevIntent = new Intent(this, BindDevActivity.class);
                bindDevIntent.putExtra("enterType", 0);
                bindDevIntent.putExtra("devType", devType);
                startActivity(bindDevIntent);
                break;
            // Opens the product details for deviceKey, which may be empty for an unhandled type.
            case R.id.get_dev_buy_btn:
                // 查看商品详情
                DevDetailsActivity.startByNo(this, deviceKey);
                break;
            case R.id.get_my_dev_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_my_device);
        // Registration comes before anything can post, so events that arrive while this screen
        // exists reach the @Subscribe methods.
        SharedHolder.getSharedInstance().register(this);

        initData();

        setupDeviceView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so a destroyed activity no longer receives
        // events.
        SharedHolder.getSharedInstance().unregister(this);
    }
}
