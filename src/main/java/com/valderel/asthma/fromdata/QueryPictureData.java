/*
 * Holds a device management picture URL together with an error code.
 */
package com.valderel.asthma.fromdata;

public class QueryPictureData {

    public String deviceManagePictureUrl;
    public String errorCode;
}
