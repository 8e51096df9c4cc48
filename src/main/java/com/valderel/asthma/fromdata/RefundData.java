/*
 * Holds the error code and error message of a refund result.
 */
package com.valderel.asthma.fromdata;

public class RefundData {

    public String errorCode;//0

    public String errorMsg;
}
