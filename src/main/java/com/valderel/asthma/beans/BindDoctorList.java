/*
 * Describes one doctor with five string fields; BindDoctorFromData keeps these in doctorList.
 */
package com.valderel.asthma.beans;

public class BindDoctorList {
    /**
     * 医生id
     */
    public String doctorId;
    /**
     * 医生名
     */
    public String doctorName;
    /**
     * 头像返回的URL
     */
    public String doctorPic;
    /**
     * 职称
     */
    public String doctorTitle;
    /**
     * 科室
     */
    public String department;
}
