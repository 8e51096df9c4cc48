/*
 * Runs the firmware-update screen for the paired device. A tap on the update button either starts
 * a Nordic DFU transfer at once, or first connects over FastBle, enables notifications, writes a
 * command and then scans for the device before handing it to DfuService. DfuService reports back
 * through dfuProgressListener, which drives the progress bar, status text and button. The update
 * button's enabled state doubles as the busy flag: a tap disables it, failure callbacks and
 * completion re-enable it, and both back handlers refuse to leave while it is disabled. A
 * persisted updating flag lets a later launch skip the command step and go straight to the DFU
 * scan.
 */
package com.valderel.asthma.ui;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.valderel.asthma.R;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.ble.util.BleUtils;
import com.valderel.asthma.ble.util.BleUuids;
import com.valderel.asthma.ottomodel.DeviceUpdateEvent;
import com.valderel.asthma.ottomodel.OtaStartEvent;
import com.valderel.asthma.service.DfuService;
import com.valderel.asthma.util.IntentExtras;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.SharedHolder;

import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Description:固件升级
 */
public class OtaActivity extends BaseActivity {
    @BindView(R.id.title_back) TextView mBackBt;
    @BindView(R.id.ota_top_tv)
    TextView mTopTv;
    @BindView(R.id.ota_update_bt)
    Button mUpdateBt;
    @BindView(R.id.title_textView)
    TextView mTitleTv;
    @BindView(R.id.progress_bar) ProgressBar mUpdatePro;

    /**
     * MAC and name of the device found by a matching scan; once both are set, later taps on the
     * update button call startDfu directly.
     */
    private String deviceMac;
    private String deviceName;
    private SyncStatusHolder bleHelper;
    /**
     * Set by a confirmed command write that passes the third-byte check, and cleared when DFU
     * completes or the DFU scan ends without a MAC. It is persisted through PrefsUtil and read
     * back in initData, so a new launch goes straight to dfuScanCallback.
     */
    private boolean updating = false;
    /**
     * Taken from the "version" extra, or -1 when it is absent; startDfu picks the firmware zip
     * from it, and onDfuCompleted derives the reported version from it.
     */
    private int version = -1;
    /**
     * Set only in onConnectSuccess and used by notifyCallback as the write target, so the write
     * can only follow a successful connection.
     */
    private BleDevice connectedDevice;

    public static void start(Context context, int version) {
        Intent intent = new Intent(context, OtaActivity.class);
        intent.putExtra("version", version);
        context.startActivity(intent);
    }

    /**
     * The back view is blocked with a toast while the update button is disabled; the update button
     * disables itself at once, so repeated taps cannot start a second run.
     */
    @OnClick({R.id.title_back, R.id.ota_update_bt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                if (!mUpdateBt.isEnabled()) {
                    showToast("升级中，请勿退出");
                    return;
                }
                finish();
                break;
            case R.id.ota_update_bt: {
                mTopTv.setText(R.string.dev_updating_text);
                mUpdateBt.setEnabled(false);
                // With a known target, startDfu runs at once; otherwise the device name stored in
                // SyncStatusHolder is passed to BleManager.connect, and if there is none,
                // scanCallback scans for the device. When the persisted flag is set, only the DFU
                // scan runs.
                if (!updating) {
                    if (!TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(deviceName)) {
                        startDfu(deviceMac, deviceName, version);
                    } else {
                        if (!TextUtils.isEmpty(bleHelper.getDeviceName())) {
                            BleManager.getInstance().connect(bleHelper.getDeviceName(), connectCallback);
                        } else {
                            BleManager.getInstance().scan(scanCallback);
                        }
                    }
                } else {
                    BleManager.getInstance().scan(dfuScanCallback);
                }
                // 开始进入 扫描 连接 升级固件 流程
            }
            break;
            default:
                break;
        }
    }

    /**
     * Used when no stored device is known. A device passing the first name test is updated
     * directly; one passing the second is connected, so the notify-and-write path runs. Scanning
     * is cancelled in both cases so the callback cannot start a second run.
     */
    private BleScanCallback scanCallback = new BleScanCallback() {

        @Override
        public void onScanStarted(boolean isSuccess) {

        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {

        }

        @Override
        public void onScanning(BleDevice bleDevice) {

            if (bleDevice != null) {
                String name = bleDevice.getName();
                String mac = bleDevice.getMac();
                Logger.d("====== 1 name is " + name + " mac is " + mac);
                if (!TextUtils.isEmpty(name) && name.equals("")) {
                    deviceMac = mac;
                    deviceName = name;
                    BleManager.getInstance().cancelScan();
                    startDfu(deviceMac, deviceName, version);
                } else if (!TextUtils.isEmpty(name) && name.startsWith("")) {
                    // 连接设备
                    BleManager.getInstance().connect(mac, connectCallback);
                    BleManager.getInstance().cancelScan();
                }
            }
        }

    };

    /**
     * Scan run after the command has been sent: a name match stores the MAC and name, stops the
     * scan and starts DFU.
     */
    private BleScanCallback dfuScanCallback = new BleScanCallback() {
        @Override
        public void onScanStarted(boolean b) {

        }

        @Override
        public void onScanFinished(List<BleDevice> list) {
            // An empty deviceMac when the scan ends means no match was seen before the 3000 ms
            // timeout. The run is marked failed and the flag cleared, so the next tap takes the
            // full connect-and-command path again.
            if (TextUtils.isEmpty(deviceMac)) {
                updating = false;
                PrefsUtil.put(OtaActivity.this, IntentExtras.dfuExtra, updating);
                mTopTv.setText(R.string.dev_update_fail);
                mUpdateBt.setEnabled(true);
            }
        }

        @Override
        public void onScanning(BleDevice bleDevice) {
            if (bleDevice != null) {
                String name = bleDevice.getName();
                String mac = bleDevice.getMac();
                Logger.d("" + name + " mac is " + mac);
                if (!TextUtils.isEmpty(name) && name.equals("")) {
                    deviceMac = mac;
                    deviceName = name;
                    BleManager.getInstance().cancelScan();
                    startDfu(deviceMac, deviceName, version);
                }
            }
        }
    };


    /**
     * Shared by the stored-name connect and the scanCallback connect. On success it saves the
     * device and enables notifications on the service characteristic, and their success callback
     * sends the command.
     */
    BleGattCallback connectCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {

        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Logger.d("设备连接成功----");
            connectedDevice = bleDevice;
            BleManager.getInstance().notify(bleDevice, BleUuids.SERVICE_UUID.toString(), BleUuids.CHARACTERISTIC_UUID.toString(), notifyCallback);
        }

        @Override
        public void onConnectFail(BleDevice device, BleException exception) {
            mTopTv.setText(R.string.dev_update_fail);
            mUpdateBt.setEnabled(true);
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Logger.d("");
        }
    };

    /**
     * If at least three bytes were written and the string built from the third byte equals "30",
     * the updating flag is set and persisted. The DFU scan then starts 1000 ms later on the thread
     * whose Looper the new Handler binds to.
     */
    private BleWriteCallback writeCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] bytes) {
            Logger.d("指令写入成功---" + BleUtils.bytesToHex(bytes));
            if(bytes.length >= 3) {
                String data = String.format("", bytes[2]);
                if(data.equals("30")) {      // 30 升级
                    Logger.d("");
                    updating = true;
                    PrefsUtil.put(OtaActivity.this, "", updating);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BleManager.getInstance().scan(dfuScanCallback);
                        }
                   }, 1000);
                }
            }
        }

        @Override
        public void onWriteFailure(BleException e) {
            Logger.d("");
            showToastRes(R.string.dev_update_fail);
            mUpdateBt.setEnabled(true);
        }
    };


    /**
     * Notifications are enabled on the same service and characteristic that are written. The
     * command is written only once they are on, and incoming notifications are ignored.
     */
    private BleNotifyCallback notifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            Logger.d("notify成功---");
            BleManager.getInstance().write(connectedDevice, BleUuids.SERVICE_UUID.toString(), BleUuids.CHARACTERISTIC_UUID.toString(), BleUtils.hexToBytes(""), writeCallback);
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {

        }

        @Override
        public void onNotifyFailure(BleException exception) {
            mTopTv.setText(R.string.dev_update_fail);
            mUpdateBt.setEnabled(true);
        }
    };

    /**
     * Registered in initData and removed in onDestroy. Only process start, progress, disconnect,
     * completion and error change the UI; the other events only log.
     */
    private DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String address) {
            Logger.d("onDeviceConnecting is " + address);
        }

        @Override
        public void onDeviceConnected(String address) {
            Logger.d("onDeviceConnected is " + address);
        }

        @Override
        public void onDfuProcessStarting(String address) {
            Logger.d("onDfuProcessStarting is " + address);
        }

        @Override
        public void onDfuProcessStarted(String address) {
            Logger.d("onDfuProcessStarted is " + address);
            mUpdatePro.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEnablingDfuMode(String address) {
            Logger.d("onEnablingDfuMode is " + address);
        }

        @Override
        public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            mUpdatePro.setProgress(percent);
        }

        @Override
        public void onFirmwareValidating(String address) {
            Logger.d("onFirmwareValidating " + address);
        }

        @Override
        public void onDeviceDisconnecting(String address) {
            Logger.d("onDeviceDisconnecting is " + address);
        }

        @Override
        public void onDeviceDisconnected(String address) {
            Logger.d("onDeviceDisconnected is " + address);
            mUpdateBt.setEnabled(true);
            mTopTv.setText(R.string.dev_update_fail);
            mUpdatePro.setVisibility(View.GONE);
        }

        @Override
        public void onDfuCompleted(String address) {
            Logger.d("onDfuCompleted is " + address);
            // On success the button is hidden but re-enabled, so both back paths work again, and
            // the persisted flag is cleared.
            mUpdateBt.setVisibility(View.GONE);
            mUpdateBt.setEnabled(true);
            mTopTv.setText(R.string.dev_update_success);
            updating = false;
            PrefsUtil.put(OtaActivity.this, IntentExtras.dfuExtra, updating);
            // The reported version is version + 1, except that 2 and 3 report 8. For example,
            // version 11 posts DeviceUpdateEvent(12), 21 posts 22, and 3 posts 8.
            if(version != 3 && version != 2) {
                SharedHolder.getSharedInstance().post(new DeviceUpdateEvent(version + 1));
            } else {
                SharedHolder.getSharedInstance().post(new DeviceUpdateEvent(8));
            }
        }

        @Override
        public void onDfuAborted(String address) {
            Logger.d("" + address);
        }

        @Override
        public void onError(String address, int error, int errorType, String message) {
            Logger.d("onError is " + address + " message is " + message);
            mUpdateBt.setEnabled(true);
            mTopTv.setText(R.string.dev_update_fail);
            mUpdatePro.setVisibility(View.GONE);
        }
    };

    /**
     * Builds a DFU run for the address with bonding kept, forced DFU, packet receipt notifications
     * and buttonless secure DFU enabled, then picks the bundled zip by version: 11 uses hcy312, 21
     * uses hcy222, and 2 or 3 use hcy8. Any other version, including -1 from a missing extra,
     * starts nothing; it shows the failure toast, restores the start text and re-enables the
     * button.
     */
    private void startDfu(String mac, String name, int version) {
        final DfuServiceInitiator dfu = new DfuServiceInitiator(mac)
                .setDeviceName(name)
                .setKeepBond(true)
                .setForceDfu(true)
                .setPacketsReceiptNotificationsEnabled(true)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        int fileRes;
        if(version == 11) {
            fileRes = R.raw.hcy312;
        } else if(version == 21) {
            fileRes = R.raw.hcy222;
        } else if(version == 2 || version == 3) {
            fileRes = R.raw.hcy8;
        } else {
            showToastRes(R.string.dev_update_fail);
            mTopTv.setText(R.string.dev_update_start);
            mUpdateBt.setEnabled(true);
            return;
        }
        dfu.setZip(fileRes);
        dfu.start(this, DfuService.class);
    }

    private void initData() {
        // Restores the flag before any tap, so the first press takes the DFU-scan path if an
        // earlier run already sent the command.
        updating = (boolean)PrefsUtil.get(this, IntentExtras.dfuExtra, false);
        version = this.getIntent().getIntExtra("version", -1);
        bleHelper = SyncStatusHolder.getInstance(this);
        Logger.d("mac address ==== " + bleHelper.getDeviceName() + ""+ updating);
        // This timeout applies to every scan this screen starts, which is what lets
        // dfuScanCallback.onScanFinished report a miss.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(3000)                   // 扫描超时时间
                .build();                                   // 创建配置
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().enableBluetooth();
        SharedHolder.getSharedInstance().post(new OtaStartEvent());
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
    }

    private void initViews() {
        ButterKnife.bind(this);
        mUpdatePro.setMax(100);
        mTitleTv.setText(R.string.update_title_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ota_layout);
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
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the first down event of the back key is handled here, and super is not called for it,
     * so the default back action does not also run. Held-key repeats and other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!mUpdateBt.isEnabled()) {
                showToast("升级中，请勿退出");
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
