/*
 * Manages one Bluetooth LE GATT connection and relays its traffic to the rest of the app as
 * broadcasts. A client binds through LocalBinder, calls initialize to obtain the adapter, then
 * connect with a device address. The GATT callback reports connection changes, starts service
 * discovery, and on discovery picks the target characteristic, enables notifications on it and
 * announces it. Incoming characteristic values are broadcast as raw byte arrays, and sendData
 * writes outgoing bytes to the same characteristic. The fields bluetoothGatt and
 * targetCharacteristic are shared by the callback and the public methods.
 */
package com.valderel.asthma.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.UUID;

/**
 * TargetApi only silences lint for the API 18 Bluetooth calls; it adds no runtime version check.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
//TODO 解析（byte[]数组） 如何根据蓝牙协议来解析它
// Service for managing connection and data communication with a GATT server hosted on a
// given Bluetooth LE device.
public class BluetoothLeService extends Service {

    //TODO 定义服务 服务过滤器
    public  final static UUID CHARACTERISTIC_UUID =UUID.fromString("00002b00-0000-1000-8000-00805f9b34fb");
    /**
     * These two UUIDs are the single entries of the discovery filters below and are looked up
     * again by enableNotificationDescriptor.
     */
    public final static UUID SERVICE_UUID =UUID.fromString("00002000-0000-1000-8000-00805f9b34fb");

    // Client characteristic configuration descriptor.
    public final static UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Assigned when discovery finds a matching characteristic and null until then; sendData drops
     * data while it is null.
     */
    public BluetoothGattCharacteristic targetCharacteristic;
    private final IBinder binder = new LocalBinder();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Current GATT client, created by connect and set to null by close and by the disconnect
     * branch of the callback.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Last address passed to connect; a repeat call with the same address reuses the existing gatt
     * instead of opening a new one.
     */
    private String bluetoothDeviceAddress;
    /**
     * Lets a client in the same process get this instance and call initialize, connect, sendData
     * and the rest directly.
     */
    public  class LocalBinder extends Binder{
        public  BluetoothLeService getService(){
            return  BluetoothLeService.this;
        }
    }

    // Various callback methods defined by the BLE API.
    //BLE的常用事件：
    //：BLE连接，断开，以及Service被发现。当Service被发现后，要获取Service里面的Charateristic和对应的Descriptor，就需要在这里讲相应的回调函数写好。
    //：BLE数据更新函数，当一个characteristic更新了，相应的回调函数。
    //：特征点读取函数，（未使用）特征点/描述符写函数
    private final BluetoothGattCallback gattCallback =new BluetoothGattCallback() {
        // Connection and disconnection each produce a broadcast; a disconnect also releases the
        // gatt.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newStatus) {
            Logger.d("oldStatus="+status+" NewStates="+newStatus);
            if (newStatus == BluetoothProfile.STATE_CONNECTED) {
                broadcastAction("com.valderel.asthma.bluetooth.ACTION_GATT_CONNECTED");

                // The argument of the next log call invokes discoverServices(), so that log line
                // is what starts discovery and cannot be removed as mere logging.
                Logger.d( "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                Logger.d("Attempting to start service discovery:"+bluetoothGatt.discoverServices());
            } else if (newStatus == BluetoothProfile.STATE_DISCONNECTED) {
                // With the gatt closed and nulled, the next connect call cannot reuse it and opens
                // a fresh connection.
                bluetoothGatt.close();
                bluetoothGatt = null;
                Logger.d( "Disconnected from GATT server.");
                broadcastAction("com.valderel.asthma.bluetooth.ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // Matching runs whatever the status is; the status branches below only log.
            discoverTargetCharacteristic(gatt.getServices());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.e("onServicesDiscovered received: " + status);
            } else {
                if(bluetoothGatt.getDevice().getUuids()==null){
                    Logger.e("onServicesDiscovered received: " + status);
                }
            }
        }

        // Only successful reads are forwarded; a failed read sends no broadcast.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.valderel.asthma.bluetooth.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        // Notifications arrive here once the descriptor write has enabled them, and use the same
        // ACTION_DATA_AVAILABLE action as reads, so receivers handle both alike.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic) {
            broadcastUpdate("com.valderel.asthma.bluetooth.ACTION_DATA_AVAILABLE", characteristic);
            Logger.w("OnCharacteristicWrite");
        }
        // Completion of sendData writes is only logged, so callers get no confirmation.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                    BluetoothGattCharacteristic characteristic,
                                    int status) {
        Logger.w("OnCharacteristicWrite");

        }
        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor,
                                     int status) {
        Logger.w("onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status) {
        Logger.w("onDescriptorWrite");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Logger.w("onReadRemoteRssi");
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        Logger.w("onReliableWriteCompleted");
        }

    };


    //TODO 广播事件:特征点、数据、状态更新函数
    //发送状态更新广播消息
    private void  broadcastUpdate(final  String action,final BluetoothGattCharacteristic characteristic)
    {
        // The characteristic's current bytes go into EXTRA_DATA unparsed; receivers must decode
        // them.
        final Intent intent=new Intent(action);
        //实际的传输数据就封装在characteristic中，就是byte[]数组。
        byte[] data=characteristic.getValue();//取数据的
        // An empty value is only logged; the broadcast still goes out carrying the empty array.
        if(data.length<=0) {  Logger.d("broadcastUpdate data is null");}
        intent.putExtra("com.valderel.asthma.bluetooth.EXTRA_DATA", data);
        sendBroadcast(intent);
    }
    //send a action brdcast
    private void  broadcastAction(final String action){
        // Carries no extras; receivers get only the action string.
        final Intent intent=new Intent(action);
        sendBroadcast(intent);
    }
    //开启描述符Descriptor启用接收
    //描述符Descriptor主要起到监控启动，关闭的操作
    private  void enableNotificationDescriptor(){
        // The service and characteristic are looked up again by UUID on the current gatt rather
        // than taken from targetCharacteristic.
        BluetoothGattService gattService=this.bluetoothGatt.getService(SERVICE_UUID);
        final BluetoothGattCharacteristic characteristic=gattService.
                                                     getCharacteristic(CHARACTERISTIC_UUID);
        BluetoothGattDescriptor descriptor=characteristic.getDescriptor(CONFIG_DESCRIPTOR_UUID);
        // Writing ENABLE_NOTIFICATION_VALUE to the client characteristic configuration descriptor
        // is what tells the device to send notifications; setCharacteristicNotification on the
        // gatt only enables local delivery.
        byte[] val =BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        descriptor.setValue(val);
        // The write is asynchronous; its completion reaches onDescriptorWrite, which only logs.
        this.bluetoothGatt.writeDescriptor(descriptor);
    }

    //启用客户通知功能 描述符开启
    // Enables or disables notification on a give characteristic.
    public   void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,boolean enable){
        // Returns without effect when initialize or connect has not run, or after close.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.e( "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic,enable);
        // Write the configuration descriptor so the device sends notifications.
        enableNotificationDescriptor();

    }

    // Service and characteristic UUIDs matched after service discovery.
    private UUID[] serviceUuidFilter = {SERVICE_UUID};

    /**
     * Both filters are compared as strings with equalsIgnoreCase, so hex case in the reported
     * UUIDs does not matter.
     */
    private UUID[] characteristicUuidFilter = {CHARACTERISTIC_UUID};

    /**
     * Services are scanned in order, and inside each service matching serviceUuidFilter its
     * characteristics in order; the first characteristic matching characteristicUuidFilter becomes
     * targetCharacteristic, gets notifications enabled and triggers
     * ACTION_GATT_SERVICES_DISCOVERED. If nothing matches, no broadcast is sent and
     * targetCharacteristic keeps whatever value it had.
     */
    @TargetApi(18)
    public void discoverTargetCharacteristic(List<BluetoothGattService> services)
    {
        // Declared outside both loops; the method returns as soon as it becomes true.
        boolean char_match_req = false;

        for (BluetoothGattService service : services) {
            boolean serv_match_req = false;
            String foundServiceUuid = service.getUuid().toString();
            for (UUID serviceUuid : this.serviceUuidFilter) {
                if (foundServiceUuid.equalsIgnoreCase(serviceUuid.toString())) {
                    serv_match_req = true;
                    break;
                }
            }

            if (serv_match_req) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    String foundCharacteristicUuid = characteristic.getUuid().toString();
                    for (UUID characteristicUuid : this.characteristicUuidFilter) {
                        if (foundCharacteristicUuid.equalsIgnoreCase(characteristicUuid.toString())) {
                            char_match_req = true;
                            break;
                        }
                    }

                    if (char_match_req) {
                        this.targetCharacteristic = characteristic;
                        setCharacteristicNotification(this.targetCharacteristic, true);
                        broadcastAction("com.valderel.asthma.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
                        // Returning at the first match means notifications are enabled and the
                        // broadcast sent once per discovery.
                        return;
                    }
                }
            }
        }
    }

    //向远程发送数据
    @TargetApi(18)
    public void sendData(byte[] data)
    {
       // Data is dropped silently when no gatt is open or no target characteristic has been found.
       // The write is asynchronous and completes in
       // onCharacteristicWrite.
       if (bluetoothGatt != null && targetCharacteristic != null)
       {
           targetCharacteristic.setValue(data);
           bluetoothGatt.writeCharacteristic(targetCharacteristic);
       }
    }

    /**
     * Every bind gets the same LocalBinder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        // close() runs before the superclass call, so the gatt is released when clients unbind;
        // the default onUnbind returns false, so onRebind is not requested.
        return super.onUnbind(intent);
    }


    //初始化根据bluetoothManager先定义adapter
    public boolean initialize(){
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (bluetoothManager == null) {

            // The manager is fetched once and cached; a null result makes initialize return false
            // and leaves connect unusable.
            bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger.w( "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // The adapter is read again on every call, and connect refuses to run while it is null.
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger.w("Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }



    //1.   连接一个给出的地址的蓝牙设备；
    //2.Connect to the GATT server hosted on the Bluetooth LE device.
    //3.用现有的连接，或者创新新的一个连接。这是一个异步操作，返回一个boolean连接是成功的。
    // 连接结果报告异步通过连接回调
    public  boolean connect(final String address){
        // Fails without any connection attempt when initialize has not set an adapter or when
        // address is null.
        if (bluetoothAdapter == null || address == null) {
            Logger.e( "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress)
                && bluetoothGatt != null) {
            // Same address with a live gatt: the existing client is reconnected and its connect()
            // result is returned as is.
            Logger.i("Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and it is not
        // caught here.
        final BluetoothDevice device =bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.e( "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        if(bluetoothGatt!=null)
        {
            // A gatt held for a different address is closed first, so at most one connection is
            // held at a time.
            bluetoothGatt.close();
            bluetoothGatt=null;
        }

        // autoConnect false requests a direct connection; the outcome arrives later in
        // onConnectionStateChange.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);

        this.bluetoothDeviceAddress = address;
        Logger.i("Trying to create a new connection.");

        // True only means the attempt started, not that the device is connected.
        return true;
    }

    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.e( "BluetoothAdapter not initialized");
            return;
        }
        // The gatt object is kept here; the STATE_DISCONNECTED branch of the callback then closes
        // it and sets it to null.
        bluetoothGatt.disconnect();
    }

    public void close() {
        // Releases the client at once without waiting for a disconnect callback; afterwards
        // connect always creates a new connection.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }

    }

}
