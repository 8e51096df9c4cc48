package com.valderel.asthma.beans;

public class OrderCartCancelFromData {
    /**
     * Only a status code comes back; success is the string "0".
     */
    public String errorCode; //	String	0成功 1失败
}
