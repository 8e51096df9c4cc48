/*
 * Holder for a doctor list; doctorSize is a separate string count and is not computed from
 * doctorList here.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class BindDoctorFromData {
    public ArrayList<BindDoctorList> doctorList;
    /**
     * 返回错误码
     */
    public String errorCode;
    /**
     * 返回信息
     */
    public String errorMsg;
    /**
     * 医生数量
     */
    public String doctorSize;
}
