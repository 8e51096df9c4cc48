/*
 * One order: id, prdPrice, prdImg and the mdTitle, mdNumber, mdAmount and mdStatus strings.
 */
package com.valderel.asthma.fromdata;

public class DeviceOrderList {
    public String id;
    public String prdPrice;
    public String mdTitle;
    public String mdNumber;
    public String mdAmount;
    public String mdStatus;
    public String prdImg;
}
