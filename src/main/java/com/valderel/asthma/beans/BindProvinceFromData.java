package com.valderel.asthma.beans;

import java.util.ArrayList;

/**
 * 省份列表数据
 */
public class BindProvinceFromData {
    /**
     * 返回的省份列表
     */
    public ArrayList<BindProvinceList> provinceList;
    /***
     * 返回错误码
     * 格式：字符串
     */
    public String errorCode;
    /**
     * 错误信息
     */
    public String errorMsg;
}
