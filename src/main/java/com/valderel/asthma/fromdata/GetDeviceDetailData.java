/*
 * Only an errorCode and an id, both strings declared on one line.
 */
package com.valderel.asthma.fromdata;

public class GetDeviceDetailData {

    public String errorCode, id;
}
