/*
 * Plain stand-in for the unserved FastBle library: the failure a callback is given.
 */
package com.clj.fastble.exception;

public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException: " + description;
    }
}
