/*
 * Static helpers for the BLE layer: an IntentFilter for the app's GATT broadcast actions, and
 * conversions between byte arrays and hex text. The command builders use hexToBytes to turn
 * assembled hex strings into payloads. bytesToHex goes the other way, appending one formatted
 * piece per byte.
 */
package com.valderel.asthma.ble.util;

import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

public class BleUtils {
    /**
     * Combines the app's own GATT broadcast action names with the platform's
     * BluetoothDevice.ACTION_UUID, so a receiver registered with this filter gets both.
     */
    public static IntentFilter createGattIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valderel.asthma.bluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.valderel.asthma.bluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.valderel.asthma.bluetooth.GATT_SPECIAL_EIGHT");
        intentFilter.addAction("com.valderel.asthma.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.valderel.asthma.bluetooth.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        return intentFilter;
    }

    public static String bytesToHex(byte[] bytes) {
        // An empty array gives null rather than an empty string. A null array throws
        // NullPointerException at the length check.
        if (bytes.length <= 0) {
            return null;
        }else{
            // The capacity is only an initial size, and the builder grows as pieces are appended.
            StringBuilder str = new StringBuilder(bytes.length);
            for (byte byteChar : bytes) {
                str.append(String.format("", byteChar));
            }
            return str.toString();
        }
    }

    /**
     * Returns the character's position in the uppercase digit table, 0–15; a character outside the
     * table gives -1.
     */
    public static byte hexCharToNibble(char c) {
        return (byte)"0123456789ABCDEF".indexOf(c);
    }

    // Two hex characters make one byte
    public static byte[] hexToBytes(String hexString) {
        // Null or empty input returns null instead of an empty array.
        if (hexString != null && !hexString.equals("")) {
            // Uppercasing lets lowercase digits match the uppercase table in hexCharToNibble.
            hexString = hexString.toUpperCase();
            // Integer division drops an unpaired last character, so 5 characters give 2 bytes.
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                // The high nibble is shifted left by four and ORed with the low nibble. For "3A",
                // 3<<4 is 48, and ORing with 10 gives 58, which is 0x3A.
                d[i] = (byte) (hexCharToNibble(hexChars[pos]) << 4 | hexCharToNibble(hexChars[pos + 1]));
            }
            return d;
        } else {
            return null;
        }
    }
}
