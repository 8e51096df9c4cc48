/*
 * One organisation: its id and name, and an enable flag kept as a string.
 */
package com.valderel.asthma.beans;

public class HosListData {
    public String orgId;
    /**
     * 名称
     */
    public String orgName;
    /**
     * 是否可用
     */
    public String enable;
}
