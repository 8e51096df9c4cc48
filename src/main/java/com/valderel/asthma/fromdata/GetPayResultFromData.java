/*
 * Serializable holder for the errorCode, orderStatus and payStatus strings.
 */
package com.valderel.asthma.fromdata;

import java.io.Serializable;

public class GetPayResultFromData implements Serializable {
    public String errorCode;
    public String orderStatus;
    public String payStatus;
}
