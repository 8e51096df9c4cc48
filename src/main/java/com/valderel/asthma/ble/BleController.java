/*
 * Wraps Bluetooth LE scanning: construction checks for LE support and fetches the adapter and a
 * compat scanner, and startScan runs a scan that a delayed task ends after the given duration. The
 * caller supplies a ScanCallback for results and a ReadyListener that is told when a scan times
 * out. Stopping a scan by hand cancels that task, so the listener is not called in that case.
 */
package com.valderel.asthma.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.valderel.asthma.ble.listener.ReadyListener;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleController {
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScannerCompat bleScanner;
    private Context context;
    private boolean bleSupported;
    public boolean scanning;
    private ReadyListener callback;
    private ScanCallback scanCallback;
    private ScanSettings scanSettings;
    private ScanTimeoutTask timeoutTask;

    public BleController(Context context) {
        this.context = context;
        this.bleSupported = initAdapter();
        if (this.bleSupported) {
            initScanner();
        }
    }

    /**
     * Posted with a delay when a scan starts; when it fires, it stops the scan and notifies the
     * listener only if it was not cancelled and the scan is still running.
     */
    public class ScanTimeoutTask implements Runnable {

        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled) {
                if (scanning) {
                    scanning = false;
                    bleScanner.stopScan(scanCallback);
                    // callback is used without a null check, so setCallback must be called before
                    // any scan can time out.
                    callback.onReady();
                }
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void setScanning(boolean start, long duration) {
        if (start) {
            timeoutTask = new ScanTimeoutTask();
            // The no-argument Handler binds to the calling thread's Looper, so scans must be
            // started from a thread that has one, such as the main thread.
            new Handler().postDelayed(timeoutTask, duration);
            scanning = true;
            // Passing no filter list means every advertising device is reported to scanCallback.
            bleScanner.startScan(null, scanSettings, scanCallback);
        } else {
            // Cancelling the pending task keeps it from calling onReady later for a scan that has
            // already been stopped.
            timeoutTask.cancel();
            scanning = false;
            bleScanner.stopScan(scanCallback);
        }
    }
    private void initScanner() {
        bleScanner = BluetoothLeScannerCompat.getScanner();

        scanSettings = new ScanSettings.Builder().setScanMode(2).setUseHardwareBatchingIfSupported(false).build();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean initAdapter() {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        return true;
    }

    /**
     * Does nothing unless a scan callback was set and Bluetooth is on; duration is in
     * milliseconds, because it goes straight to postDelayed.
     */
    public void startScan(int duration) {
        if (this.scanCallback != null && bluetoothAdapter.isEnabled()) {
            setScanning(true,duration);
        }
    }


    public void setCallback(ReadyListener callback) {
        this.callback = callback;
    }

    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isBleSupported() {
        return bleSupported;
    }

    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    public boolean enableBluetooth() {
        return bluetoothAdapter.enable();
    }

    public void stopScan() {
        if (scanCallback != null && scanning) {
            setScanning(false, 0);
        }
    }
}
