/*
 * Base holding the errorCode and errorMsg strings that many classes in this package extend.
 */
package com.valderel.asthma.fromdata;

public class CommonData {
    public String errorCode;
    public String errorMsg;
}
