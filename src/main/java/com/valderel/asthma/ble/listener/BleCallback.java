/*
 * Listener for BLE operations that reports received data tagged by type, progress, a completion
 * result, error codes and state changes, all as int values.
 */
package com.valderel.asthma.ble.listener;

public interface BleCallback {
    void onDataReceived(int dataType, byte[] data);
    
    void onProgress(int progress);
    
    void onComplete(int result);
    
    void onError(int errorCode);
    
    void onStateChanged(int newState);
}
