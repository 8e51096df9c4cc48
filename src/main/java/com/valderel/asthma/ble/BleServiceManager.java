/*
 * Binds to BluetoothLeService and listens for its GATT broadcasts, passing each event to a single
 * BleCallback tagged with the device type from the last connect call. Construction starts the
 * binding and registers the receiver. The service reference arrives later in onServiceConnected,
 * which then signals the listener with state 10. release must be called to undo both the binding
 * and the receiver registration.
 */
package com.valderel.asthma.ble;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.valderel.asthma.ble.listener.BleCallback;
import com.valderel.asthma.service.BluetoothLeService;
import com.valderel.asthma.ble.util.BleUtils;

public class BleServiceManager {
    private final String tag = getClass().getCanonicalName();
    private BleCallback listener;
    private Context context;
    private Intent serviceIntent;
    private BluetoothLeService bluetoothService;
    private int deviceType;

    private static BleServiceManager instance;

    public BleServiceManager(Context context) {
        this.context = context;
        bindAndRegister();
    }

    /**
     * Each call builds a new manager, which binds and registers again, and replaces the stored
     * instance.
     */
    public static BleServiceManager getInstance(Context context) {
        instance = new BleServiceManager(context);
        return instance;
    }

    public void disconnect() {
        if (bluetoothService != null) {
            bluetoothService.disconnect();
        }
    }

    public void setListener(BleCallback listener) {
        this.listener = listener;
    }

    /**
     * bluetoothService is set only once the binding completes, so connect must wait for the
     * onStateChanged(10) signal; the type given here tags every later callback.
     */
    public void connect(String address, int type) {
        this.deviceType = type;
        this.bluetoothService.connect(address);
    }

    public void writeData(byte[] data) {
        if (bluetoothService != null) {
            bluetoothService.sendData(data);
        }
    }

    /**
     * Pairs with the registration made in the constructor and must run once per manager, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
     * registered.
     */
    public void release() {
        this.context.unregisterReceiver(gattReceiver);
        this.context.unbindService(serviceConnection);
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bluetoothService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            if (!bluetoothService.initialize()) {
                Log.i(tag, "Unable to initialize Bluetooth");
            }

            // The listener hears this signal only if it was set before the binding finished.
            if(listener != null) {
                listener.onStateChanged(10);
            }
            Log.i(tag, "mBluetoothLeService is okay");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes disconnect and writeData skip the service until it
            // binds again.
            bluetoothService = null;
        }
    };

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if("com.valderel.asthma.bluetooth.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(tag, "Only gatt, just wait");
                if(listener == null) {
                    return;
                }

                listener.onStateChanged(deviceType);
            } else if("com.valderel.asthma.bluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
                if(listener == null) {
                    return;
                }

                listener.onComplete(deviceType);
            } else if("com.valderel.asthma.bluetooth.ACTION_GATT_SERVICES_DISCOVERED".equals(action)){
                if(listener == null) {
                    return;
                }

                listener.onProgress(deviceType);
            } else if("com.valderel.asthma.bluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] bytes = intent.getByteArrayExtra("com.valderel.asthma.bluetooth.EXTRA_DATA");
                if(listener == null) {
                    return;
                }

                listener.onDataReceived(deviceType, bytes);
            }
        }
    };

    public void bindAndRegister() {
        this.serviceIntent = new Intent(this.context, BluetoothLeService.class);
        this.context.bindService(this.serviceIntent, this.serviceConnection, context.BIND_AUTO_CREATE);
        this.context.registerReceiver(this.gattReceiver, BleUtils.createGattIntentFilter());
    }
}
