/*
 * A province name with its nested list of BindHospitalList city entries.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class BindProvinceList {
    public String name;
    public ArrayList<BindHospitalList> cityList;

}
