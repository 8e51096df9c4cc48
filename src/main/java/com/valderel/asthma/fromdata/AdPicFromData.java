/*
 * Carries a url string plus its own errorCode and errorMsg, without extending CommonData.
 */
package com.valderel.asthma.fromdata;

public class AdPicFromData {
    public String errorCode;
    public String errorMsg;
    public String url;
}
