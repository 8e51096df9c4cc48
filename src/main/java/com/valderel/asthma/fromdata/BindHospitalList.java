/*
 * Pairs a cityId with a cityName; used as the element type of BindProvinceList's cityList.
 */
package com.valderel.asthma.fromdata;

public class BindHospitalList {
    public String cityId;
    public String cityName;
}
