/*
 * One doctor's name, picture, department, organisation, title and introduction, plus applyStatus
 * and hasDevice strings and its own error fields.
 */
package com.valderel.asthma.fromdata;

public class DocInfoData {
    public String errorCode;
    public String errorMsg;
    public String applyStatus;
    public String hasDevice;
    public String doctorName;
    public String doctorPic;
    public String department;
    public String orgName;
    public String doctorTitle;
    public String docIntroduction;
}
