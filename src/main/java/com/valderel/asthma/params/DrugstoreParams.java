/*
 * Adds userId and an optional channelId String to the inherited common request fields.
 */
package com.valderel.asthma.params;

/**
 * 获取药店参数
 */

public class DrugstoreParams extends BaseCommonParam {
    public String userId;
    public String channelId;//:xxx  //非必填项
}
