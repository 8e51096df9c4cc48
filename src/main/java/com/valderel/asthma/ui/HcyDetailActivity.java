/*
 * Shows the detail screen for the bound device of type 30: battery level, firmware version,
 * predicted PEF value and an auto-sync switch, plus menus for unbinding, OTA upgrade and tips.
 * initData restores the last status from the "hcyInfoCache" preference and registers on the event
 * bus before initViews fills the views from those fields. fetchDeviceStatus then asks the server
 * and, when the reply is newer, overwrites the cache, fields and views. Toggling the switch saves
 * it under "hcySync" and uploads the whole status. Bus events for a finished upgrade or a new PEF
 * value update the shown version and PEF until onDestroy unregisters.
 */
package com.valderel.asthma.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.GetDeviceStatusData;
import com.valderel.asthma.beans.PlaceholderCommonData;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.ottomodel.DeviceUpdateEvent;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.PefValueOtto;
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
 * @description 绑定/连接设备详细界面
 */
public class HcyDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView backBtn;
    private TextView nameDownText;
    private ImageView delBtn;
    private TextView powerText;
    private TextView versionText;
    private TextView pefValueText;
    private RelativeLayout pefLayout;
    private ImageView pefTipsImg;
    private ImageView syncTipsImg;
    private TextView syncText;
    private DeviceSetAlarmSwitchView syncSwitch;
    private RelativeLayout cancelLayout;
    private TextView cancelText;
    private RelativeLayout updateDeviceLayout;

    /**
     * Loading dialog shown while the unbind request runs; both unbind callbacks dismiss it if it
     * is still showing.
     */
    private BaseDialog progressDialog;

    /**
     * Last known device status. It starts empty, is replaced from the cache in initData and by
     * newer server replies, and is written to by the sync switch and upgrade events. Its
     * deviceTime is the baseline that decides whether a server reply is newer.
     */
    private GetDeviceStatusData deviceStatus = new GetDeviceStatusData();

    /**
     * Predicted PEF; -1 until computed, and it is only displayed when positive.
     */
    private int pefValue = -1;
    /**
     * Taken from the intent extra "enterType" (default 0); it picks the exit transition in
     * finishPage and is passed along in the delete event.
     */
    private int enterType = 0;
    /**
     * Raw battery reading that refreshPowerView divides by 100; -1 means unknown and shows "--".
     */
    private int power = -1;
    /**
     * Firmware version; -1 means unknown, which makes the upgrade menu ask the user to connect
     * first.
     */
    private int deviceVersion = -1;
    /**
     * Mirrors the "hcySync" preference: 1 is on, 0 is off.
     */
    private int autoSync = 1;  //与操作的同步开关
    private EventPost eventPost;

    /**
     * Set to true when the unbind is confirmed and reset to false on every failure path.
     */
    private boolean deleting = false;             //标记正在删除操作
    /**
     * Consulted in initData, where a positive getErrorCode() takes the place of the cached
     * firmware version.
     */
    private SyncStatusHolder bleController;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hcy_detail_layout);

        // Order matters: initData must load power and deviceVersion before initViews calls
        // refreshPowerView, and fetchDeviceStatus runs last because its callback touches views
        // that initViews binds.
        initData();
        initViews();
        fetchDeviceStatus();
    }

    private void initViews() {
        backBtn = (TextView) findViewById(R.id.hcy_detail_back);
        backBtn.setOnClickListener(this);

        delBtn = (ImageView) findViewById(R.id.hcy_detail_del_btn);
        delBtn.setOnClickListener(this);

        nameDownText = (TextView) findViewById(R.id.hcy_name_down_text);
        powerText = (TextView) findViewById(R.id.hcy_power_down_text);
        versionText = (TextView) findViewById(R.id.hcy_version_down_text);

        pefValueText = (TextView) findViewById(R.id.hcy_pef_value);

        //按钮菜单
        cancelLayout = (RelativeLayout) findViewById(R.id.hcy_details_to_cancel_rl);
        cancelLayout.setOnClickListener(this);
        updateDeviceLayout = (RelativeLayout) findViewById(R.id.hcy_update_device_rl);
        updateDeviceLayout.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.hcy_details_to_cancel);
        cancelText.setOnClickListener(this);

        pefLayout = (RelativeLayout) findViewById(R.id.hcy_pef_layout);
        pefLayout.setOnClickListener(this);
        pefTipsImg = (ImageView) findViewById(R.id.hcy_pef_tips_img);
        pefTipsImg.setOnClickListener(this);

        syncTipsImg = (ImageView) findViewById(R.id.hcy_sync_tips_img);
        syncTipsImg.setOnClickListener(this);
        syncText = (TextView) findViewById(R.id.hcy_sync_text);
        syncSwitch = (DeviceSetAlarmSwitchView) findViewById(R.id.hcy_sync_toggle);
        // Restores the saved switch state, defaulting to on (1) when nothing is stored.
        autoSync = (int) PrefsUtil.get(HcyDetailActivity.this, "hcySync", 1);   //默认为1 1为打开；0为关闭

        if (autoSync == 1) {
            syncSwitch.setSwitchOn(true);
            syncText.setTextColor(ContextCompat.getColor(HcyDetailActivity.this, R.color.alarm_text_color_on));
        } else {
            syncSwitch.setSwitchOn(false);
            syncText.setTextColor(ContextCompat.getColor(HcyDetailActivity.this, R.color.alarm_text_color_off));
        }

        syncSwitch.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean on) {
                if (on) {
                    autoSync = 1;
                    PrefsUtil.put(HcyDetailActivity.this, "hcySync", autoSync);
                    syncText.setTextColor(ContextCompat.getColor(HcyDetailActivity.this, R.color.alarm_text_color_on));
                } else {
                    autoSync = 0;
                    PrefsUtil.put(HcyDetailActivity.this, "hcySync", autoSync);
                    syncText.setTextColor(ContextCompat.getColor(HcyDetailActivity.this, R.color.alarm_text_color_off));
                }
                // Each toggle stamps the current time as deviceTime and uploads the full status,
                // so the other stored settings are sent along with the new switch value. If there
                // is no status object, a fresh one carries only these two fields.
                if (deviceStatus != null) {
                    deviceStatus.autoSync = "" + autoSync;
                    deviceStatus.deviceTime = "" + System.currentTimeMillis();
                    uploadDeviceStatus(deviceStatus);
                } else {
                    GetDeviceStatusData data = new GetDeviceStatusData();
                    data.autoSync = "" + autoSync;
                    data.deviceTime = "" + System.currentTimeMillis();
                    uploadDeviceStatus(data);
                }
            }
        });

        //初始化电量显示
        refreshPowerView();
    }

    private void initData() {
        eventPost = new EventPost();
        // Registration must happen before any bus event can arrive; onDestroy undoes it.
        eventPost.busRegister(HcyDetailActivity.this);

        enterType = getIntent().getIntExtra("enterType", 0);
        bleController = SyncStatusHolder.getInstance(this);

        //获取设备状态信息
        String deviceStatusStr = (String) PrefsUtil.get(HcyDetailActivity.this, "hcyInfoCache", "");
        // On first run the cache is empty, so deviceStatus stays empty and power and version stay
        // at -1.
        if (!TextUtils.isEmpty(deviceStatusStr)) {
            deviceStatus = (GetDeviceStatusData) JsonUtil.getInstance(HcyDetailActivity.this).fromJson(deviceStatusStr, GetDeviceStatusData.class);
            power = CommonUtils.parseInt(deviceStatus.power);
            // A positive value from the sync holder takes precedence over the cached
            // deviceVersion.
            deviceVersion = bleController.getErrorCode() > 0 ? bleController.getErrorCode() : CommonUtils.parseInt(deviceStatus.deviceVersion);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hcy_detail_back:
                finishPage();
                break;
            case R.id.hcy_detail_del_btn:
                // The delete icon toggles the menu. Tapping its background hides the menu, and
                // tapping the cancel text opens the confirmation dialog and hides the menu.
                cancelLayout.setVisibility(cancelLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.hcy_details_to_cancel_rl:
                cancelLayout.setVisibility(View.GONE);
                break;
            case R.id.hcy_details_to_cancel:
                showDeleteDialog();
                cancelLayout.setVisibility(View.GONE);
                break;
            case R.id.hcy_update_device_rl:
                //点击OTA升级
                if (deviceVersion == 11 || deviceVersion == 21 || deviceVersion == 2 || deviceVersion == 3) {
                    OtaActivity.start(HcyDetailActivity.this, deviceVersion);
                } else {
                    showToast(deviceVersion < 0 ? "请先连接设备，获取版本号" : "当前已是最新版本");
                }
                break;
            case R.id.hcy_pef_layout:       //肺功能值修正
                openActivity(GetDefPefActivity.class);
                break;
            case R.id.hcy_pef_tips_img:
                openActivity(PefTipsActivity.class);
                break;
            case R.id.hcy_sync_tips_img:
                showSyncTipsDialog();
                break;
            default:
                break;
        }
    }

    //自动同步tips
    private void showSyncTipsDialog() {
        // Tapping either the dialog body or its button dismisses it.
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenNoTitleStyle);
        View v = LayoutInflater.from(HcyDetailActivity.this).inflate(R.layout.sync_tips_dialog, null);
        dialog.setContentView(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tipsText = (TextView) v.findViewById(R.id.sync_tips_text);
        tipsText.setText(R.string.sync_hcy_tips_text);
        TextView tipsBtn = (TextView) v.findViewById(R.id.sync_tips_btn);
        tipsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void refreshPowerView() {
        // Maps the reading to a percentage in bands of 0.1 after dividing by 100. For example,
        // power 275 gives 2.75, which falls in [2.7, 2.8) and shows "90%" in white. Power 235
        // gives 2.35, which shows "30%" in the medium color. The unknown value -1 gives -0.01,
        // which shows "--". Anything from 2.8 up shows "100%", and anything above 0 but below 2.3
        // shows "20%" in the low color.
        float powerResult = power / 100f;

        // The version label is only written when the version is known, so an unknown version
        // leaves the layout's text in place.
        if (deviceVersion > 0) {
            versionText.setText("V" + deviceVersion);  //版本号
        }
        if (powerResult <= 0) {
            powerText.setText("--");
        } else if (powerResult >= 2.8f) {
            powerText.setTextColor(getResources().getColor(R.color.white));
            powerText.setText("100%");
        } else if (powerResult >= 2.7f && powerResult < 2.8f) {
            powerText.setTextColor(getResources().getColor(R.color.white));
            powerText.setText("90%");
        } else if (powerResult >= 2.6f && powerResult < 2.7f) {
            powerText.setText("80%");
            powerText.setTextColor(getResources().getColor(R.color.white));
        } else if (powerResult >= 2.5f && powerResult < 2.6f) {
            powerText.setText("70%");
            powerText.setTextColor(getResources().getColor(R.color.white));
        } else if (powerResult >= 2.4f && powerResult < 2.5f) {
            powerText.setText("50%");
            powerText.setTextColor(getResources().getColor(R.color.power_m_color));
        } else if (powerResult >= 2.3f && powerResult < 2.4f) {
            powerText.setText("30%");
            powerText.setTextColor(getResources().getColor(R.color.power_m_color));
        } else if (powerResult > 0 && powerResult < 2.3f) {
            powerText.setText("20%");
            powerText.setTextColor(getResources().getColor(R.color.power_l_color));
        }

        //肺功能预计值
        pefValue = (int) CommonUtils.calculatePef(userInfo.getGender(), userInfo.getAge(), userInfo.getHeight(), userInfo.getWeight());
        if (pefValue > 0) {
            pefValueText.setText(String.valueOf(pefValue));
        }
    }

    private void showDeleteDialog() {
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.dev_del_dialog, null);
        ((TextView) v.findViewById(R.id.dev_del_content)).setText(R.string.hcy_del_text_tips);

        TextView confirmBtn = (TextView) v.findViewById(R.id.dev_del_ok_btn);
        TextView cancelBtn = (TextView) v.findViewById(R.id.dev_del_cancel_btn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the request starts; unbindDevice then shows its
                // own loading dialog.
                deleting = true;
                unbindDevice();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        v.setEnabled(false);
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * 获取设备状态信息（信息有变化时）
     */
    private void fetchDeviceStatus() {
        // The callback only fills in data; on failure the cached values simply stay on screen.
        ApiClient.getInstance(this).fetchDeviceStatus(String.valueOf(30), new Callback<GetDeviceStatusData>() {
            @Override
            public void onResponse(Call<GetDeviceStatusData> call, Response<GetDeviceStatusData> response) {
                if (response.isSuccessful()) {
                    GetDeviceStatusData data = response.body();
                    // A reply is accepted only when errorCode is 0 and its deviceTime is strictly
                    // later than the held one. For example, a held time of 1000 and a reply time
                    // of 1000 means the reply is ignored. An accepted reply updates the fields,
                    // the JSON cache, the saved switch state and the battery and version views.
                    if (CommonUtils.parseInt(data.errorCode) == 0 && CommonUtils.parseLong(data.deviceTime) > CommonUtils.parseLong(deviceStatus.deviceTime)) {
                        deviceStatus = data;
                        power = CommonUtils.parseInt(data.power);
                        deviceVersion = CommonUtils.parseInt(data.deviceVersion);
                        String infoJson = JsonUtil.getInstance(HcyDetailActivity.this).toJson(data);
                        PrefsUtil.put(HcyDetailActivity.this, "hcyInfoCache", infoJson);
                        autoSync = CommonUtils.parseInt(data.autoSync);
                        PrefsUtil.put(HcyDetailActivity.this, "hcySync", autoSync);
                        if (autoSync == 1) {
                            syncSwitch.setSwitchOn(true);
                        } else {
                            syncSwitch.setSwitchOn(false);
                        }
                        refreshPowerView();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetDeviceStatusData> call, Throwable t) {
                //什么都不干
            }
        });
    }

    /**
     * 设备上传数据
     */
    private void uploadDeviceStatus(GetDeviceStatusData status) {
        // Power and version are sent only when they parse to a positive number; otherwise an empty
        // string is sent, so a reading of "-1" goes out as "". Both upload callbacks ignore the
        // result.
        String power = CommonUtils.parseInt(status.power) > 0 ? status.power : "";
        String deviceVersion = CommonUtils.parseInt(status.deviceVersion) > 0 ? status.deviceVersion : "";
        ApiClient.getInstance(this).syncDeviceStatus(String.valueOf(30), power, deviceVersion,
                status.deviceTime, status.autoSync, status.dayClock, status.nightClock, status.dayClockStatus, status.nightClockStatus,
                "", "", new Callback<CommonData>() {
                    @Override
                    public void onResponse(Call<CommonData> call, Response<CommonData> response) {

                    }

                    @Override
                    public void onFailure(Call<CommonData> call, Throwable t) {

                    }
                });
    }

    private void unbindDevice() {
        // The loading dialog stays up until one of the callbacks below dismisses it.
        progressDialog = DialogFactory.showLoadingDialog(HcyDetailActivity.this);
        ApiClient.getInstance(HcyDetailActivity.this).unbindDevice("30", new Callback<PlaceholderCommonData>() {
            @Override
            public void onResponse(Call<PlaceholderCommonData> call, Response<PlaceholderCommonData> response) {
                if (response.isSuccessful()) {
                    PlaceholderCommonData result = response.body();
                    int errorCode = CommonUtils.parseInt(result.errorCode);
                    Logger.d("alarm errorCode is " + errorCode);
                    // Both 0 and 3080 are handled as a successful unbind. The code strips "30"
                    // from the user's bound-device string, stops the BLE connection for device 30,
                    // posts the delete event with enterType so the home page refreshes, and closes
                    // this page.
                    if (errorCode == 0 || errorCode == 3080) {   //更新数据（绑定状态）
                        String myBindDevStr = userInfo.getBindDeviceTypes();
                        Logger.d("myBindDevStr is " + myBindDevStr + " replace is " + myBindDevStr.replace("30", ""));
                        userDao.updatebindDeviceTypes(myBindDevStr.replace("30", ""));
                        eventPost.bleControlEvent(-1, 30, false);  //设备被删除，停止连接
                        eventPost.postDelDeviceEvent(true, enterType, 30); //解绑设备，并且更新主页信息
                        finishPage();
                    } else {
                        Logger.d(result.errorMsg);
                        deleting = false;
                        showToast("解除设备失败");
                    }
                } else {
                    // Any non-success HTTP response, like a non-zero error code, resets the flag
                    // and shows the failure toast.
                    deleting = false;
                    showToast("解除设备失败");
                }
                // Runs after every branch, including success, where finishPage has already been
                // called.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<PlaceholderCommonData> call, Throwable t) {
                // The message tells apart a request that failed while the network was up
                // ("解除设备失败") from having no network at all ("网络异常").
                showToast(NetworkUtils.isNetworkAvailable(HcyDetailActivity.this) ? "解除设备失败" : "网络异常");
                deleting = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * enterType 1 keeps the default exit animation and every other value uses the zoom pair.
     * overridePendingTransition has to follow finish() immediately to apply to this exit.
     */
    private void finishPage() {
        finish();
        // enterType 不为 1 时使用缩放过渡动画
        if (enterType != 1) {
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }

    @Subscribe
    public void deviceUpdateEvent(DeviceUpdateEvent event) {    //升级完成更新页面显示
        // Only a higher version is accepted. It is written into deviceStatus and the JSON cache,
        // so the next launch shows it even before the server answers.
        if (event.getVersion() > deviceVersion) {
            deviceVersion = event.getVersion();
            deviceStatus.deviceVersion = String.valueOf(deviceVersion);
            String infoJson = JsonUtil.getInstance(HcyDetailActivity.this).toJson(deviceStatus);
            Logger.d("峰速仪 基础信息缓存 ------ " + infoJson);
            PrefsUtil.put(HcyDetailActivity.this, "hcyInfoCache", infoJson);
            if (deviceVersion > 0) {
                versionText.setText("V" + deviceVersion);  //版本号
            }
        }
    }

    @Subscribe
    public void getPefValue(PefValueOtto event) {   //默认最佳值
        // Replaces the shown predicted value with the one from the event, if positive; the next
        // refreshPowerView recomputes it from the profile.
        pefValue = (int) event.getPefValue();
        if (pefValue > 0) {
            pefValueText.setText(String.valueOf(pefValue));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(HcyDetailActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) goes through finishPage so the exit animation
        // applies, and returns false; key-repeat events fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finishPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
