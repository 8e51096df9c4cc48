/*
 * Base activity that sets up BLE access and shows toasts directly. onCreate creates a
 * BleController, and the shared BleServiceManager is obtained only when that controller reports
 * BLE support. Otherwise bleManager stays null for subclasses to check, and onDestroy releases the
 * manager only when it was obtained.
 */
package com.valderel.asthma.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.valderel.asthma.ble.BleController;
import com.valderel.asthma.ble.BleServiceManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleBaseActivity extends BaseActivity {

    protected BleController bleChecker;
    protected BleServiceManager bleManager;

    private void initBle() {
        bleChecker = new BleController(this);
        if(bleChecker.isBleSupported()) {
            bleManager = BleServiceManager.getInstance(this);
        }
    }

    /**
     * The short-form toast methods delegate to the duration variants with Toast.LENGTH_SHORT.
     */
    @Override
    public void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    @Override
    public void showToast(CharSequence text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    @Override
    public void showToastRes(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    @Override
    public void showToastRes(int resId) {
        showToastRes(resId, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBle();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleManager != null) {
            bleManager.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
