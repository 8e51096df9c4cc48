/*
 * Holds one city id and name; BindProvinceList keeps these in cityList.
 */
package com.valderel.asthma.beans;

public class BindHospitalList {
    public String cityId;
    public String cityName;
}
