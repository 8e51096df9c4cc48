/*
 * One organisation's id and name, with an enable flag string.
 */
package com.valderel.asthma.fromdata;

public class HosListData {
    public String orgId;
    public String orgName;
    public String enable;
}
