/*
 * One product: id, price, channel, name, subname, image URL and redirect URL, all strings.
 */
package com.valderel.asthma.fromdata;

public class GetDrugListData {
    public String id;
    public String prdPrice;
    public String prdChannel;
    public String prdName;
    public String prdSubname;
    public String imgUrl;
    public String redirectUrl;
}
