/*
 * Holds shared sync status in one process-wide instance: connect and sync states, the target's MAC
 * and name, the device type being synced, and an error code, each behind a getter and setter. It
 * also maps device type numbers to name prefixes for matching scanned device names, and turns raw
 * data into a Base64 text form.
 */
package com.valderel.asthma.ble;

import android.content.Context;
import android.util.Base64;

import com.orhanobut.logger.Logger;

public class SyncStatusHolder {
    private Context context;

    public static SyncStatusHolder instance;

    private ConnectState connectState = ConnectState.DISCONNECT;
    private SyncState syncState = SyncState.NO_SYNC;
    private HcyConnectState hcyState = HcyConnectState.DISCONNECT_HCY;
    private HcySyncState hcySyncState = HcySyncState.NO_SYNC_HCY;
    private int errorCode = -1;
    private String mac = "";
    private String deviceName = "";
    private int syncDeviceType;
    private int hcyVersion;
    private String pendingData = "";

    public enum ConnectState {
        CONNECTING,
        CONNECT,
        DISCONNECT;
    }


    public ConnectState getConnectState() {
        return connectState;
    }

    public enum SyncState {
        NO_SYNC,
        SYNCING,
        SYNC_SUCCESS,
        SYNC_FAIL,
        SYNC_FAIL_NETWORK,
        SYNC_NO_DEV;
    }

    public enum HcyConnectState {
        CONNECTING_HCY,
        CONNECT_HCY,
        DISCONNECT_HCY;
    }

    public enum HcySyncState {
        NO_SYNC_HCY,
        SYNCING_HCY,
        SYNC_SUCCESS_HCY,
        SYNC_FAIL_HCY,
        SYNC_NO_DEV_HCY;
    }

    public SyncStatusHolder(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept; later calls return that same object.
     */
    public static SyncStatusHolder getInstance(Context context) {
        if(instance == null) {
            instance = new SyncStatusHolder(context);
        }

        return instance;
    }

    /**
     * Drops the first three bytes, writes each later byte as its unsigned decimal value joined by
     * hyphens, removes the final hyphen, and Base64-encodes the text's bytes. For example, 0x01
     * 0xFF after three leading bytes becomes "1-255" before encoding. Base64.DEFAULT wraps long
     * lines and ends with a newline, so the output carries line breaks.
     */
    public String encodeData(byte[] data) {
        String encodeResult = "";
        if(data == null) {
            return encodeResult;
        }

        StringBuffer temp = new StringBuffer();
        int len = data.length;
        for(int i = 0; i < len; i++) {
            String tempStr = "";
            try{
                tempStr = String.valueOf(Integer.parseInt(String.format("%02X", data[i]), 16));
            } catch (ClassCastException e) {
            }
            if (i > 2) {
                temp.append(tempStr);
                temp.append("-");
            }
        }

        String result = temp.toString();
        int eLen = result.length();
        byte[] bytes = result.substring(0,eLen > 0 ? eLen - 1 : 0).getBytes();
        String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
        return encoded;
    }

    
    public void setHcyVersion(int version) {
        this.hcyVersion = version;
    }

    public void setSyncDeviceType(int type) {
        this.syncDeviceType = type;
    }

    public void setConnectState(ConnectState connectState) {
        this.connectState = connectState;
    }

    public void setSyncState(SyncState state) {
        this.syncState = state;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Compares the name's first characters with the type's prefix, ignoring case. The name must be
     * longer than the prefix, so "hcy01" matches type 30 but "HCY" alone does not.
     */
    public boolean matchesPrefix(String targetName, int deviceType) {
        String prefix = getDeviceTypeName(deviceType);
        int len = prefix.length();
        return targetName.length() > len ? targetName.substring(0,len).toLowerCase().equals(prefix.toLowerCase()) : false;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public int getSyncDeviceType() {
        return syncDeviceType;
    }

    /**
     * Only types 10, 30 and 40 have names; any other type logs a warning.
     */
    public String getDeviceTypeName(int deviceType) {
        String deviceName = "";
        switch (deviceType) {
            case 10:
                deviceName = "HCD";
                break;
            case 30:
                deviceName = "HCY";
                break;
            case 40:
                deviceName = "HCW";
                break;
            default:
                Logger.w("no device order.");
                break;
        }
        return deviceName;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
