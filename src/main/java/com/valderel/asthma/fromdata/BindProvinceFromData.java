/*
 * Error fields plus the BindProvinceList entries, each nesting its BindHospitalList cities.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class BindProvinceFromData {

    public String errorCode;
    public String errorMsg;
    public ArrayList<BindProvinceList> provinceList;
}
