/*
 * Extends CommonData with a creation time and a user remark, both kept as strings.
 */
package com.valderel.asthma.beans;

public class SyItemData extends CommonData {

    public String createdTime;
    public String userRemark;
}
