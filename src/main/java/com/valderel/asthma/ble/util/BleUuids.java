/*
 * Re-exports the BLE service's two UUIDs so other code can name them without the service; the
 * private constructor stops instantiation.
 */
package com.valderel.asthma.ble.util;

import com.valderel.asthma.service.BluetoothLeService;

import java.util.UUID;

/**
 * The GATT service and characteristic the devices talk through, the same ones the BLE service
 * uses.
 */
public final class BleUuids {

    public static final UUID SERVICE_UUID = BluetoothLeService.SERVICE_UUID;
    public static final UUID CHARACTERISTIC_UUID = BluetoothLeService.CHARACTERISTIC_UUID;

    private BleUuids() {
    }
}
