/*
 * One-method listener that is told through onReady when readiness is reached.
 */
package com.valderel.asthma.ble.listener;

public interface ReadyListener {
    void onReady();
}
