/*
 * One province name with its cities; BindProvinceFromData keeps these in provinceList.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class BindProvinceList {
    //    省市的名字
    public String name;
    //    城市列表
    public ArrayList<BindHospitalList> cityList;
}
