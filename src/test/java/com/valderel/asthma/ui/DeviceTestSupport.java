/*
 * Puts Robolectric's simulated phone into the state the device and order screens need, and gives
 * those tests a few small helpers. phoneWithBle switches on the BLE feature, the adapter and the
 * GPS provider, and grants the permissions. It also makes bindService for BluetoothLeService
 * return a real service's binder, so it must run before any screen that binds is opened.
 * deviceSends feeds bytes in through the data-available broadcast and then drains the main looper,
 * so receivers have already run when it returns. All state lives in Robolectric's application for
 * the current test.
 */
package com.valderel.asthma.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.valderel.asthma.TestServer;
import com.valderel.asthma.service.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import retrofit2.Callback;

/** What the device and order screen tests share: the phone's radios and one API call at a time. */
final class DeviceTestSupport {

    private DeviceTestSupport() {
    }

    /**
     * A phone with Bluetooth LE switched on, location on and the permissions granted; binding the
     * BLE service hands out the real service, as Android does.
     */
    static void phoneWithBle() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // The service is created first because its onBind result is what every later bind for this
        // intent receives.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothLeService.class),
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    /** The bytes a device sends, as the BLE service hands them on. */
    static void deviceSends(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each int is narrowed to a byte, so values above 127 wrap: 0xFF becomes -1 and 0x80
            // becomes -128.
            data[i] = (byte) values[i];
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.valderel.asthma.bluetooth.ACTION_DATA_AVAILABLE")
                .putExtra("com.valderel.asthma.bluetooth.EXTRA_DATA", data));
        // Without idling, the broadcast would stay queued and the screen would not yet have seen
        // the bytes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One API call, as a screen makes it, waiting for its reply. */
    static <T> T call(Class<T> reply, Consumer<Callback<T>> request) {
        return TestServer.call(request);
    }

    static String text(Activity activity, int id) {
        // Throws if the id is missing from the layout or the view found is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
