/*
 * One doctor's id, name, title, department and picture, all as strings.
 */
package com.valderel.asthma.fromdata;

public class BindDoctorList {
    public String doctorId;
    public String doctorName;
    public String doctorTitle;
    public String department;
    public String doctorPic;
}
