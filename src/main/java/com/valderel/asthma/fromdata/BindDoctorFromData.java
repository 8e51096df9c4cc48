/*
 * Holds a BindDoctorList list, a doctorSize string and its own error code and message.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class BindDoctorFromData {
    public ArrayList<BindDoctorList> doctorList;
    public String doctorSize;
    public String errorCode;
    public String errorMsg;
}
