/*
 * Shows the auto-sync switch and device version of one bound device and lets the user unbind it;
 * every server call here passes the value 40 as the device argument. onCreate registers the event
 * bus and loads the cached status JSON from "whqInfoCache", then builds the views from that cache
 * and the "whqSync" preference, and last asks the server for the current status. The server copy
 * replaces the cache only when its deviceTime is newer. Toggling the switch saves the choice
 * locally and uploads the whole status object with a fresh deviceTime. Unbinding runs from the
 * cancel bar through a confirmation dialog and the server call, then updates the user's bound
 * types, posts a delete event and closes the page.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.GetDeviceStatusData;
import com.valderel.asthma.beans.PlaceholderCommonData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.JsonUtil;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.DeviceSetAlarmSwitchView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 闹钟页面
 */
public class WHQSetAlarmActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout cancelLayout;
    private TextView syncText, versionText;
    private DeviceSetAlarmSwitchView syncSwitch;
    private EventPost mEventPost;
    private BaseDialog progressDialog;
    /**
     * Read from the "enterType" intent extra, default 0; the value 1 skips the zoom exit animation
     * in exitPage, and the value is passed on in the delete event.
     */
    private int enterType;
    /**
     * 1 means sync on and 0 means off; kept equal to the switch and to the "whqSync" preference.
     */
    private int autoSync = 1;
    /**
     * Starts as an empty object, so fetchDeviceStatus can compare deviceTime even when no cache
     * exists.
     */
    private GetDeviceStatusData deviceStatus = new GetDeviceStatusData();
    /**
     * -1 means unknown and is shown as "--" by updateVersionText.
     */
    private int deviceVersion = -1;


    /**
     * Sends every field of the given status; the version goes out only when it parses to a number
     * above 0, otherwise as an empty string. Both callbacks do nothing, so the caller's preference
     * write, made before this call, stays as it is whatever the server answers.
     */
    private void uploadDeviceStatus(GetDeviceStatusData deviceStatus) {
        String deviceVersion = "";
        if (CommonUtils.parseInt(deviceStatus.deviceVersion) > 0) deviceVersion = deviceStatus.deviceVersion;
        ApiClient.getInstance(this).syncDeviceStatus(String.valueOf(40),
                "",
                deviceVersion,
                deviceStatus.deviceTime,
                deviceStatus.autoSync,
                deviceStatus.dayClock,
                deviceStatus.nightClock,
                deviceStatus.dayClockStatus,
                deviceStatus.nightClockStatus,
                "", "", new Callback<CommonData>() {
                    @Override
                    public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                    }

                    @Override
                    public void onFailure(Call<CommonData> call, Throwable t) {
                    }
                });
    }

    /**
     * Must run before initView, because updateVersionText reads the deviceVersion parsed here from
     * the cached JSON.
     */
    private void initData() {
        //注册事件总线
        mEventPost = new EventPost();
        // Paired with busUnregister in onDestroy.
        mEventPost.busRegister(this);
        enterType = getIntent().getIntExtra("enterType", 0);
        String deviceString = (String) PrefsUtil.get(this, "whqInfoCache", "");
        if (!TextUtils.isEmpty(deviceString)) {
            deviceStatus = (GetDeviceStatusData) JsonUtil.getInstance(this).fromJson(deviceString, GetDeviceStatusData.class);
            deviceVersion = CommonUtils.parseInt(deviceStatus.deviceVersion);
        }
    }

    private void initView() {
        findViewById(R.id.whq_detail_back).setOnClickListener(this);
        findViewById(R.id.whq_set_alarm_del_iv).setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.whq_version_down_text);
        cancelLayout = (RelativeLayout) findViewById(R.id.whq_details_to_cancel_rl);
        cancelLayout.setOnClickListener(this);
        syncText = (TextView) findViewById(R.id.whq_sync_text);
        findViewById(R.id.whq_details_to_cancel).setOnClickListener(this);
        findViewById(R.id.whq_sync_tips_img).setOnClickListener(this);
        syncSwitch = (DeviceSetAlarmSwitchView) findViewById(R.id.whq_sync_toggle);
        // Defaults to 1, so the switch shows on when no choice has been saved yet.
        autoSync = (int) PrefsUtil.get(this, "whqSync", 1);
        syncSwitch.setSwitchOn(autoSync == 1);
        if (autoSync == 1) {
            syncText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_on));
        } else {
            syncText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_off));
        }
        // On each change the text colour follows the state, the value is saved under "whqSync" and
        // then uploaded together with the rest of the status.
        syncSwitch.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean state) {
                if (state) {
                    autoSync = 1;
                    syncText.setTextColor(ContextCompat.getColor(WHQSetAlarmActivity.this, R.color.alarm_text_color_on));
                } else {
                    autoSync = 0;
                    syncText.setTextColor(ContextCompat.getColor(WHQSetAlarmActivity.this, R.color.alarm_text_color_off));
                }
                PrefsUtil.put(WHQSetAlarmActivity.this, "whqSync", autoSync);
                // The else branch uploads a new object that carries only autoSync and deviceTime,
                // leaving the other fields unset.
                if (deviceStatus != null) {
                    deviceStatus.autoSync = String.valueOf(autoSync);
                    // Stamping the local change with the current time in milliseconds means a
                    // later fetch replaces it only with a strictly newer server copy.
                    deviceStatus.deviceTime = String.valueOf(System.currentTimeMillis());
                    uploadDeviceStatus(deviceStatus);
                } else {
                    GetDeviceStatusData deviceStatus = new GetDeviceStatusData();
                    deviceStatus.autoSync = String.valueOf(autoSync);
                    deviceStatus.deviceTime = String.valueOf(System.currentTimeMillis());
                    uploadDeviceStatus(deviceStatus);
                }
            }
        });
        // Needs versionText, which is bound above.
        updateVersionText();
    }

    /**
     * OK closes the dialog and then starts deleteDevice; Cancel or a tap on the dialog's own
     * background only closes it.
     */
    private void showDeleteDialog() {
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View delView = LayoutInflater.from(this).inflate(R.layout.dev_del_dialog, null);
        TextView contentText = (TextView) delView.findViewById(R.id.dev_del_content);
        contentText.setText(R.string.hcw_del_text_tips);
        TextView okTextView = (TextView) delView.findViewById(R.id.dev_del_ok_btn);
        TextView cancelTextView = (TextView) delView.findViewById(R.id.dev_del_cancel_btn);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteDevice();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(delView);
        dialog.show();
    }

    private void showSyncTipsDialog() {
        BaseDialog dialog = new BaseDialog(this, R.style.fullScreenNoTitleStyle);
        View useView = LayoutInflater.from(this).inflate(R.layout.sync_tips_dialog, null);
        dialog.setContentView(useView);
        useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView textView = (TextView) useView.findViewById(R.id.sync_tips_text);
        textView.setText(R.string.sync_whq_tips_text);
        TextView useBtn = (TextView) useView.findViewById(R.id.sync_tips_btn);
        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * For example deviceVersion 3 shows "V3", while 0 or -1 shows "--".
     */
    private void updateVersionText() {
        if (deviceVersion > 0) {
            versionText.setText("V" + deviceVersion);
        } else {
            versionText.setText("--");
        }
    }

    /**
     * The first back press, with a repeat count of 0, leaves through exitPage so that it gets the
     * same exit animation as the back button; held-key repeats go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The answer is taken only when its errorCode parses to 0 and its deviceTime is strictly
     * greater than the local one. For example, local 1700 and server 1700 keeps the local data,
     * while server 1800 replaces the field, the JSON cache, the "whqSync" value, the switch and
     * the version text.
     */
    private void fetchDeviceStatus() {
        ApiClient.getInstance(this).fetchDeviceStatus(String.valueOf(40), new Callback<GetDeviceStatusData>() {
            @Override
            public void onResponse(Call<GetDeviceStatusData> call, Response<GetDeviceStatusData> response) {
                if (response.isSuccessful()) {
                    // This local variable hides the field of the same name, so the field is
                    // reached through WHQSetAlarmActivity.this.
                    GetDeviceStatusData deviceStatus = response.body();
                    if (CommonUtils.parseInt(deviceStatus.errorCode) == 0 &&
                            CommonUtils.parseLong(deviceStatus.deviceTime) > CommonUtils.parseLong(WHQSetAlarmActivity.this.deviceStatus.deviceTime)) {
                        deviceVersion = CommonUtils.parseInt(deviceStatus.deviceVersion);
                        WHQSetAlarmActivity.this.deviceStatus = deviceStatus;
                        PrefsUtil.put(WHQSetAlarmActivity.this, "whqInfoCache", JsonUtil.getInstance(WHQSetAlarmActivity.this).toJson(deviceStatus));
                        autoSync = CommonUtils.parseInt(deviceStatus.autoSync);
                        PrefsUtil.put(WHQSetAlarmActivity.this, "whqSync", autoSync);
                        syncSwitch.setSwitchOn(autoSync == 1);
                        updateVersionText();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetDeviceStatusData> call, Throwable t) {
            }
        });
    }


    /**
     * The loading dialog is kept in a field so that each callback can close it. Error codes 0 and
     * 3080 are both handled as success. On success, String.replace drops every occurrence of the
     * text "40" from the user's bound types, the result is saved through userDao, and a delete
     * event with enterType and 30 is posted before the page closes.
     */
    private void deleteDevice() {
        progressDialog = DialogFactory.showLoadingDialog(WHQSetAlarmActivity.this);
        ApiClient.getInstance(WHQSetAlarmActivity.this).unbindDevice(String.valueOf(40), new Callback<PlaceholderCommonData>() {
            @Override
            public void onResponse(Call<PlaceholderCommonData> call, Response<PlaceholderCommonData> response) {
                if (response.isSuccessful()) {
                    PlaceholderCommonData placeholderCommonData = response.body();
                    if (CommonUtils.parseInt(placeholderCommonData.errorCode) == 0 || CommonUtils.parseInt(placeholderCommonData.errorCode) == 3080) {
                        String bindTypes = userInfo.getBindDeviceTypes();
                        bindTypes = bindTypes.replace("40", "");
                        userDao.updatebindDeviceTypes(bindTypes);
                        mEventPost.postDelDeviceEvent(true, enterType, 30);
                        exitPage();
                    } else {
                        showToast("解除设备失败");
                    }
                } else {
                    showToast("解除设备失败");
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<PlaceholderCommonData> call, Throwable t) {
                // Shows the network message when no network is available, and the generic unbind
                // failure text otherwise.
                showToast(NetworkUtils.isNetworkAvailable(WHQSetAlarmActivity.this) ? "解除设备失败" : "网络异常");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * overridePendingTransition must come right after finish to affect this exit; with enterType 1
     * the default animation stays.
     */
    private void exitPage() {
        finish();
        if (enterType != 1) {
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.whq_detail_back:
                exitPage();
                break;
            //右上角删除
            case R.id.whq_set_alarm_del_iv:
                // The delete icon toggles the cancel bar between shown and hidden.
                cancelLayout.setVisibility(cancelLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            //删除
            case R.id.whq_details_to_cancel:
                showDeleteDialog();
                // 继续执行，同时隐藏删除栏
            case R.id.whq_details_to_cancel_rl:
                cancelLayout.setVisibility(View.GONE);
                break;
            case R.id.whq_sync_tips_img:
                showSyncTipsDialog();
                break;
        }
    }

    /**
     * The layout must be set before initView looks up views, and the fetch comes last so that its
     * answer can update views that already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whq_set_alarm_layout);
        initData();
        initView();
        fetchDeviceStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEventPost.busUnregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
