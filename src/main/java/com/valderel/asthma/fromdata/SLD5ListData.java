/*
 * One entry made of a record time and a record date, both stored as strings.
 */
package com.valderel.asthma.fromdata;

public class SLD5ListData {

    public String recordTime;//血糖记录时间

    public String  recordDate;//记录日期
}
