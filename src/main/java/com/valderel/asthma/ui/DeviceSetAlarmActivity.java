/*
 * Screen for setting up a Bluetooth alarm device of type 10: two daily alarms, a sensor switch, a
 * ring sound and an auto-sync switch, plus unbinding the device. Settings start from JSON cached
 * in preferences, and a server copy replaces them only when its deviceTime is newer; views are
 * redrawn through handler message 3. Saving needs a BLE link: a scan picks the device by name
 * prefix and signal strength, the service connects, and bleEventCallback then feeds each device
 * reply to handleBleData, which sends the next command in a schedule, sensor, ring chain. When the
 * chain ends, the confirmed values are cached and uploaded.
 */
package com.valderel.asthma.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.valderel.asthma.ble.BleCommandManager;
import com.valderel.asthma.ble.BleController;
import com.valderel.asthma.ble.BleServiceManager;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.ble.listener.BleCallback;
import com.valderel.asthma.ble.listener.ReadyListener;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import com.valderel.asthma.ble.util.BleUtils;
import com.valderel.asthma.ottomodel.AlarmSetTimeOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.IntentExtras;
import com.valderel.asthma.util.JsonUtil;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.DeviceSetAlarmSwitchView;
import com.valderel.asthma.view.SldRingSelectView;
import com.zhy.autolayout.AutoRelativeLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every row and button bound in initViews, and onClick routes them
 * by view id.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceSetAlarmActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton, deleteButton, powerText, versionText, nameText, syncText;
    private RelativeLayout alarm1Layout, alarm2Layout, deleteLayout;
    private TextView alarm1TimeText, alarm2TimeText;
    private DeviceSetAlarmSwitchView alarm1Toggle, alarm2Toggle, syncToggle, sensorToggle;
    private AutoRelativeLayout sensorLayout, ringLayout, ringRowLayout;
    private TextView sensorText, ringValueText;
    private Button setButton;
    private ImageView amImage, pmImage, sensorTipsImage, syncTipsImage;
    /**
     * This screen's own copy of the link state, seeded from SyncStatusHolder. BLE callbacks and
     * the timeout change it, and saveAlarm shows the reconnect dialog instead of writing when it
     * is DISCONNECT.
     */
    private SyncStatusHolder.ConnectState connectState;
    private BleController bleScanner;
    private BleServiceManager bleService;
    /**
     * Timeout from the start of a scan until onProgress must arrive. The scan itself runs 15 s, so
     * a scan that finds nothing and a connect that stalls both end in handler message 2.
     */
    private final int timeoutMillis = 25000;
    /**
     * Set to SET_ALARM when the Set button is pressed. onComplete shows the reconnect dialog only
     * in that state, so a link drop before any save attempt stays silent.
     */
    private AlarmSetState alarmSetState;
    /**
     * enterType comes from the launching intent, and 1 suppresses the exit animation. autoSync
     * uses 1 for on. minSensorVersion is the lowest firmware version that gets the sensor and ring
     * steps; 0 or less turns them off.
     */
    private int enterType = 0, autoSync = 1, minSensorVersion = -1;
    private BaseDialog connectingDialog, bleAgainDialog, progressDialog;
    private SldRingSelectView ringPicker;
    private EventPost eventPost;
    /**
     * Filled by the scan callback with the address of the matching device, and read by handler
     * message 1 to connect.
     */
    private String deviceAddress = "";
    private BleCommandManager bleProtocol;
    private SyncStatusHolder bleConnector;
    /**
     * Last known full status. initData replaces it from the cache and the sync toggle re-reads the
     * cache. fetchDeviceStatus compares its deviceTime with the server's.
     */
    private GetDeviceStatusData deviceStatus = new GetDeviceStatusData();
    /**
     * Collects the values the device has confirmed during one save chain; it is cached and
     * uploaded when the chain ends.
     */
    private GetDeviceStatusData alarmStatus;

    /**
     * Default alarm times are 07:00 and 18:00. A cached or server status overrides them through
     * applyStatus.
     */
    private int alarm1Hour = 7;
    private int alarm1Minute = 0;
    private int alarm2Hour = 18;
    private int alarm2Minute = 0;
    /**
     * Alarm switch flags: 0 means off, and any other value is drawn as on.
     */
    private int alarm1On = 0;
    private int alarm2On = 0;
    /**
     * -1 means not yet known, which refreshPowerAndVersion shows as "--".
     */
    private int deviceVersion = -1;
    /**
     * Twice the raw power byte reported by the device. refreshPowerAndVersion divides it by 100 to
     * pick a percentage band.
     */
    private int power = -1;
    /**
     * Device type passed to the server calls, to name-prefix matching and to dialog text
     * selection.
     */
    private int deviceType = 10;
    /**
     * Ring choice: 1 selects the second ring text and picker entry, and any other value the first.
     */
    private int ringType = 0;
    private int sensorOn = 1;
    /**
     * Command in the save chain whose reply is awaited. When the device answers with flag 0, this
     * picks the failure message and the next command.
     */
    private AlarmStep alarmStep;
    /**
     * True while an unbind request is in flight, so the disconnect it causes does not pop the
     * reconnect dialog.
     */
    private boolean deleting = false;
    /**
     * Set by any edit to alarms, sensor or ring. Back navigation asks to save while it is true,
     * and a finished save chain clears it.
     */
    private boolean changed = false;

    /**
     * Steps of the save chain, in the order they are sent.
     */
    public enum AlarmStep {
        alarm, sensor, ring
    }

    /**
     * Message codes: 0 starts the scan and the timeout, 1 connects, 2 handles a timeout, 3
     * redraws. Scan, timeout and network callbacks post here so the view work runs on the thread
     * that created the handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 自动搜索
                    // Scan for 15 s and arm the 25 s timeout at the same moment.
                    bleScanner.startScan(15 * 1000);
                    startTimeout();
                    break;

                case 1:
                    // Connect to the address stored by the scan callback.
                    bleService.connect(deviceAddress, deviceType);
                    break;

                case 2:
                    // Marks the link as down so the next save prompts for a reconnect.
                    connectState = SyncStatusHolder.ConnectState.DISCONNECT;
                    if (bleAgainDialog != null && !bleAgainDialog.isShowing()) {
                        // A failure to show the dialog is only logged, so the connecting dialog
                        // below still gets dismissed.
                        try {
                            bleAgainDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dismissConnectingDialog();
                    break;

                case 3:// set power & version
                    // Full redraw: alarm rows, battery and version text, then sensor and ring row
                    // visibility for the current firmware version.
                    refreshAlarmViews();
                    refreshPowerAndVersion();
                    updateSensorVisibility(deviceVersion);
                    break;
            }
        }
    };

    /**
     * Arms timeoutTask once. cancelTimeout removes it on connect, on disconnect and in onDestroy.
     */
    private void startTimeout() {
        handler.postDelayed(timeoutTask, timeoutMillis);
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * Pads single digits with a zero: hour 7 and minute 5 give "07:05", hour 18 and minute 30 give
     * "18:30". Then it sets each toggle, AM/PM image and text color from the on flags.
     */
    private void refreshAlarmViews() {
        alarm1TimeText.setText((alarm1Hour > 9 ? alarm1Hour : "0" + alarm1Hour) + ":"
                + (alarm1Minute > 9 ? alarm1Minute : "0" + alarm1Minute));
        alarm2TimeText.setText((alarm2Hour > 9 ? alarm2Hour : "0" + alarm2Hour) + ":"
                + (alarm2Minute > 9 ? alarm2Minute : "0" + alarm2Minute));
        if (alarm1On == 0) {
            alarm1Toggle.setSwitchOn(false);
            amImage.setSelected(false);
            alarm1TimeText.setTextColor(getResources().getColor(R.color.alarm_text_color_off));
        } else {
            alarm1Toggle.setSwitchOn(true);
            amImage.setSelected(true);
            alarm1TimeText.setTextColor(getResources().getColor(R.color.alarm_text_color_on));
        }

        if (alarm2On == 0) {
            alarm2Toggle.setSwitchOn(false);
            pmImage.setSelected(false);
            alarm2TimeText.setTextColor(getResources().getColor(R.color.alarm_text_color_off));
        } else {
            pmImage.setSelected(true);
            alarm2Toggle.setSwitchOn(true);
            alarm2TimeText.setTextColor(getResources().getColor(R.color.alarm_text_color_on));
        }
    }

    /***
     * 从服务器上获取最后一次保存的状态
     */
    private void fetchDeviceStatus() {
        // The response is applied only when errorCode parses to 0 and its deviceTime is strictly
        // greater than the cached one. For example, server 2000 against cache 1500 is applied, and
        // equal times are ignored.
        ApiClient.getInstance(this).fetchDeviceStatus(String.valueOf(deviceType), new Callback<GetDeviceStatusData>() {
            @Override
            public void onResponse(Call<GetDeviceStatusData> call, Response<GetDeviceStatusData> response) {
                if (response.isSuccessful()) {
                    GetDeviceStatusData data = response.body();
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        if (CommonUtils.parseLong(data.deviceTime) > CommonUtils.parseLong(deviceStatus.deviceTime)) {
                            applyStatus(data);
                            // Stored under "hcdSync" so initViews starts from the server value on
                            // the next launch.
                            autoSync = CommonUtils.parseInt(data.autoSync);
                            PrefsUtil.put(DeviceSetAlarmActivity.this, "hcdSync", autoSync);
                            if (autoSync == 1) {
                                syncToggle.setSwitchOn(true);
                                syncText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                            } else {
                                syncToggle.setSwitchOn(false);
                                syncText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                            }

                            sensorOn = CommonUtils.parseInt(data.sensorStatus);
                            if (sensorOn == 1) {
                                sensorToggle.setSwitchOn(true);
                                sensorText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                            } else {
                                sensorToggle.setSwitchOn(false);
                                sensorText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                            }

                            // Redraws through message 3. The raw server object is then cached as
                            // JSON, so initData starts from it next time.
                            handler.sendEmptyMessage(3);
                            String json = JsonUtil.getInstance(DeviceSetAlarmActivity.this).toJson(data);
                            PrefsUtil.put(DeviceSetAlarmActivity.this, "hcdInfoCache", json);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetDeviceStatusData> call, Throwable t) {

            }
        });
    }

    /**
     * Must run before initViews, which reads the ringType and sensorOn set here. It must also run
     * before fetchDeviceStatus, which compares against the cached deviceTime loaded here.
     */
    private void initData() {
        alarmStatus = new GetDeviceStatusData();
        // The preference is stored as a string with default "0". An unset value therefore gives 0
        // and keeps the sensor and ring features hidden.
        minSensorVersion = CommonUtils.parseInt((String) PrefsUtil.get(this, IntentExtras.extraNewSldVersion, "0"));
        String json = (String) PrefsUtil.get(this, "hcdInfoCache", "");
        // With no cache, the field defaults and the empty deviceStatus stay in place.
        if (!TextUtils.isEmpty(json)) {
            deviceStatus = (GetDeviceStatusData) JsonUtil.getInstance(this).fromJson(json, GetDeviceStatusData.class);
            applyStatus(deviceStatus);
        }

        bleProtocol = BleCommandManager.getInstance(this);
        bleConnector = SyncStatusHolder.getInstance(this);
        alarmSetState = AlarmSetState.NO_SET_ALARM;
        eventPost = new EventPost();
        // Registration is what lets setAlarm receive the chosen times from SetAlarmActivity;
        // onDestroy unregisters.
        eventPost.busRegister(this);
        eventPost.bleControlEvent(2, 10, false);

        connectState = bleConnector.getConnectState();
        // Built once and reused by every path that needs a reconnect prompt.
        bleAgainDialog = createConnectDialog(deviceType);
        enterType = getIntent().getIntExtra("enterType", 0);
        bleScanner = new BleController(this);
        // Without BLE support, bleService stays null and no callbacks are set. saveAlarm and the
        // connect button return before touching it, and onDestroy null-checks it.
        if (bleScanner.isBleSupported()) {
            bleService = BleServiceManager.getInstance(this);
            bleScanner.setScanCallback(new ScanCallback() {

                @Override
                public void onScanResult(int type, ScanResult result) {
                    super.onScanResult(type, result);
                    String devName = result.getDevice().getName();
                    int rssi = result.getRssi();
                    Logger.d("devName on alarm is " + devName + " mDeviceType " + deviceType);
                    // Only named devices whose name matches the type 10 prefix and whose RSSI is
                    // at least -85 dBm are accepted. A result at -90 is skipped and one at -80 is
                    // taken.
                    if (!TextUtils.isEmpty(devName) && bleConnector.matchesPrefix(devName, deviceType) && rssi >= -85) {
                        deviceAddress = result.getDevice().getAddress();
                        // The address is also stored in the shared holder so other users of the
                        // link can see it.
                        bleConnector.setMac(deviceAddress);
                        if (!TextUtils.isEmpty(deviceAddress)) {
                            // Connect through message 1 and stop the scan at once, so later
                            // results for the same device cannot start a second connect.
                            handler.sendEmptyMessage(1);
                            bleScanner.stopScan();
                        }
                    }
                }
            });

            bleScanner.setCallback(bleDisconnectCallback);
            bleService.setListener(bleEventCallback);
        }
    }

    /**
     * Reconnect prompt. "返回" only closes it, and "立即连接" runs the same support and enabled checks
     * as saveAlarm before scanning.
     */
    private BaseDialog createConnectDialog(final int deviceType) {
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.ble_again_layout, null);
        dialog.setContentView(v);
        TextView contentView = (TextView) v.findViewById(R.id.ble_content_tips);

        if (deviceType == 10) {
            contentView.setText(R.string.device_sld_set_alarm_text);
        }

        TextView cancelBtn = (TextView) v.findViewById(R.id.ble_cancel_btn);
        cancelBtn.setText("返回");

        TextView connectBtn = (TextView) v.findViewById(R.id.ble_connect_btn);
        connectBtn.setText("立即连接");

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });

        connectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }

                if (!bleScanner.isBleSupported()) {
                    showToast("您的手机不支持该功能");
                    return;
                }

                if (!bleScanner.isBluetoothEnabled()) {
                    showEnableBleDialog(deviceType);
                    return;
                }

                // The loading dialog is created only for type 10; dismissConnectingDialog handles
                // the null case for other types.
                if (deviceType == 10) {
                    connectingDialog = DialogFactory.showBleLoadingDialog(DeviceSetAlarmActivity.this,
                            R.string.ble_sld_connecting_dialog_text);
                }
                // CONNECTING is set before the scan starts, so saveAlarm no longer treats the link
                // as down while it is being set up.
                connectState = SyncStatusHolder.ConnectState.CONNECTING;
                handler.sendEmptyMessage(0);
            }
        });
        return dialog;
    }

    /**
     * Binds the views and sets their first state from fields that initData has already filled; the
     * toggles and the picker only change local fields.
     */
    private void initViews() {
        ringPicker = new SldRingSelectView(this);
        backButton = (TextView) findViewById(R.id.dev_set_alarm_back);
        backButton.setOnClickListener(this);

        alarm1Layout = (RelativeLayout) findViewById(R.id.dev_alarm_1);
        alarm1Layout.setOnClickListener(this);

        alarm2Layout = (RelativeLayout) findViewById(R.id.dev_alarm_2);
        alarm2Layout.setOnClickListener(this);

        alarm1TimeText = (TextView) findViewById(R.id.dev_alarm_1_textView);
        alarm2TimeText = (TextView) findViewById(R.id.dev_alarm_2_textView);

        sensorText = (TextView) findViewById(R.id.dev_set_sensor_text);

        alarm1Toggle = (DeviceSetAlarmSwitchView) findViewById(R.id.dev_alarm_1_toggle);
        alarm2Toggle = (DeviceSetAlarmSwitchView) findViewById(R.id.dev_alarm_2_toggle);
        sensorToggle = (DeviceSetAlarmSwitchView) findViewById(R.id.dev_sensor_toggle);

        setButton = (Button) findViewById(R.id.dev_alarm_set_btn);
        setButton.setOnClickListener(this);

        powerText = (TextView) findViewById(R.id.dev_power_down_text);
        versionText = (TextView) findViewById(R.id.dev_version_down_text);
        nameText = (TextView) findViewById(R.id.dev_name_down_text);

        amImage = (ImageView) findViewById(R.id.dev_alarm_am_view);
        pmImage = (ImageView) findViewById(R.id.dev_alarm_pm_view);
        sensorTipsImage = (ImageView) findViewById(R.id.dev_sensor_tips_img);
        sensorTipsImage.setOnClickListener(this);

        syncText = (TextView) findViewById(R.id.dev_set_sync_text);
        deleteButton = (TextView) findViewById(R.id.dev_del_btn);
        deleteButton.setOnClickListener(this);
        deleteLayout = (RelativeLayout) findViewById(R.id.dev_del_btn_rl);
        deleteLayout.setOnClickListener(this);

        findViewById(R.id.dev_set_alarm_delete).setOnClickListener(this);
        syncTipsImage = (ImageView) findViewById(R.id.dev_sync_tips_img);
        syncTipsImage.setOnClickListener(this);

        sensorLayout = (AutoRelativeLayout) findViewById(R.id.dev_sensor_rl);
        ringLayout = (AutoRelativeLayout) findViewById(R.id.dev_ring_rl);
        syncToggle = (DeviceSetAlarmSwitchView) findViewById(R.id.dev_sync_toggle);
        ringRowLayout = (AutoRelativeLayout) findViewById(R.id.dev_ring_rl);
        ringRowLayout.setOnClickListener(this);
        ringValueText = (TextView) findViewById(R.id.dev_select_ring_value_view);

        // Ring row starts from the cached ringType, and the picker is synced to the same choice.
        if (ringType == 1) {
            ringValueText.setText(R.string.sld_ring_2_text);
            ringPicker.selectRing(1);
        } else {
            ringValueText.setText(R.string.sld_ring_1_text);
            ringPicker.selectRing(0);
        }

        // Auto-sync comes from preferences with a default of 1, independent of the cached status
        // object.
        autoSync = (Integer) PrefsUtil.get(this, "hcdSync", 1);
        if (autoSync == 1) {
            syncToggle.setSwitchOn(true);
            syncText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_on));
        } else {
            syncToggle.setSwitchOn(false);
            syncText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_off));
        }

        if (sensorOn == 1) {
            sensorToggle.setSwitchOn(true);
            sensorText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_on));
        } else {
            sensorText.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_off));
        }

        // Alarm switches change only local state and the changed flag. Nothing reaches the device
        // until Set is pressed.
        alarm1Toggle.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean on) {
                changed = true;
                amImage.setSelected(on);
                if (on) {
                    alarm1On = 1;
                    alarm1TimeText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                } else {
                    alarm1On = 0;
                    alarm1TimeText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                }
            }
        });

        alarm2Toggle.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean on) {
                changed = true;
                pmImage.setSelected(on);
                if (on) {
                    alarm2On = 1;
                    alarm2TimeText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                } else {
                    alarm2On = 0;
                    alarm2TimeText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                }
            }
        });

        // Unlike the other switches, sync does not set changed. It is saved and uploaded right
        // away, with the current time as deviceTime, so this copy wins the newer-than check on
        // later fetches.
        syncToggle.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean isSwitchOn) {
                if (isSwitchOn) {
                    autoSync = 1;
                    syncText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                } else {
                    autoSync = 0;
                    syncText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                }

                PrefsUtil.put(DeviceSetAlarmActivity.this, "hcdSync", autoSync);

                // Reloads the cache first, so the upload carries the latest cached alarm values
                // together with the new sync flag.
                String cached = (String) PrefsUtil.get(DeviceSetAlarmActivity.this, "hcdInfoCache", "");
                if (!TextUtils.isEmpty(cached)) {
                    deviceStatus = (GetDeviceStatusData) JsonUtil.getInstance(DeviceSetAlarmActivity.this).fromJson(cached, GetDeviceStatusData.class);
                }

                if (deviceStatus != null) {
                    deviceStatus.autoSync = String.valueOf(autoSync);
                    deviceStatus.deviceTime = String.valueOf(System.currentTimeMillis());
                    uploadStatus(deviceStatus);
                } else {
                    GetDeviceStatusData bean = new GetDeviceStatusData();
                    bean.autoSync = String.valueOf(autoSync);
                    bean.deviceTime = String.valueOf(System.currentTimeMillis());
                    uploadStatus(bean);
                }
            }
        });

        sensorToggle.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean isSwitchOn) {
                changed = true;
                if (isSwitchOn) {
                    sensorOn = 1;
                    sensorText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                } else {
                    sensorOn = 0;
                    sensorText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                }
            }
        });

        nameText.setText("准纳器");

        // The picker reports the chosen index and its display name, and the index becomes ringType
        // for the next save.
        ringPicker.setListener(new SldRingSelectView.RingSelectListener() {
            @Override
            public void onRingSelected(int ringType, String ringName) {
                changed = true;
                DeviceSetAlarmActivity.this.ringType = ringType;
                ringValueText.setText(ringName);
            }
        });

        // First draw of the alarm, battery and version views once they are bound.
        handler.sendEmptyMessage(3);
    }

    /**
     * Enable button asks the adapter to switch on and closes the dialog. Cancel closes it and
     * leaves the screen.
     */
    private void showEnableBleDialog(final int mDeviceType) {
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.ble_again_layout, null);
        dialog.setContentView(v);
        TextView contentView = (TextView) v.findViewById(R.id.ble_content_tips);

        if (mDeviceType == 10) {
            contentView.setText(R.string.ble_sld_open_tip_text);
        }

        TextView connectBtn = (TextView) v.findViewById(R.id.ble_connect_btn);
        connectBtn.setText(R.string.dialog_open_ble_text);
        connectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bleScanner.enableBluetooth();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        TextView cancelBtn = (TextView) v.findViewById(R.id.ble_cancel_btn);
        cancelBtn.setText("返回");
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                finishPage();
            }
        });
        dialog.show();
    }

    /**
     * Runs 25 s after a scan starts unless cancelTimeout removed it, and hands the timeout to
     * handler message 2.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };

    private void removeDevice() {
        progressDialog = DialogFactory.showLoadingDialog(this);
        // Unbind request for type "10". Error codes 0 and 3080 are both treated as unbound; any
        // other code or an HTTP failure resets deleting and shows a failure toast.
        ApiClient.getInstance(this).unbindDevice("10", new Callback<PlaceholderCommonData>() {
            @Override
            public void onResponse(Call<PlaceholderCommonData> call, Response<PlaceholderCommonData> response) {
                if (response.isSuccessful()) {
                    PlaceholderCommonData bean = response.body();
                    int errorCode = CommonUtils.parseInt(bean.errorCode);
                    Logger.d("alarm errorCode is " + errorCode);
                    if (errorCode == 0 || errorCode == 3080) {
                        String userBindDevice = userInfo.getBindDeviceTypes();
                        // Removes every "10" substring from the stored bound-type string before
                        // disconnecting.
                        userDao.updatebindDeviceTypes(userBindDevice.replace("10", ""));
                        if (bleService != null) {
                            bleService.disconnect();
                        }
                        // Tells listeners which device was removed and how this screen was
                        // entered, then closes it.
                        eventPost.postDelDeviceEvent(true, enterType, 10);
                        finishPage();
                    } else {
                        Logger.d(bean.errorMsg);
                        deleting = false;
                        showToast("解除设备失败");
                    }
                } else {
                    deleting = false;
                    showToast("解除设备失败");
                }

                // The progress dialog is dismissed on every response path, success or failure.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<PlaceholderCommonData> call, Throwable t) {
                // Shows a network error text when no network is available, otherwise the generic
                // unbind failure text.
                showToast(NetworkUtils.isNetworkAvailable(DeviceSetAlarmActivity.this) ? "解除设备失败" : "网络异常");
                deleting = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Closes the screen, with the zoom animation unless enterType is 1.
     */
    private void finishPage() {
        finish();
        if (enterType != 1) {
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }

    /**
     * Parses "HH:mm" clocks, so "07:30" gives hour 7 and minute 30. Alarm fields are overwritten
     * only when the parsed value is above -1. Version, power, sensor and ring are copied without
     * that check.
     */
    private void applyStatus(GetDeviceStatusData bean) {
        int dayClockStatus = CommonUtils.parseInt(bean.dayClockStatus);
        int nightClockStatus = CommonUtils.parseInt(bean.nightClockStatus);
        int dayHour = CommonUtils.parseHour("HH:mm", bean.dayClock);
        int nightHour = CommonUtils.parseHour("HH:mm", bean.nightClock);
        int dayMinute = CommonUtils.parseMinute("HH:mm", bean.dayClock);
        int nightMinute = CommonUtils.parseMinute("HH:mm", bean.nightClock);
        if (dayClockStatus > -1) alarm1On = dayClockStatus;
        if (nightClockStatus > -1) alarm2On = nightClockStatus;
        if (dayHour > -1) alarm1Hour = dayHour;
        if (nightHour > -1) alarm2Hour = nightHour;
        if (dayMinute > -1) alarm1Minute = dayMinute;
        if (nightMinute > -1) alarm2Minute = nightMinute;
        deviceVersion = CommonUtils.parseInt(bean.deviceVersion);
        power = CommonUtils.parseInt(bean.power);
        sensorOn = CommonUtils.parseInt(bean.sensorStatus);
        ringType = CommonUtils.parseInt(bean.alarmSoundFlag);
    }

    /**
     * Order of guards: BLE support, adapter on, link not DISCONNECT. Only then is the chain
     * started at the alarm step with the schedule command; later steps follow from the replies in
     * handleBleData.
     */
    private void saveAlarm() {
        if (!bleScanner.isBleSupported()) {
            showToast("您的手机不支持该功能");
            return;
        }

        if (!bleScanner.isBluetoothEnabled()) {
            showEnableBleDialog(deviceType);
            return;
        }

        if (connectState == SyncStatusHolder.ConnectState.DISCONNECT) {
            if (bleAgainDialog != null && !bleAgainDialog.isShowing()) {
                bleAgainDialog.show();
            }
            return;
        }

        alarmStep = AlarmStep.alarm;
        sendBytes(bleProtocol.getConfigCommands().buildSchedule(alarm1Hour, alarm1Minute, alarm2Hour, alarm2Minute, alarm1On, alarm2On));
    }

    /**
     * bleService exists only when BLE is supported, which every caller checks first or reaches
     * through BLE callbacks.
     */
    private void sendBytes(byte[] bytes) {
        bleService.writeData(bytes);
    }

    /**
     * Power and version are sent only when positive, and sensor and ring only when zero or more;
     * other values go out as empty strings. For example, a power of "-1" is sent as "".
     */
    private void uploadStatus(GetDeviceStatusData deviceStatus) {
        int power = CommonUtils.parseInt(deviceStatus.power);
        String powStr = power > 0 ? deviceStatus.power : "";
        int version = CommonUtils.parseInt(deviceStatus.deviceVersion);
        String versionStr = version > 0 ? deviceStatus.deviceVersion : "";
        String sensorStr = CommonUtils.parseInt(deviceStatus.sensorStatus) >= 0 ? deviceStatus.sensorStatus : "";
        String ringType = CommonUtils.parseInt(deviceStatus.alarmSoundFlag) >= 0 ? deviceStatus.alarmSoundFlag : "";
        ApiClient.getInstance(this)
                .syncDeviceStatus(String.valueOf(deviceType), powStr, versionStr, deviceStatus.deviceTime,
                        deviceStatus.autoSync, deviceStatus.dayClock, deviceStatus.nightClock, deviceStatus.dayClockStatus,
                        deviceStatus.nightClockStatus, sensorStr, ringType, new Callback<CommonData>() {
                            @Override
                            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                                // The result is only logged; nothing on screen depends on it.
                                if (response.isSuccessful()) {
                                    CommonData bean = response.body();
                                    Logger.d("errorCode is ------ " + CommonUtils.parseInt(bean.errorCode));
                                }
                            }

                            @Override
                            public void onFailure(Call<CommonData> call, Throwable t) {

                            }
                        });
    }

    /**
     * 处理设备返回的数据，第三个字节为命令类型，0 表示设置失败
     */
    private void handleBleData(byte[] data) {
        // Formatting as two hex digits and parsing back reads the byte as unsigned: byte 0xFF
        // gives "FF" and then 255 rather than -1.
        String temp = String.format("%02X", data[2]);
        int flag = Integer.parseInt(temp, 16);
        byte[] temp1;
        if (flag != 0) {
            // Reply 17 carries the version in byte 3, and, when at least 16 bytes long, the sensor
            // flag in byte 14 and the ring choice in byte 15. A status query is then sent.
            if (flag == 17) {
                temp = String.format("%02X", data[3]);
                deviceVersion = Integer.parseInt(temp, 16);
                Logger.d("闹钟 ver " + deviceVersion);
                if (data.length >= 16) {
                    temp = String.format("%02X", data[14]);
                    sensorOn = Integer.parseInt(temp, 16);
                    if (sensorOn == 1) {
                        sensorToggle.setSwitchOn(true);
                        sensorText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_on));
                    } else {
                        sensorToggle.setSwitchOn(false);
                        sensorText.setTextColor(ContextCompat.getColor(DeviceSetAlarmActivity.this, R.color.alarm_text_color_off));
                    }
                    handler.sendEmptyMessage(3);
                    temp = String.format("%02X", data[15]);
                    ringType = Integer.parseInt(temp, 16);
                    if (ringType == 1) {
                        ringValueText.setText(R.string.sld_ring_2_text);
                        ringPicker.selectRing(1);
                    } else {
                        ringValueText.setText(R.string.sld_ring_1_text);
                        ringPicker.selectRing(0);
                    }
                }
                temp1 = bleProtocol.getConfigCommands().buildStatusQuery();
            } else if (flag == 27) {
                // Reply 27 is handled as success of the schedule step. The current alarm values
                // are copied into alarmStatus with zero-padded clocks, for example 7 and 5 become
                // "07:05".
                alarmStatus.deviceVersion = String.valueOf(deviceVersion);
                alarmStatus.power = String.valueOf(power);
                alarmStatus.dayClockStatus = String.valueOf(alarm1On);
                alarmStatus.nightClockStatus = String.valueOf(alarm2On);
                alarmStatus.dayClock = (alarm1Hour < 10 ? "0" + alarm1Hour : alarm1Hour) + ":"
                        + (alarm1Minute < 10 ? "0" + alarm1Minute : alarm1Minute);
                alarmStatus.nightClock = (alarm2Hour < 10 ? "0" + alarm2Hour : alarm2Hour) + ":"
                        + (alarm2Minute < 10 ? "0" + alarm2Minute : alarm2Minute);
                alarmStatus.autoSync = String.valueOf(autoSync);
                alarmStatus.deviceTime = String.valueOf(System.currentTimeMillis());
                // Firmware at or above minSensorVersion continues to the sensor command. Older
                // firmware ends the chain here with cache, upload and a cleared changed flag.
                if (deviceVersion > 0 && minSensorVersion > 0 && deviceVersion >= minSensorVersion) {
                    alarmStep = AlarmStep.sensor;
                    sendBytes(bleProtocol.getConfigCommands().buildCode(sensorOn));
                } else {
                    showToast("闹钟设置成功");
                    String json = JsonUtil.getInstance(this).toJson(alarmStatus);
                    PrefsUtil.put(this, "hcdInfoCache", json);
                    uploadStatus(alarmStatus);
                    changed = false;
                }
                alarmSetState = AlarmSetState.SET_ALARM_SUCCESS;
                return;
            } else if (flag == 35) {
                // Reply 35 records the sensor flag and moves on to the ring command.
                alarmStep = AlarmStep.ring;
                alarmStatus.sensorStatus = String.valueOf(sensorOn);
                temp1 = bleProtocol.getConfigCommands().buildCode(ringType);
            } else if (flag == 37) {
                // Reply 37 ends the full chain: it records the ring, caches the collected status
                // and uploads it.
                showToast("设置成功");
                changed = false;
                alarmStatus.alarmSoundFlag = String.valueOf(ringType);
                String json = JsonUtil.getInstance(this).toJson(alarmStatus);
                PrefsUtil.put(this, "hcdInfoCache", json);
                uploadStatus(alarmStatus);
                return;
            } else if (flag == 24) {
                // Reply 24 reports power in byte 3, which is stored doubled. Byte 0x96 gives 150,
                // then 300, which refreshPowerAndVersion shows as "100%".
                temp = String.format("%02X", data[3]);
                power = Integer.parseInt(temp, 16);
                power *= 2;
                Logger.d("闹钟 power " + power);
                handler.sendEmptyMessage(3);
                return;
            } else {
                return;
            }
        } else if (alarmStep == AlarmStep.alarm) {
            showToast("闹钟设置失败");
            alarmStep = AlarmStep.sensor;
            temp1 = bleProtocol.getConfigCommands().buildCode(sensorOn);
        } else if (alarmStep == AlarmStep.sensor) {
            showToast("端平提醒设置失败");
            alarmStep = AlarmStep.ring;
            temp1 = bleProtocol.getConfigCommands().buildCode(ringType);
        } else {
            // A failed ring step ends the chain and clears changed; with no known step, only a
            // generic failure text is shown.
            if (alarmStep == AlarmStep.ring) {
                changed = false;
                showToast("铃声设置失败");
            } else {
                showToast("设置失败");
            }
            return;
        }
        // Single send point for the branches that set temp1; the branches that end the chain
        // return before reaching it.
        sendBytes(temp1);
    }

    /**
     * Link events from BleServiceManager. onProgress marks the connection as up, onComplete marks
     * it down, and onDataReceived feeds the save chain.
     */
    BleCallback bleEventCallback = new BleCallback() {

        @Override
        public void onStateChanged(int newState) {

            if (newState == BluetoothAdapter.STATE_OFF) {
                if (connectState == SyncStatusHolder.ConnectState.CONNECT) {
                    // no action is taken when the adapter turns off
                }
            }
        }

        @Override
        public void onError(int errorState) {

        }

        // 通知连接上，开始写特征
        @Override
        public void onProgress(int state) {
            // Connected: stop the timeout, record CONNECT and drop the loading dialog.
            cancelTimeout();
            connectState = SyncStatusHolder.ConnectState.CONNECT;
            if (connectingDialog != null && connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
            // Read, reset and schedule are posted at 200, 210 and 220 ms. Delayed posts on one
            // handler run in time order, so the schedule always goes last.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    byte[] temp = bleProtocol.getConfigCommands().buildRead();
                    sendBytes(temp);
                }
            }, 200);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    byte[] temp = bleProtocol.getConfigCommands().buildReset();
                    sendBytes(temp);
                }
            }, 210);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    byte[] temp = bleProtocol.getConfigCommands().buildSchedule(alarm1Hour, alarm1Minute, alarm2Hour, alarm2Minute, alarm1On, alarm2On);
                    sendBytes(temp);
                }
            }, 220);
        }

        @Override
        public void onComplete(int state) {
            // Link ended. The reconnect dialog appears only after Set was pressed and when no
            // unbind is running.
            cancelTimeout();
            connectState = SyncStatusHolder.ConnectState.DISCONNECT;
            if (alarmSetState == AlarmSetState.SET_ALARM && !deleting && bleAgainDialog != null && !bleAgainDialog.isShowing()) {
                bleAgainDialog.show();
            }
            dismissConnectingDialog();
        }

        @Override
        public void onDataReceived(int dataType, byte[] data) {
            // Every packet is logged as hex before parsing.
            Logger.d("闹钟设置 data is " + BleUtils.bytesToHex(data));
            handleBleData(data);
        }
    };

    ReadyListener bleDisconnectCallback = new ReadyListener() {
        @Override
        public void onReady() {
            // The only place in this screen that writes the state back to the shared holder, so
            // other screens see the disconnect.
            connectState = SyncStatusHolder.ConnectState.DISCONNECT;
            bleConnector.setConnectState(connectState);
            dismissConnectingDialog();
        }
    };

    private void refreshPowerAndVersion() {
        // Bands on power/100: 3.0 and up is "100%", 2.9 is "90%", 2.8 is "70%", 2.5 up to 2.8 is
        // "50%", and anything above 0 is "20%". For example, 280 gives 2.8 and "70%". Zero or less
        // shows "--".
        float powe = power / 100f;
        if (power > 0) {
            if (powe >= 3.0f) {
                powerText.setTextColor(getResources().getColor(R.color.white));
                powerText.setText("100%");
            } else {
                if (powe >= 2.9f && powe < 3.0f) {
                    powerText.setText("90%");
                    powerText.setTextColor(getResources().getColor(R.color.white));

                } else if (powe >= 2.8f && powe < 2.9f) {
                    powerText.setText("70%");
                    powerText.setTextColor(getResources().getColor(R.color.white));

                } else if (powe >= 2.5 && powe < 2.8f) {
                    powerText.setText("50%");
                    powerText.setTextColor(getResources().getColor(R.color.power_m_color));

                } else if (powe > 0 && powe < 2.5f) {
                    powerText.setText("20%");
                    powerText.setTextColor(getResources().getColor(R.color.power_l_color));
                }
            }
        } else {
            powerText.setText("--");
        }

        // A known version is prefixed with "v", so 12 shows "v12".
        versionText.setText(deviceVersion > 0 ? "v" + deviceVersion : "--");
    }

    private void showSyncTips() {
        // Tapping anywhere on the dialog or its button closes it.
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenNoTitleStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.sync_tips_dialog, null); // 得到加载view
        dialog.setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView tvTips = (TextView) view.findViewById(R.id.sync_tips_text);
        tvTips.setText(R.string.sync_hcd_tips_text);
        TextView tvIKnow = (TextView) view.findViewById(R.id.sync_tips_btn);
        tvIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showDeleteDialog() {
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dev_del_dialog, null);
        TextView okBtn = (TextView) view.findViewById(R.id.dev_del_ok_btn);
        TextView cancelBtn = (TextView) view.findViewById(R.id.dev_del_cancel_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleting is set before the request, so the disconnect triggered by removeDevice
                // does not show the reconnect dialog.
                dialog.dismiss();
                deleting = true;
                removeDevice();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.setEnabled(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 关闭连接中的dialog
     */
    private void dismissConnectingDialog() {
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
    }

    /**
     * Shown when leaving with unsaved edits. Cancel and the back key discard the edits and leave,
     * and OK runs saveAlarm.
     */
    private void showUnsavedDialog() {
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.set_alarm_dialog, null); // 得到加载view
        dialog.setContentView(view);
        TextView cancelBtn = (TextView) view.findViewById(R.id.alarm_noSet_cancel_btn);
        TextView okBtn = (TextView) view.findViewById(R.id.alarm_noSet_use_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishPage();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveAlarm();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    dialog.dismiss();
                    finishPage();
                }
                // Returning false after a back press lets the dialog's default key handling
                // continue as well.
                return false;
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.dev_set_alarm_back:
                if (changed) {
                    showUnsavedDialog();
                } else {
                    finishPage();
                }
                break;
            // Opens the time picker with the current time and type 100. The chosen time comes back
            // through setAlarm with the same type.
            case R.id.dev_alarm_1:
                intent = new Intent(this, SetAlarmActivity.class);
                intent.putExtra("hour", alarm1Hour);
                intent.putExtra("minute", alarm1Minute);
                intent.putExtra("alarmType", 100);
                startActivity(intent);
                break;
            case R.id.dev_alarm_2:
                intent = new Intent(this, SetAlarmActivity.class);
                intent.putExtra("hour", alarm2Hour);
                intent.putExtra("minute", alarm2Minute);
                intent.putExtra("alarmType", 101);
                startActivity(intent);
                break;
            case R.id.dev_alarm_set_btn:
                // Marks that a save was requested, so a disconnect from now on shows the reconnect
                // dialog.
                alarmSetState = AlarmSetState.SET_ALARM;
                saveAlarm();
                break;

            case R.id.dev_set_alarm_delete:
                deleteLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.dev_del_btn:
                showDeleteDialog();
            case R.id.dev_del_btn_rl:
                deleteLayout.setVisibility(View.GONE);
                break;

            case R.id.dev_sync_tips_img:
                showSyncTips();
                break;

            case R.id.dev_sensor_tips_img:
                // The help link comes from preferences; when none is stored, a toast is shown
                // instead of the web page.
                String url = (String) PrefsUtil.get(this, IntentExtras.extraSmoothUrl, "");
                if (TextUtils.isEmpty(url)) {
                    showToast("暂无提示");
                    return;
                }
                OtherWebContentActivity.start(this, url);
                break;

            case R.id.dev_ring_rl:
                // The ring row opens the picker; its selection lands in the listener set in
                // initViews.
                ringPicker.showPicker();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initData runs first because
        // initViews reads the values it loads.
        setContentView(R.layout.dev_set_alarm);
        initData();
        initViews();
        fetchDeviceStatus();
    }

    @Override
    protected void onDestroy() {
        // Stops bus delivery, drops a pending timeout and releases the BLE service if one was
        // created.
        super.onDestroy();
        eventPost.busUnregister(this);
        cancelTimeout();
        if (bleService != null) {
            bleService.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open ring picker. Otherwise it leaves, or asks about saving after
        // 100 ms when there are edits.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (ringPicker.isPickerShowing()) {
                ringPicker.dismissPicker();
            } else {
                if (changed) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showUnsavedDialog();
                        }
                    }, 100);
                } else {
                    finishPage();
                }
            }

            // Returning here keeps the back key from reaching super.onKeyDown, so the branches
            // above decide what happens.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 接收选择的闹钟时间并刷新界面
     */
    @Subscribe
    public void setAlarm(AlarmSetTimeOtto setTimeOtto) {
        // Type 100 updates the first alarm and 101 the second. Choosing a time also switches that
        // alarm on. Any other type returns after only marking changed.
        changed = true;
        TextView textView;
        switch (setTimeOtto.getTypeAlarm()) {
            case 100:
                alarm1Hour = setTimeOtto.getHourAlarm();
                alarm1Minute = setTimeOtto.getMinuteAlarm();
                alarm1TimeText.setText((alarm1Hour > 9 ? alarm1Hour : "0" + alarm1Hour) + ":"
                        + (alarm1Minute > 9 ? alarm1Minute : "0" + alarm1Minute));
                alarm1Toggle.setSwitchOn(true);
                amImage.setSelected(true);
                alarm1On = 1;
                textView = alarm1TimeText;
                break;

            case 101:
                alarm2Hour = setTimeOtto.getHourAlarm();
                alarm2Minute = setTimeOtto.getMinuteAlarm();
                alarm2TimeText.setText((alarm2Hour > 9 ? alarm2Hour : "0" + alarm2Hour) + ":"
                        + (alarm2Minute > 9 ? alarm2Minute : "0" + alarm2Minute));
                alarm2On = 1;
                alarm2Toggle.setSwitchOn(true);
                pmImage.setSelected(true);
                textView = alarm2TimeText;
                break;

            default:
                return;
        }
        textView.setTextColor(ContextCompat.getColor(this, R.color.alarm_text_color_on));
    }

    private void updateSensorVisibility(int version) {
        // Sensor and ring rows are shown only when the version and the minimum are both known and
        // the version is high enough. Version 12 with minimum 10 shows them, and a minimum of 0
        // hides them.
        if (version > 0 && minSensorVersion > 0 && version >= minSensorVersion) {
            sensorLayout.setVisibility(View.VISIBLE);
            ringLayout.setVisibility(View.VISIBLE);
        } else {
            sensorLayout.setVisibility(View.GONE);
            ringLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This class sets NO_SET_ALARM in initData, SET_ALARM on the Set button and SET_ALARM_SUCCESS
     * on reply 27.
     */
    public enum AlarmSetState {
        NO_SET_ALARM, SET_ALARM, SET_ALARM_FAIL, SET_ALARM_SUCCESS
    }
}
