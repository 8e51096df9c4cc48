/*
 * Only errorCode and errorMsg, the same pair CommonData declares, without extending it.
 */
package com.valderel.asthma.fromdata;

public class ApplyToDocData {
    public String errorCode;
    public String errorMsg;
}
