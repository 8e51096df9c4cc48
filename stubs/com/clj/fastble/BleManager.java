/*
 * Plain stand-in for the unserved FastBle library (com.clj.fastble.BleManager): no BLE device is
 * rebuilt here. A scan finds no device (onScanStarted(true), then onScanFinished with an empty
 * list); a connect fails (onConnectFail); notify and write fail too. Callbacks arrive on the main
 * looper, after the calling method has returned.
 */
package com.clj.fastble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;
    private BleScanRuleConfig scanRuleConfig;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void initScanRule(BleScanRuleConfig config) {
        this.scanRuleConfig = config;
    }

    /**
     * Empty here, unlike FastBle, where this call turns the Bluetooth adapter on.
     */
    public void enableBluetooth() {
    }

    /**
     * Never scans and never reads the scan rule: it always reports an empty result, unlike
     * FastBle, which reports the devices it finds.
     */
    public void scan(final BleScanCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
                callback.onScanFinished(new ArrayList<BleDevice>());
            }
        });
    }

    public void cancelScan() {
    }

    /**
     * Always fails without connecting, unlike FastBle, which opens a GATT connection to the
     * device.
     */
    public void connect(final String mac, final BleGattCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
                callback.onConnectFail(new BleDevice(null, mac), new BleException("no BLE device here: " + mac));
            }
        });
    }

    public void notify(BleDevice device, String serviceUuid, String characteristicUuid, final BleNotifyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onNotifyFailure(new BleException("not connected"));
            }
        });
    }

    public void write(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data, final BleWriteCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onWriteFailure(new BleException("not connected"));
            }
        });
    }
}
