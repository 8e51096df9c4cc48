/*
 * One entry with a record time, a type, a default flag and the measured value strings.
 */
package com.valderel.asthma.fromdata;

public class YJY5ListData {

    public String recordTime;

    public String defaut; //当前是否为默认值 0. 否 . 1 : 是

    public String fev1;

    public String yjyType;

    public String pef; //与FEV1字段不同时存在
}
