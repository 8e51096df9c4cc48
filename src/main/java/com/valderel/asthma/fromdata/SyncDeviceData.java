/*
 * Holds an error code and a count of successful items, both stored as text.
 */
package com.valderel.asthma.fromdata;

public class SyncDeviceData {

    public String errorCode;

    public String succNum;
}
