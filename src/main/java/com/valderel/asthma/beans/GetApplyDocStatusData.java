/*
 * Apply status plus two sets of doctor data: a default one with a name and picture, and a current
 * one with an id, name and picture. It also holds the paid-question settings payPostMsgStatus and
 * postMsgPrice, both as strings.
 */
package com.valderel.asthma.beans;

/**
 * 医生申请状态
 */
public class GetApplyDocStatusData {
    /**
     * 错误编码
     */
    public String errorCode;
    /**
     * 申请状态
     */
    public String applyStatus;
    /**
     * 默认医生的名字
     */
    public String defaultDoctorName;
    /**
     * 默认医生的图片
     */
    public String defaultDoctorPic;
    /**
     * 当前医生的id
     */
    public String doctorId;
    /**
     * 当前医生姓名
     */
    public String doctorName;
    /**
     * 当前医生的头像
     */
    public String doctorPic;
    public String payPostMsgStatus;
    /**
     * 提问价格
     */
    public String postMsgPrice;
}
