/*
 * applyStatus and payPostMsgStatus, a doctor's id, name and picture, the default doctor's name and
 * picture, and postMsgPrice, all strings.
 */
package com.valderel.asthma.fromdata;

public class GetApplyDocStatusData {
    public String errorCode;
    public String applyStatus;
    public String payPostMsgStatus;
    public String doctorId;
    public String doctorName;
    public String doctorPic;
    public String defaultDoctorName;
    public String defaultDoctorPic;
    public String postMsgPrice;
}
