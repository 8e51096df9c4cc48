/*
 * errorCode plus two URL strings, one for order management and one for address management.
 */
package com.valderel.asthma.fromdata;

public class DrugstoreOrderAndAddress {
    public String errorCode;
    public String orderMngUrl;
    public String addressMngUrl;
}
