package com.valderel.asthma.ottomodel;

/**
 * 手动断开蓝牙
 */
public class BleDisconnectOtto {
}
