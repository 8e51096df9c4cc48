/*
 * Extends CommonData with a symptom remark the user added and its creation time.
 */
package com.valderel.asthma.fromdata;

public class SyItemData extends CommonData {

    public String userRemark;//手动补充的症状标记 主要使用

    public String createdTime;
}
