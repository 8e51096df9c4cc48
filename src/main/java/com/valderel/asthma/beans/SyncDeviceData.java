package com.valderel.asthma.beans;

public class SyncDeviceData {
    public String errorCode;//	String	0成功，1失败
    /**
     * succNum counts synced records, as text; parse before showing or comparing.
     */
    public String succNum;//	String	成功同步条数
}
