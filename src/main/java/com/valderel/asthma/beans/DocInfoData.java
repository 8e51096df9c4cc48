/*
 * Doctor profile holder that declares its own error fields instead of extending CommonData. It
 * also holds an apply status, a hasDevice flag string, and the doctor's name, picture,
 * organisation, department, title and introduction.
 */
package com.valderel.asthma.beans;

/**
 * 医生信息数据
 */
public class DocInfoData {
    /**
     * 返回错误码
     */
    public String errorCode;
    /**
     * 返回信息
     */
    public String errorMsg;
    /**
     * 申请状态
     */
    public String applyStatus;
//     是否有设备
    public String hasDevice;
    //     医生资料照片URL
    public String doctorPic;
    //     医生姓名
    public String doctorName;
    //     所在医院
    public String orgName;
    //    科室
    public String department;
    //     职称
    public String doctorTitle;
    public String docIntroduction;
}
